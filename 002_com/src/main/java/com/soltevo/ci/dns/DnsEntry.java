package com.soltevo.ci.dns;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The names an acquisition unit resolved, each with the addresses it resolved to, and how long
 * the answers may be kept.
 */
@Data
@NoArgsConstructor
public class DnsEntry {
    private String auUuid;
    private long ttl;
    private Map<String, List<InetAddressEntry>> dns = new LinkedHashMap<>();

    public DnsEntry(String auUuid) {
        this.auUuid = auUuid;
    }

    public void addAllDns(String hostName, List<InetAddressEntry> addresses) {
        dns.put(hostName, addresses);
    }
}
