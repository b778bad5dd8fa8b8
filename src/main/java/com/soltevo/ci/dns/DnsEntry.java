/*
 * Bean grouping one unit's DNS answers: a map from each host name to the addresses it resolved to,
 * plus the unit UUID and a TTL. The default map is a LinkedHashMap, so host names keep the order
 * they were added in unless setDns replaces the map.
 */
package com.soltevo.ci.dns;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The names an acquisition unit resolved, each with the addresses it resolved to, and how long
 * the answers may be kept.
 */
public class DnsEntry {
    private String auUuid;
    private long ttl;
    private Map<String, List<InetAddressEntry>> dns = new LinkedHashMap<>();

    public DnsEntry() {
    }

    public DnsEntry(String auUuid) {
        this.auUuid = auUuid;
    }

    /**
     * Replaces any earlier list for the same host name instead of appending to it; the given list
     * is stored as is, not copied.
     */
    public void addAllDns(String hostName, List<InetAddressEntry> addresses) {
        dns.put(hostName, addresses);
    }

    public String getAuUuid() {
        return auUuid;
    }

    public void setAuUuid(String auUuid) {
        this.auUuid = auUuid;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public Map<String, List<InetAddressEntry>> getDns() {
        return dns;
    }

    public void setDns(Map<String, List<InetAddressEntry>> dns) {
        this.dns = dns;
    }
}
