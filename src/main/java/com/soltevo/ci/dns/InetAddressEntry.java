/*
 * Plain bean of three independent strings for one resolved address: the host name, the textual
 * address and the canonical name. Nothing validates or links them, and each stays null until set.
 */
package com.soltevo.ci.dns;

/**
 * One address a host name resolved to.
 */
public class InetAddressEntry {
    private String hostName;
    private String hostAddress;
    private String canonicalHostName;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getCanonicalHostName() {
        return canonicalHostName;
    }

    public void setCanonicalHostName(String canonicalHostName) {
        this.canonicalHostName = canonicalHostName;
    }
}
