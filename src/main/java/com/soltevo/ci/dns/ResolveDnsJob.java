/*
 * Bean naming a DNS resolution job by numeric id and by the UUID of the acquisition unit it runs
 * on, with its status.
 */
package com.soltevo.ci.dns;

/**
 * State of a DNS resolution job on an acquisition unit.
 */
public class ResolveDnsJob {
    /**
     * COMPLETED is the only constant, so a job's status is either COMPLETED or null when never
     * set.
     */
    public enum Status {
        COMPLETED
    }

    private long id;
    private String auUuid;
    private Status status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAuUuid() {
        return auUuid;
    }

    public void setAuUuid(String auUuid) {
        this.auUuid = auUuid;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
