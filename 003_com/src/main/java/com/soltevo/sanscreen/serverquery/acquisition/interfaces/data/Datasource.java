package com.soltevo.sanscreen.serverquery.acquisition.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.io.Serializable;

import javax.persistence.Entity;

/**
 * Container for Acquisition Datasources.
 *
 */
@Entity
public class Datasource extends DataObject implements Serializable {
	/**
	 * Fixed version id for Java serialization. Changing it makes instances serialized under the
	 * old value fail to deserialize, including those passed through the remote interfaces that
	 * return Datasource.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String type;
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
	 * Nullable. The value 2 makes getStatus report Stopped whatever the status field holds.
	 */
	private Integer manual;
	private String status;
	private String manageUrl;
	private boolean active;
	/**
	 * Boxed, so null is a third state alongside true and false. equals and hashCode treat null as
	 * its own value.
	 */
	private Boolean crawlSupported;
	private long lastAcquired;
	private long lastPoll;
	private long resumeTime;
	
	// holds the docs link.
	private String docLink;
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the acquisitionUnitId
	 */
	public long getAcquisitionUnitId() {
		return acquisitionUnitId;
	}

	/**
	 * @param acquisitionUnitId
	 *            the acquisitionUnitId to set
	 */
	public void setAcquisitionUnitId(long acquisitionUnitId) {
		this.acquisitionUnitId = acquisitionUnitId;
	}

	/**
	 * @return the datasourceTypeId
	 */
	public long getDatasourceTypeId() {
		return datasourceTypeId;
	}

	/**
	 * @param datasourceTypeId
	 *            the datasourceTypeId to set
	 */
	public void setDatasourceTypeId(long datasourceTypeId) {
		this.datasourceTypeId = datasourceTypeId;
	}

	/**
	 * @return the foundationIp
	 */
	public String getFoundationIp() {
		return foundationIp;
	}

	/**
	 * @param foundationIp
	 *            the foundationIp to set
	 */
	public void setFoundationIp(String foundationIp) {
		this.foundationIp = foundationIp;
	}

	/**
	 * @return the nasIp
	 */
	public String getNasIp() {
		return nasIp;
	}

	/**
	 * @param nasIp
	 *            the nasIp to set
	 */
	public void setNasIp(String nasIp) {
		this.nasIp = nasIp;
	}

	/**
	 * @return the foundationPoll
	 */
	public String getFoundationPoll() {
		return foundationPoll;
	}

	/**
	 * @param foundationPoll
	 *            the foundationPoll to set
	 */
	public void setFoundationPoll(String foundationPoll) {
		this.foundationPoll = foundationPoll;
	}

	/**
	 * @return the nasPoll
	 */
	public String getNasPoll() {
		return nasPoll;
	}

	/**
	 * @param nasPoll
	 *            the nasPoll to set
	 */
	public void setNasPoll(String nasPoll) {
		this.nasPoll = nasPoll;
	}

	/**
	 * @return the vendorModelId
	 */
	public long getVendorModelId() {
		return vendorModelId;
	}

	/**
	 * @param vendorModelId
	 *            the vendorModelId to set
	 */
	public void setVendorModelId(long vendorModelId) {
		this.vendorModelId = vendorModelId;
	}

	/**
	 * @return the vendor
	 */
	public String getVendor() {
		return vendor;
	}

	/**
	 * @param vendor
	 *            the vendor to set
	 */
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	/**
	 * @return the model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * @return the manual
	 */
	public Integer getManual() {
		return manual;
	}

	/**
	 * @param manual
	 *            the manual to set
	 */
	public void setManual(Integer manual) {
		this.manual = manual;
	}
	
	/**
	 * @return the status
	 */
	public String getStatus() {
		// The null check must come first, because comparing a null Integer with 2 would unbox it
		// and throw NullPointerException. When manual is 2 the stored status is ignored. equals,
		// hashCode and toString still use the raw field, so two objects that both report Stopped
		// can still be unequal.
		if (getManual() != null && getManual() == 2) return "Stopped";
		else return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the manageUrl
	 */
	public String getManageUrl() {
		return manageUrl;
	}

	/**
	 * @param manageUrl
	 *            the manageUrl to set
	 */
	public void setManageUrl(String manageUrl) {
		this.manageUrl = manageUrl;
	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active
	 *            the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @return the crawlSupported
	 */
	public Boolean getCrawlSupported() {
		return crawlSupported;
	}

	/**
	 * @param crawlSupported
	 *            the crawlSupported to set
	 */
	public void setCrawlSupported(Boolean crawlSupported) {
		this.crawlSupported = crawlSupported;
	}

	/**
	 * @return the lastAcquired
	 */
	public long getLastAcquired() {
		return lastAcquired;
	}

	/**
	 * @param lastAcquired
	 *            the lastAcquired to set
	 */
	public void setLastAcquired(long lastAcquired) {
		this.lastAcquired = lastAcquired;
	}

	/**
	 * @return the lastPoll
	 */
	public long getLastPoll() {
		return lastPoll;
	}

	/**
	 * @param lastPoll
	 *            the lastPoll to set
	 */
	public void setLastPoll(long lastPoll) {
		this.lastPoll = lastPoll;
	}
	
	/**
	 * @return the resume Time
	 */
	public long getResumeTime() {
		return resumeTime;
	}
	
	/**
	 * @param resumeTime
	 *            the resumeTime to set
	 */
	public void setResumeTime(long resumeTime) {
		this.resumeTime = resumeTime;
	}


	/**
	 * 
	 * @return the Docs Link.
	 */
	public String getDocLink() {
		return docLink;
	}
	
	public void setDocLink(String docLink) {
		this.docLink = docLink;
	}

	/**
	 * Equality needs the same runtime class, equal DataObject state via super.equals, and every
	 * field here except docLink. Two datasources that differ only in their docs link are therefore
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		Datasource that = (Datasource) o;

		if (acquisitionUnitId != that.acquisitionUnitId)
			return false;
		if (active != that.active)
			return false;
		if (datasourceTypeId != that.datasourceTypeId)
			return false;
		if (vendorModelId != that.vendorModelId)
			return false;
		// Null-safe comparison: two nulls match, but null against a value does not.
		if (crawlSupported != null ? !crawlSupported.equals(that.crawlSupported)
				: that.crawlSupported != null)
			return false;
		if (foundationIp != null ? !foundationIp.equals(that.foundationIp)
				: that.foundationIp != null)
			return false;
		if (foundationPoll != null ? !foundationPoll.equals(that.foundationPoll)
				: that.foundationPoll != null)
			return false;
		if (manageUrl != null ? !manageUrl.equals(that.manageUrl)
				: that.manageUrl != null)
			return false;
		if (manual != null ? !manual.equals(that.manual) : that.manual != null)
			return false;
		if (model != null ? !model.equals(that.model) : that.model != null)
			return false;
		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;
		if (type != null ? !type.equals(that.type) : that.type != null)
			return false;
		if (nasIp != null ? !nasIp.equals(that.nasIp) : that.nasIp != null)
			return false;
		if (nasPoll != null ? !nasPoll.equals(that.nasPoll)
				: that.nasPoll != null)
			return false;
		if (status != null ? !status.equals(that.status) : that.status != null)
			return false;
		if (vendor != null ? !vendor.equals(that.vendor) : that.vendor != null)
			return false;
		if (lastAcquired != that.lastAcquired)
			return false;
		if (lastPoll != that.lastPoll)
			return false;
		if (resumeTime != that.resumeTime)
			return false;

		return true;
	}

	/**
	 * Must cover exactly the fields equals compares, with docLink left out, or equal objects could
	 * land in different hash buckets.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		// Each long is folded to an int by xoring its high and low 32 bits. For example, 1L << 32
		// becomes (1L << 32) ^ 1, which casts to 1.
		result = 31 * result
				+ (int) (acquisitionUnitId ^ (acquisitionUnitId >>> 32));
		result = 31 * result
				+ (int) (datasourceTypeId ^ (datasourceTypeId >>> 32));
		result = 31 * result
				+ (int) (vendorModelId ^ (vendorModelId >>> 32));
		result = 31 * result
				+ (foundationIp != null ? foundationIp.hashCode() : 0);
		result = 31 * result + (nasIp != null ? nasIp.hashCode() : 0);
		result = 31 * result
				+ (foundationPoll != null ? foundationPoll.hashCode() : 0);
		result = 31 * result + (nasPoll != null ? nasPoll.hashCode() : 0);
		result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
		result = 31 * result + (model != null ? model.hashCode() : 0);
		result = 31 * result + (manual != null ? manual.hashCode() : 0);
		result = 31 * result + (status != null ? status.hashCode() : 0);
		result = 31 * result + (manageUrl != null ? manageUrl.hashCode() : 0);
		// A true flag adds 1 and a false flag adds 0 before the next multiply by 31.
		result = 31 * result + (active ? 1 : 0);
		result = 31 * result
				+ (crawlSupported != null ? crawlSupported.hashCode() : 0);
		result = 31 * result
				+ (int) (lastAcquired ^ (lastAcquired >>> 32));
		result = 31 * result + (int) (lastPoll ^ (lastPoll >>> 32));
		result = 31 * result + (int) (resumeTime ^ (resumeTime >>> 32));

		return result;
	}

	/**
	 * Prints the raw status field rather than getStatus, and leaves out docLink.
	 */
	@Override
	public String toString() {
		return "Datasource{" + "name='" + name + '\'' + "type='" + type + '\''
				+ ", acquisitionUnitId=" + acquisitionUnitId
				+ ", datasourceTypeId=" + datasourceTypeId + ", foundationIp='"
				+ foundationIp + '\'' + ", nasIp='" + nasIp + '\''
				+ ", foundationPoll='" + foundationPoll + '\'' + ", nasPoll='"
				+ nasPoll + '\'' + ", vendorModelId=" + vendorModelId
				+ ", vendor='" + vendor + '\'' + ", model='" + model + '\''
				+ ", manual=" + manual + ", status='" + status + '\''
				+ ", manageUrl='" + manageUrl + '\'' + ", active=" + active
				+ ", crawlSupported=" + crawlSupported + ", lastAcquired="
				+ lastAcquired + ", lastPoll=" + lastPoll + ", resumeTime="
				+ resumeTime + '}';
	}

}
