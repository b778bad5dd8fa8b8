/*
 * Wraps the image metadata of an AU version config. toString nests the image's own string form, or
 * prints image=null.
 */
package com.soltevo.ci.sharedclients.au.v1.model;

import com.google.common.base.MoreObjects;

public class ApiAuVersionConfig {
    public ApiAuArtifactMetadata image;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("image", image)
                .toString();
    }
}
