package com.soltevo.ci.dns;

import lombok.Data;

/**
 * One address a host name resolved to.
 */
@Data
public class InetAddressEntry {
    private String hostName;
    private String hostAddress;
    private String canonicalHostName;
}
