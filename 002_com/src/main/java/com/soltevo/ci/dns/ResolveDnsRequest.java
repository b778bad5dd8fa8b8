package com.soltevo.ci.dns;

import java.util.List;

import lombok.Data;

/**
 * A server's request to resolve host names, trying unqualified names with each domain name too.
 */
@Data
public class ResolveDnsRequest {
    private long jobId;
    private long ttl;
    private List<String> hostNames;
    private List<String> domainNames;
}
