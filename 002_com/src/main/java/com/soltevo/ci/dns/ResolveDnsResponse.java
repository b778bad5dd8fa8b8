package com.soltevo.ci.dns;

import lombok.Data;

/**
 * What an acquisition unit reports for a DNS resolution job.
 */
@Data
public class ResolveDnsResponse {
    private DnsEntry dnsEntry;
    private ResolveDnsJob resolveDnsJob;
}
