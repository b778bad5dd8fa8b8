/*
 * Bean for one audit message: the audit id, a device key, a type, the message text and extra error
 * detail. It can be built empty and filled through setters, or filled at once by the five-argument
 * constructor, and closeDsAudit sends a list of these as its request body.
 */
package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

/**
 * One message of a data source audit on the acquisition server.
 */
public class DataSourceAuditDetail {
    private long auditId;
    private String deviceKey;
    private String type;
    private String message;
    private String enhancedErrorDetail;

    /**
     * Leaves auditId at 0 and every String null until the setters run.
     */
    public DataSourceAuditDetail() {
    }

    /**
     * Copies the arguments into the fields in the order auditId, deviceKey, type, message,
     * enhancedErrorDetail, with no checks.
     */
    public DataSourceAuditDetail(long auditId, String deviceKey, String type, String message, String enhancedErrorDetail) {
        this.auditId = auditId;
        this.deviceKey = deviceKey;
        this.type = type;
        this.message = message;
        this.enhancedErrorDetail = enhancedErrorDetail;
    }

    public long getAuditId() {
        return auditId;
    }

    public void setAuditId(long auditId) {
        this.auditId = auditId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEnhancedErrorDetail() {
        return enhancedErrorDetail;
    }

    public void setEnhancedErrorDetail(String enhancedErrorDetail) {
        this.enhancedErrorDetail = enhancedErrorDetail;
    }
}
