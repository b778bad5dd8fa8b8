/*
 * Serializable, immutable record of one service pack: its number, version and URL, plus a display
 * name built from the version and number.
 */
package com.seldania.sanscreen.server.servicepack;

import java.io.Serializable;

public class ServicePackInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int spNumber;
    private final String ociVersion;
    private final String url;

    public ServicePackInfo(int spNumber, String ociVersion, String url) {
        this.spNumber = spNumber;
        this.ociVersion = ociVersion;
        this.url = url;
    }

    public String getName() {
        // Version "7.3" with number 5 gives "OCI 7.3 Service Pack 5".
        return "OCI " + ociVersion + " Service Pack " + spNumber;
    }

    public String getURL() {
        return url;
    }

    public int getSpNumber() {
        return spNumber;
    }
}
