package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDisk;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds disk names from director identity, interface and disk id.
 */
public class DiskUtils {
    /**
     * Converts a symmetrix backend disk identity into a unique disk name, behind a given director and a given disk id. A String is
     * returned in the form "target:lun". The <code>target</code> part is formed from the director identity (hexadecimal, padded to
     * 3 digits) and the <code>lun</code> part is formed from the DA interface and the disk id, both in hexadecimal.
     *
     * @param directorIdent
     *            director identity; only the part after the first "-" is used
     * @param daInterface
     *            disk target
     * @param diskScsiID
     *            disk id
     *
     * @return A String containing a unique identity of this disk.
     */
    public static String formatDiskName(String directorIdent, int daInterface, int diskScsiID) {

        // retrieve only relevant part of director identity
        int dashIndex = directorIdent.indexOf('-');
        // Without a dash the whole identity is used.
        if (dashIndex != -1) {
            directorIdent = directorIdent.substring(dashIndex + 1);
        }

        // build target string: must be 3 digits ... pad character 0 correctly
        String directorIdentNormalized = Integer.toString(Integer.parseInt(directorIdent, 16), 16).toUpperCase();
        // Parsing as hex and printing again drops leading zeros and upper-cases the value before
        // padding. "DF-1a" gives "01A". A non-hex identity throws NumberFormatException.
        while (directorIdentNormalized.length() < 3) {
            directorIdentNormalized = "0" + directorIdentNormalized;
        }
        String target = directorIdentNormalized + ":" + Integer.toString(daInterface, 16).toUpperCase();

        // build LUN part
        String lun = Integer.toString(diskScsiID, 16).toUpperCase();

        // No separator goes between interface and LUN, so formatDiskName("DF-1a", 2, 11) gives
        // "01A:2B".
        return target + lun;
    }

    public static String formatExternalDiskName(String externalWwn, String directorIdent, String externalArrayId,
            String externalDeviceName) {
        // A usable external WWN is returned as-is. An empty value or "N/A" falls back to a built
        // name.
        if (StringUtils.isNotEmpty(externalWwn) && !"N/A".equals(externalWwn)) {
            return externalWwn;
        } else {
            // retrieve only relevant part of director identity
            int dashIndex = directorIdent.indexOf('-');
            if (dashIndex != -1) {
                directorIdent = directorIdent.substring(dashIndex + 1);
            }
            // build target string: must be 3 digits ... pad character 0 correctly
            String directorIdentNormalized = directorIdent;
            // Unlike formatDiskName, the identity here is only padded, not parsed as hex, so its
            // case and leading zeros are kept.
            while (directorIdentNormalized.length() < 3) {
                directorIdentNormalized = "0" + directorIdentNormalized;
            }
            String target = directorIdentNormalized;

            // build LUN part
            String lun = externalArrayId;

            // Result is "target:" followed by the upper-cased array id and device name, with no
            // separator between them.
            return target + ":" + lun.toUpperCase() + externalDeviceName.toUpperCase();
        }

    }

    /**
     * Placeholder values for a disk whose vendor, group and model are not known.
     */
    public static void populateUnKnownDisk(SymmetrixDisk disk) {
        disk.setVendor("UNKNOWN");
        disk.setGroup("UNKNOWN");
        disk.setModel("UNKNOWN");
    }

}
