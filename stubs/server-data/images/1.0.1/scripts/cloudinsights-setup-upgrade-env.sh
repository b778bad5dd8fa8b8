#!/bin/bash
# Upgrade script of the acquisition unit image served by the central server stand-in: the unit runs it
# from the extracted image's scripts folder before it links ACQ_HOME to the image; it has nothing to set up.
echo "Image $(sed -n 's/^au.image.version=//p' ../netapp.ci.au.release.properties) set up in $(dirname "$PWD")"
