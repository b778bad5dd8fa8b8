/*
 * Bean of the three values that identify an event when it is acknowledged: the event id, the
 * tenant and the unit's uuid. id stays 0 and the two strings stay null until they are set.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.domain;

/**
 * An event for an acquisition unit; the unit acknowledges an event by its id, tenant and uuid.
 */
public class AuEvent {

    private long id;
    private String tenantId;
    private String auUuid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAuUuid() {
        return auUuid;
    }

    public void setAuUuid(String auUuid) {
        this.auUuid = auUuid;
    }
}
