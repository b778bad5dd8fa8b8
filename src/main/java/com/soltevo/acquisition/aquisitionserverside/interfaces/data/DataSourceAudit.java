/*
 * Bean for one data source audit row: two ids, a package name, a type, a status, start and end
 * times and a repeat count, each with a plain getter and setter. The nested Package enum lists two
 * package kinds, but packageName is a free String, so nothing here ties the two together.
 */
package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

/**
 * An audit of one package's poll on the acquisition server.
 */
public class DataSourceAudit {
    /** The kind of package an audit belongs to. */
    public enum Package {
        /**
         * The constant names are mixed case, so name() gives Inventory and Performance exactly as
         * written.
         */
        Inventory, Performance
    }

    private long id;
    private long dataSourceId;
    private String packageName;
    private String type;
    private String status;
    /**
     * startTime and endTime are plain longs, and nothing here enforces a unit or an order between
     * them.
     */
    private long startTime;
    private long endTime;
    /**
     * Starts at 0 on a new instance, and the setter takes any int without a range check.
     */
    private int numberOfTimes;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * @return how many polls in a row this audit row stands for
     */
    public int getNumberOfTimes() {
        return numberOfTimes;
    }

    public void setNumberOfTimes(int numberOfTimes) {
        this.numberOfTimes = numberOfTimes;
    }
}
