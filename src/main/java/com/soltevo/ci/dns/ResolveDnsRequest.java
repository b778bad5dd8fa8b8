/*
 * Bean carrying a job id, a TTL and two lists: the host names to resolve and the domain names to
 * try with them. Both lists are stored and returned as given and stay null until set.
 */
package com.soltevo.ci.dns;

import java.util.List;

/**
 * A server's request to resolve host names, trying unqualified names with each domain name too.
 */
public class ResolveDnsRequest {
    private long jobId;
    private long ttl;
    private List<String> hostNames;
    private List<String> domainNames;

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public List<String> getHostNames() {
        return hostNames;
    }

    public void setHostNames(List<String> hostNames) {
        this.hostNames = hostNames;
    }

    public List<String> getDomainNames() {
        return domainNames;
    }

    public void setDomainNames(List<String> domainNames) {
        this.domainNames = domainNames;
    }
}
