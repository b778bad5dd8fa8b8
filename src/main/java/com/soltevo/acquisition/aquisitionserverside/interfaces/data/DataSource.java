/*
 * Holds a data source's identity, kind, vendor model, status and timing as a mutable bean with one
 * getter and one setter per field. Nothing validates or links the fields, so callers set and read
 * each one on its own. The attribute set starts empty rather than null, but setAttributes can
 * replace it with any set, null included. getAttributes returns the live set, so changes made
 * through it alter this object.
 */
package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

import java.util.HashSet;
import java.util.Set;

/**
 * A data source as the acquisition server holds it.
 */
public class DataSource {

    public enum Type {
        REGULAR,
        ETHERNET,
        ONTAP
    }

    private long id;
    private long auId;
    private String name;
    /**
     * Null until setType is called; the enum offers only REGULAR, ETHERNET and ONTAP.
     */
    private Type type;
    private DataSourceTypeVendorModel vendorModel;
    private String status;
    private String statusExt;
    /**
     * Both times default to 0 until set, and the code gives them no unit.
     */
    private long time;
    private long resumeTime;
    private int manual;
    private boolean active;
    /**
     * A HashSet, so it drops any attribute equal to one already held, by DataSourceAttribute's
     * equals and hashCode.
     */
    private Set<DataSourceAttribute> attributes = new HashSet<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAuId() {
        return auId;
    }

    public void setAuId(long auId) {
        this.auId = auId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public DataSourceTypeVendorModel getVendorModel() {
        return vendorModel;
    }

    public void setVendorModel(DataSourceTypeVendorModel vendorModel) {
        this.vendorModel = vendorModel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusExt() {
        return statusExt;
    }

    public void setStatusExt(String statusExt) {
        this.statusExt = statusExt;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public int getManual() {
        return manual;
    }

    public void setManual(int manual) {
        this.manual = manual;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Set<DataSourceAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Set<DataSourceAttribute> attributes) {
        this.attributes = attributes;
    }
}
