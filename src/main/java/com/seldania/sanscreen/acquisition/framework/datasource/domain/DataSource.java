/*
 * Mutable record of one data source, exchanged as JSON through Jackson: its own and its
 * acquisition unit's IDs, name, type, vendor model, status text, timing fields, an attribute set
 * and the acquisition unit. The data source type ID, vendor, model and vendor-model ID are all
 * read through vendorModel, so those getters, toString and getAttributesAsProperties need it set.
 * setId also fills the self path. equals and hashCode compare every field except self,
 * acquisitionUnit and mainJarVersion, so changing any compared field while an instance sits in a
 * hash-based collection hides it from lookups.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.seldania.sanscreen.acquisition.domain.AcquisitionUnit;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class DataSource {

    /**
     * Sentinel meaning no resume time is set; isPostponed never reports postponed while resumeTime
     * holds it. The no-argument constructor leaves resumeTime at 0 instead, which also never
     * counts as postponed because the current time is past 0.
     */
    public static final long DEFAULT_RESUME_TIME = -1L;

    public static enum DSStatus {
        Stopped,
        Running
    }

    public static enum Type {
        REGULAR,
        ETHERNET,
        ONTAP
    }

    private long id;
    private long auId;
    /**
     * Serialized by Jackson although it has no getter. Only setId assigns it, so it stays null
     * until an ID is set; setId(42) gives /rest/v1/collector/datasources/42.
     */
    @JsonProperty
    private String self;
    private String name;
    private Type type;
    // The data source type ID is taken from the vendor model.
    private DataSourceTypeVendorModel vendorModel;
    private String status;
    private String statusExt;
    private long time;
    private long resumeTime;
    private int manual;
    private boolean active;
    private long lastAcquired;
    private long lastPoll;
    /**
     * Starts empty, but setAttributes accepts any set, including null, which would make
     * addAttribute, removeAttribute and getAttributesAsProperties throw NullPointerException.
     */
    private Set<DataSourceAttribute> attributes = new HashSet<>();
    private AcquisitionUnit acquisitionUnit;
    private boolean disableImmediatePerformancePoll;
    private String mainJarVersion;

    public DataSource() {
    }

    /**
     * Defaults type to REGULAR. Neither constructor sets id, so id stays 0 and self stays null
     * until setId is called.
     */
    public DataSource(long auId, String name, DataSourceTypeVendorModel vendorModel, String status, String statusExt, long time, long resumeTime, int manual, boolean active) {
        this(auId, name, Type.REGULAR, vendorModel, status, statusExt, time, resumeTime, manual, active);
    }

    public DataSource(long auId, String name, Type type, DataSourceTypeVendorModel vendorModel, String status, String statusExt, long time, long resumeTime, int manual, boolean active) {
        this.auId = auId;
        this.name = name;
        this.type = type;
        this.vendorModel = vendorModel;
        this.status = status;
        this.statusExt = statusExt;
        this.time = time;
        this.resumeTime = resumeTime;
        this.manual = manual;
        this.active = active;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
        this.self = "/rest/v1/collector/datasources/" + id;
    }

    public long getDsTypeId() {
        // Follows vendorModel to its composite id; throws NullPointerException when vendorModel is
        // null, as after the no-argument constructor.
        return vendorModel.getDataSourceTypeVendorModelId().getDsTypeId();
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

    public long getVendorModelId() {
        return vendorModel.getDataSourceTypeVendorModelId().getId();
    }

    public String getVendor() {
        return vendorModel.getVendorName();
    }

    public String getModel() {
        return vendorModel.getModelName();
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

    public long getLastAcquired() {
        return lastAcquired;
    }

    public void setLastAcquired(long lastAcquired) {
        this.lastAcquired = lastAcquired;
    }

    public long getLastPoll() {
        return lastPoll;
    }

    public void setLastPoll(long lastPoll) {
        this.lastPoll = lastPoll;
    }

    public AcquisitionUnit getAcquisitionUnit() {
        return acquisitionUnit;
    }

    public void setAcquisitionUnit(AcquisitionUnit acquisitionUnit) {
        this.acquisitionUnit = acquisitionUnit;
    }

    public Set<DataSourceAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Set<DataSourceAttribute> attributes) {
        this.attributes = attributes;
    }

    public void addAttribute(DataSourceAttribute dsa) {
        // The attribute takes this data source's current id, which is 0 if setId has not been
        // called yet, so adding before setId leaves the attribute linked to 0.
        dsa.setDataSourceId(id);
        this.attributes.add(dsa);
    }

    public void removeAttribute(DataSourceAttribute dsa) {
        // Removal happens before the id reset, so the set looks up the attribute in the state it
        // was added with, even if its equality involves that id.
        this.attributes.remove(dsa);
        dsa.setDataSourceId(0L);
    }

    public Properties getAttributesAsProperties() {
        Properties p = new Properties();
        for (DataSourceAttribute attribute : this.attributes) {
            // Null values are skipped because Properties, being a Hashtable, rejects null values
            // with NullPointerException.
            if (attribute.getValue() != null) {
                p.put(attribute.getName(), attribute.getValue());
            }
        }
        // Put after the attributes, so these two entries override any attribute of the same name;
        // an attribute datasource.vendor=x, for example, is replaced by the vendor model's vendor
        // name.
        p.put("datasource.vendor", getVendor());
        p.put("datasource.model", getModel());
        return p;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public boolean isPostponed() {
        // True only while the current time is before a real resume time: with resumeTime set to
        // now plus 60000 it is postponed for about a minute, and with -1 it never is.
        return resumeTime != DEFAULT_RESUME_TIME && (Calendar.getInstance().getTimeInMillis() < resumeTime);
    }

    public boolean isDisableImmediatePerformancePoll() {
        return disableImmediatePerformancePoll;
    }

    public void setDisableImmediatePerformancePoll(boolean disableImmediatePerformancePoll) {
        this.disableImmediatePerformancePoll = disableImmediatePerformancePoll;
    }

    public String getMainJarVersion() {
        return mainJarVersion;
    }

    public void setMainJarVersion(String mainJarVersion) {
        this.mainJarVersion = mainJarVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof keeps instances of different subclasses
        // unequal, so equals stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        DataSource that = (DataSource) o;

        if (id != that.id) return false;
        if (auId != that.auId) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (type != that.type) return false;
        if (vendorModel != null) {
            if (that.vendorModel == null) return false;
            if (!vendorModel.equals(that.vendorModel)) return false;
        } else {
            if (that.vendorModel != null) return false;
        }
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        if (statusExt != null ? !statusExt.equals(that.statusExt) : that.statusExt != null) return false;
        if (time != that.time) return false;
        if (lastAcquired != that.lastAcquired) return false;
        if (lastPoll != that.lastPoll) return false;
        if (resumeTime != that.resumeTime) return false;
        if (manual != that.manual) return false;
        if (active != that.active) return false;
        if (attributes != null ? !attributes.equals(that.attributes) : that.attributes != null) return false;
        return disableImmediatePerformancePoll == that.disableImmediatePerformancePoll;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high and low 32 bits; booleans use 1231
        // and 1237, the same values Boolean.hashCode uses.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (auId ^ (auId >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // The enum name keeps the hash stable across JVM runs.
        result = 31 * result + (type != null ? type.name().hashCode() : 0);
        result = 31 * result + (vendorModel != null ? vendorModel.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (statusExt != null ? statusExt.hashCode() : 0);
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (int) (lastAcquired ^ (lastAcquired >>> 32));
        result = 31 * result + (int) (lastPoll ^ (lastPoll >>> 32));
        result = 31 * result + (int) (resumeTime ^ (resumeTime >>> 32));
        result = 31 * result + (manual);
        result = 31 * result + (active ? 1231 : 1237);
        result = 31 * result + (disableImmediatePerformancePoll ? 1231 : 1237);
        result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Calls getDsTypeId, so printing or logging an instance that has no vendor model throws
        // NullPointerException.
        return this.name + " with data source type ID " + getDsTypeId() + " and data source ID " + id + " jar file version " + mainJarVersion;
    }
}
