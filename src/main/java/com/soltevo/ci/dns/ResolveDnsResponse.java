/*
 * Bean pairing the DNS answers (DnsEntry) with the job (ResolveDnsJob) they belong to; either
 * stays null until set.
 */
package com.soltevo.ci.dns;

/**
 * What an acquisition unit reports for a DNS resolution job.
 */
public class ResolveDnsResponse {
    private DnsEntry dnsEntry;
    private ResolveDnsJob resolveDnsJob;

    public DnsEntry getDnsEntry() {
        return dnsEntry;
    }

    public void setDnsEntry(DnsEntry dnsEntry) {
        this.dnsEntry = dnsEntry;
    }

    public ResolveDnsJob getResolveDnsJob() {
        return resolveDnsJob;
    }

    public void setResolveDnsJob(ResolveDnsJob resolveDnsJob) {
        this.resolveDnsJob = resolveDnsJob;
    }
}
