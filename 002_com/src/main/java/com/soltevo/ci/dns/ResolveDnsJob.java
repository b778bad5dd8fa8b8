package com.soltevo.ci.dns;

import lombok.Data;

/**
 * State of a DNS resolution job on an acquisition unit.
 */
@Data
public class ResolveDnsJob {
    public enum Status {
        COMPLETED
    }

    private long id;
    private String auUuid;
    private Status status;
}
