/*
 * Holds one host's identity as four strings (wwn, name, ip and os) with value semantics: two
 * aliases with the same four values are equal and hash alike. The values are set once in the
 * constructor, and the class has no setters.
 */
package com.seldania.sanscreen.server.dataobject.resolve;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class HostAlias implements Serializable {

    private static final long serialVersionUID = 1L;

    static final transient Logger logger =
        Logger.getLogger("com.seldania.sanscreen.server.dataobject.san");

    private String wwn;

    private String name;

    private String ip;

    private String os;

    public HostAlias(String wwn, String name, String ip,
            String os) {
        this.wwn = wwn;
        this.name = name;
        this.ip = ip;
        this.os = os;
    }

    public String getWwn() {
        return wwn;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getOs() {
        return os;
    }

    /**
     * equals calls equals on wwn and name without a null check, and hashCode also dereferences
     * them, so both must be non-null. ip and os may be null, and two nulls count as equal.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof HostAlias))
            return false;

        HostAlias hostAlias = (HostAlias) o;

        if (ip != null ? !ip.equals(hostAlias.ip) : hostAlias.ip != null)
            return false;
        if (!name.equals(hostAlias.name))
            return false;
        if (os != null ? !os.equals(hostAlias.os) : hostAlias.os != null)
            return false;
        if (!wwn.equals(hostAlias.wwn))
            return false;

        return true;
    }

    public int hashCode() {
        int result;
        // hashCode reads the same four fields as equals and folds them with multiplier 29; int
        // overflow just wraps.
        result = wwn.hashCode();
        result = 29 * result + name.hashCode();
        result = 29 * result + (ip != null ? ip.hashCode() : 0);
        result = 29 * result + (os != null ? os.hashCode() : 0);
        return result;
    }
}
