/*
 * Holds one acquired back-end path as three strings: a local port WWN, a remote port WWN and a
 * LUN, all set in the constructor and changeable afterwards through the setters, with Java
 * serialization support.
 */
package com.seldania.sanscreen.server.interfaces.data.acquisition;

import java.io.Serializable;

public class BackendPath implements Serializable {

    private static final long serialVersionUID = 1L;

    private String localPortWwn;
    private String remotePortWwn;
    private String lun;


    /**
     * Stores the three arguments as given, with no null or format check, so any of them may be
     * null.
     */
    public BackendPath(final String localPortWwn, final String remotePortWwn, final String lun) {
        this.localPortWwn = localPortWwn;
        this.remotePortWwn = remotePortWwn;
        this.lun = lun;
    }

    public String getLocalPortWwn() {
        return localPortWwn;
    }

    public void setLocalPortWwn(final String localPortWwn) {
        this.localPortWwn = localPortWwn;
    }

    public String getRemotePortWwn() {
        return remotePortWwn;
    }

    public void setRemotePortWwn(String remotePortWwn) {
        this.remotePortWwn = remotePortWwn;
    }

    public String getLun() {
        return lun;
    }

    public void setLun(String lun) {
        this.lun = lun;
    }
}
