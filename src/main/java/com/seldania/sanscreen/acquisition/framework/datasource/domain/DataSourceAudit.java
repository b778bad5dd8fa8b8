/*
 * Bean of one package poll's audit: its id, its data source, the package name, its state as a Type
 * and a status text. The detail messages are gathered in a list. Messages can be added one at a
 * time or the whole list can be replaced.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * An audit of one package's poll, as the service collector creates, updates and closes it.
 */
public class DataSourceAudit {

    /**
     * Named as the acquisition server's audit types, so the two map by name.
     */
    public enum Type {
        ACQUIRING,
        SUCCESS,
        ERROR
    }

    private long id;
    private long dataSourceId;
    private String packageName;
    private Type type;
    private String status;
    /**
     * Starts empty, so addAcquisitionAuditMessage works on a fresh audit without a prior set.
     */
    private List<DataSourceAuditDetail> acquisitionAuditMessages = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(long dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<DataSourceAuditDetail> getAcquisitionAuditMessages() {
        return acquisitionAuditMessages;
    }

    public void setAcquisitionAuditMessages(List<DataSourceAuditDetail> acquisitionAuditMessages) {
        // Keeps the given list itself, not a copy, so later adds go into the caller's list; a null
        // or unmodifiable list makes addAcquisitionAuditMessage throw.
        this.acquisitionAuditMessages = acquisitionAuditMessages;
    }

    public void addAcquisitionAuditMessage(DataSourceAuditDetail message) {
        this.acquisitionAuditMessages.add(message);
    }
}
