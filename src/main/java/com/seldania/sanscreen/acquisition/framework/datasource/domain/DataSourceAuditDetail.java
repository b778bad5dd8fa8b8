/*
 * Bean of one audit message: the device key, the message type and the error type as text, a title,
 * a short description and the full message. All fields are strings and start null. They are set
 * and read without checks, so any value, null or empty included, is kept as given.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.domain;

/**
 * One message of a data source audit, as the service collector takes it.
 */
public class DataSourceAuditDetail {

    private String deviceKey;
    private String type;
    private String errorType;
    private String title;
    private String shortDescription;
    private String message;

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

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
