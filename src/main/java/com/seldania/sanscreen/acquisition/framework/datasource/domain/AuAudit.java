/*
 * Bean of a unit's numeric id and its new status text; auId is 0 until set, and status is null.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.domain;

/**
 * A status change of an acquisition unit, reported to the service collector.
 */
public class AuAudit {

    private long auId;
    private String status;

    public long getAuId() {
        return auId;
    }

    public void setAuId(long auId) {
        this.auId = auId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
