/*
 * Describes one data source as a mutable bean: its name and type, the acquisition unit, datasource
 * type and vendor model ids, foundation and NAS addresses and poll settings, vendor and model,
 * status, manage URL, crawl support, and acquisition and poll times. Every field has a plain
 * getter and setter, except that the status getter reports "Stopped" when manual is 2. equals and
 * hashCode build on DataObject's versions and cover every field but docLink. toString prints the
 * fields but not the inherited state or docLink.
 */
package com.soltevo.sanscreen.serverquery.acquisition.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.io.Serializable;

public class Datasource extends DataObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    /**
     * The id fields are primitive longs, so an unset id reads as 0 rather than null.
     */
    private long acquisitionUnitId;
    private long datasourceTypeId;
    private String foundationIp;
    private String nasIp;
    private String foundationPoll;
    private String nasPoll;
    private long vendorModelId;
    private String vendor;
    private String model;
    /**
     * Nullable; the value 2 makes getStatus report "Stopped" whatever status holds.
     */
    private Integer manual;
    private String status;
    private String manageUrl;
    private boolean active;
    /**
     * Boxed, so it can be null; in equals a null matches only another null.
     */
    private Boolean crawlSupported;
    /**
     * These times are primitive longs and read as 0 until set.
     */
    private long lastAcquired;
    private long lastPoll;
    private long resumeTime;
    private String docLink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getAcquisitionUnitId() {
        return acquisitionUnitId;
    }

    public void setAcquisitionUnitId(long acquisitionUnitId) {
        this.acquisitionUnitId = acquisitionUnitId;
    }

    public long getDatasourceTypeId() {
        return datasourceTypeId;
    }

    public void setDatasourceTypeId(long datasourceTypeId) {
        this.datasourceTypeId = datasourceTypeId;
    }

    public String getFoundationIp() {
        return foundationIp;
    }

    public void setFoundationIp(String foundationIp) {
        this.foundationIp = foundationIp;
    }

    public String getNasIp() {
        return nasIp;
    }

    public void setNasIp(String nasIp) {
        this.nasIp = nasIp;
    }

    public String getFoundationPoll() {
        return foundationPoll;
    }

    public void setFoundationPoll(String foundationPoll) {
        this.foundationPoll = foundationPoll;
    }

    public String getNasPoll() {
        return nasPoll;
    }

    public void setNasPoll(String nasPoll) {
        this.nasPoll = nasPoll;
    }

    public long getVendorModelId() {
        return vendorModelId;
    }

    public void setVendorModelId(long vendorModelId) {
        this.vendorModelId = vendorModelId;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Integer getManual() {
        return manual;
    }

    public void setManual(Integer manual) {
        this.manual = manual;
    }

    /**
     * Checking for null first keeps the unboxing in getManual() == 2 from throwing. Example:
     * manual 2 with status "Running" gives "Stopped", while manual 1 or null gives "Running". The
     * field itself stays unchanged, and equals, hashCode and toString read the field, not this
     * getter.
     */
    public String getStatus() {
        if (getManual() != null && getManual() == 2) {
            return "Stopped";
        }
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getManageUrl() {
        return manageUrl;
    }

    public void setManageUrl(String manageUrl) {
        this.manageUrl = manageUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Boolean getCrawlSupported() {
        return crawlSupported;
    }

    public void setCrawlSupported(Boolean crawlSupported) {
        this.crawlSupported = crawlSupported;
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

    public long getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }
    public String getDocLink() {
        return docLink;
    }
    public void setDocLink(String docLink) {
        this.docLink = docLink;
    }

    /**
     * Returns false at once when classes differ, so a Datasource never equals a subclass instance.
     * After DataObject's check, primitives are compared with == and each nullable field with a
     * null-safe test in which two nulls are equal. docLink is not compared, so two sources that
     * differ only in docLink are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        // The cast cannot fail because the class check above already ruled out other types.
        Datasource that = (Datasource) o;

        return acquisitionUnitId == that.acquisitionUnitId &&
            active == that.active &&
            datasourceTypeId == that.datasourceTypeId &&
            vendorModelId == that.vendorModelId &&
            !(crawlSupported != null ? !crawlSupported.equals(that.crawlSupported) : that.crawlSupported != null) &&
            !(foundationIp != null ? !foundationIp.equals(that.foundationIp) : that.foundationIp != null) &&
            !(foundationPoll != null ? !foundationPoll.equals(that.foundationPoll) : that.foundationPoll != null) &&
            !(manageUrl != null ? !manageUrl.equals(that.manageUrl) : that.manageUrl != null) &&
            !(manual != null ? !manual.equals(that.manual) : that.manual != null) &&
            !(model != null ? !model.equals(that.model) : that.model != null) &&
            !(name != null ? !name.equals(that.name) : that.name != null) &&
            !(type != null ? !type.equals(that.type) : that.type != null) &&
            !(nasIp != null ? !nasIp.equals(that.nasIp) : that.nasIp != null) &&
            !(nasPoll != null ? !nasPoll.equals(that.nasPoll) : that.nasPoll != null) &&
            !(status != null ? !status.equals(that.status) : that.status != null) &&
            !(vendor != null ? !vendor.equals(that.vendor) : that.vendor != null) &&
            (lastAcquired == that.lastAcquired) &&
            (lastPoll == that.lastPoll) && 
            (resumeTime == that.resumeTime)
        ;
    }

    /**
     * Starts from DataObject's hash and folds in each field with factor 31, treating null as 0. It
     * uses exactly the fields equals compares, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        // Each long is folded by XORing its high 32 bits into the low ones before the int cast, so
        // both halves count; for 0x100000002 the high half 1 XOR the low half 2 gives 3.
        result = 31 * result + (int) (acquisitionUnitId ^ (acquisitionUnitId >>> 32));
        result = 31 * result + (int) (datasourceTypeId ^ (datasourceTypeId >>> 32));
        result = 31 * result + (int) (vendorModelId ^ (vendorModelId >>> 32));
        result = 31 * result + (foundationIp != null ? foundationIp.hashCode() : 0);
        result = 31 * result + (nasIp != null ? nasIp.hashCode() : 0);
        result = 31 * result + (foundationPoll != null ? foundationPoll.hashCode() : 0);
        result = 31 * result + (nasPoll != null ? nasPoll.hashCode() : 0);
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (manual != null ? manual.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (manageUrl != null ? manageUrl.hashCode() : 0);
        // The boolean adds 1 for true and 0 for false.
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (crawlSupported != null ? crawlSupported.hashCode() : 0);
        result = 31 * result + (int) (lastAcquired ^ (lastAcquired >>> 32));
        result = 31 * result + (int) (lastPoll ^ (lastPoll >>> 32));
        result = 31 * result + (int) (resumeTime ^ (resumeTime >>> 32));
        return result;
    }

    /**
     * Strings are wrapped in single quotes and nulls print as null. Status shows the stored field,
     * so a source with manual 2 may print a status other than Stopped.
     */
    @Override
    public String toString() {
        return "Datasource{" +
            "name='" + name + '\'' +
            "type='" + type + '\''+
            ", acquisitionUnitId=" + acquisitionUnitId +
            ", datasourceTypeId=" + datasourceTypeId +
            ", foundationIp='" + foundationIp + '\'' +
            ", nasIp='" + nasIp + '\'' +
            ", foundationPoll='" + foundationPoll + '\'' +
            ", nasPoll='" + nasPoll + '\'' +
            ", vendorModelId=" + vendorModelId +
            ", vendor='" + vendor + '\'' +
            ", model='" + model + '\'' +
            ", manual=" + manual +
            ", status='" + status + '\'' +
            ", manageUrl='" + manageUrl + '\'' +
            ", active=" + active +
            ", crawlSupported=" + crawlSupported +
            ", lastAcquired=" + lastAcquired +
            ", lastPoll=" + lastPoll +
            ", resumeTime=" + resumeTime +
            '}';
    }
}
