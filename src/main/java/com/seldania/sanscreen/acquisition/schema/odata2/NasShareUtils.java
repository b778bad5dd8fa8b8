package com.seldania.sanscreen.acquisition.schema.odata2;

class NasShareUtils {

    private static final String SLASH = "/";


    /**
     * Convenience method to hide the normalizing logic of storing or parsing
     * NAS share names.
     * For NFS shares, this method makes sure that the nas share name end
     * with a slash (/)
     *
     * @param nasShareName a NAS share name to normalize
     * @param isCifsShare flag indicating if the share is a CIFS share
     * @return the normalized NAS share name
     */
    public static String normalizeNasShareName(String nasShareName, boolean isCifsShare) {
        if (nasShareName == null) {
            return null;
        }

        // Force lower case + add final slash if missing for CIFS.
        // This ensures mount point is consistent everywhere.
        if (isCifsShare) {
            // CIFS names are lower-cased before the slash check. "Vol/Data" becomes "vol/data/".
            return nasShareName.endsWith(SLASH) ? nasShareName.toLowerCase() : nasShareName.toLowerCase() + SLASH;
        }

        // NFS names keep their case and only gain a trailing slash. "/vol/data" becomes
        // "/vol/data/", and an empty name becomes "/".
        return nasShareName.endsWith(SLASH) ? nasShareName : nasShareName + SLASH;
    }
}
