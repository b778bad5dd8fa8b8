/*
 * Holds an acquisition unit's descriptive fields as strings, written to JSON without the null
 * ones, together with the set of attributes the unit reports. The attributes live in the set, and
 * attributesMap is a lookup cache keyed by business key. getAttribute and addAttribute refill the
 * cache from the set on a miss, and setAttributes empties it so it is rebuilt from the new set.
 * Identity, in equals and hashCode, is the uuid alone.
 */
package com.seldania.sanscreen.acquisition.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.soltevo.oci.properties.ContainerInjectedProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AcquisitionUnit {

	/**
	 * Read once when the class loads: the minutes property, default 3, becomes milliseconds as
	 * text, e.g. 3 * 60 * 1000 gives "180000".
	 */
	private static final String ACQUISITION_UNIT_RESTART_TIMEOUT_MS = Long.toString(ContainerInjectedProperties
			.getInteger("au.restart.timeout.minutes", "3") * 60 * 1000l);
	public static final String AU_TYPE_REGULAR = "REGULAR";

	private String id;
	private String name;
	private String uuid;
	private String ip;
	private String status;
	private String type;
	private String leasePeriod;
	private String nextLeaseRenewal;
	private String publicKey;
	private String restartRequestTime;
	/**
	 * Every new unit starts with the configured timeout; setRestartTimeout can override it per
	 * instance.
	 */
	private String restartTimeout = ACQUISITION_UNIT_RESTART_TIMEOUT_MS;
	private String lastReported;
	private String os;
	private String certRevoked;
	private String certExpiredTime;
	private String dataSourceCountForAu;
	private String auVersion;
	private String tenantId;
	private Set<AcquisitionUnitAttribute> attributes = new HashSet<>();
	/**
	 * Kept out of JSON because it only mirrors the attributes set; it can lag behind the set, e.g.
	 * after adds made directly through getAttributes(), until a miss triggers a refill.
	 */
	@JsonIgnore
	private final Map<AcquisitionUnitAttribute.AcquisitionUnitAttributeBusinessKey, AcquisitionUnitAttribute> attributesMap = new HashMap<>();

	public String getId() {
		return this.id;
	}

	@JsonIgnore
	public long getLongId() {
		// Throws NumberFormatException when id is null or is not a decimal number.
		return Long.parseLong(this.id);
	}

	public String getName() {
		return this.name;
	}

	public String getUuid() {
		return this.uuid;
	}

	public String getIp() {
		return this.ip;
	}

	public String getStatus() {
		return this.status;
	}

	public String getType() {
		return this.type;
	}

	public String getLeasePeriod() {
		return this.leasePeriod;
	}

	public String getNextLeaseRenewal() {
		return this.nextLeaseRenewal;
	}

	public String getRestartRequestTime() {
		return this.restartRequestTime;
	}

	public String getRestartTimeout() {
		return this.restartTimeout;
	}

	public String getLastReported() {
		return this.lastReported;
	}

	public String getOs() {
		return this.os;
	}

	public String getCertRevoked() {
		return this.certRevoked;
	}

	public String getCertExpiredTime() {
		return this.certExpiredTime;
	}

	public String getDataSourceCountForAu() {
		return this.dataSourceCountForAu;
	}

	public String getAuVersion() {
		return this.auVersion;
	}

	/**
	 * @return the publicKey
	 */
	public String getPublicKey() {
		return publicKey;
	}

	/**
	 * @return the tenantId
	 */
	public String getTenantId() {
		return tenantId;
	}

	/**
	 * @return the attributes
	 */
	public Set<AcquisitionUnitAttribute> getAttributes() {
		// Returns the live set, so a caller's changes show up in JSON and in the next cache
		// refill.
		return attributes;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLeasePeriod(String leasePeriod) {
		this.leasePeriod = leasePeriod;
	}

	public void setNextLeaseRenewal(String nextLeaseRenewal) {
		this.nextLeaseRenewal = nextLeaseRenewal;
	}

	public void setRestartRequestTime(String restartRequestTime) {
		this.restartRequestTime = restartRequestTime;
	}

	public void setRestartTimeout(String restartTimeout) {
		this.restartTimeout = restartTimeout;
	}

	public void setLastReported(String lastReported) {
		this.lastReported = lastReported;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setCertRevoked(String certRevoked) {
		this.certRevoked = certRevoked;
	}

	public void setCertExpiredTime(String certExpiredTime) {
		this.certExpiredTime = certExpiredTime;
	}

	public void setDataSourceCountForAu(String dataSourceCountForAu) {
		this.dataSourceCountForAu = dataSourceCountForAu;
	}

	public void setAuVersion(String auVersion) {
		this.auVersion = auVersion;
	}

    /**
     * @param publicKey the publicKey to set
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
	 * @param tenantId the tenantId to set
	 */
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(Set<AcquisitionUnitAttribute> attributes) {
		this.attributes = attributes;
		// Clearing the cache makes the next lookup rebuild it from the new set instead of
		// returning attributes of the old one.
		attributesMap.clear();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		AcquisitionUnit that = (AcquisitionUnit) o;
		// Only uuid counts: units that differ in every other field are equal, and two units with a
		// null uuid are equal to each other.
		return Objects.equals(uuid, that.uuid);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return Objects.hash(uuid);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// publicKey, restartTimeout and the attributes are left out of the text.
		return "AcquisitionUnit{" +
				"id=" + id +
				", name='" + name + '\'' +
				", uuid='" + uuid + '\'' +
				", ip='" + ip + '\'' +
				", status='" + status + '\'' +
				", type='" + type + '\'' +
				", leasePeriod=" + leasePeriod +
				", nextLeaseRenewal=" + nextLeaseRenewal +
				", restartRequestTime=" + restartRequestTime +
				", lastReported=" + lastReported +
				", os='" + os + '\'' +
				", certRevoked=" + certRevoked +
				", certExpiredTime=" + certExpiredTime +
				", dataSourceCountForAu=" + dataSourceCountForAu +
				", auVersion=" + auVersion +
				", tenantId=" + tenantId +
				'}';
	}

	public AcquisitionUnitAttribute getAttribute(String type, String subType,String name){
		AcquisitionUnitAttribute.AcquisitionUnitAttributeBusinessKey key = new AcquisitionUnitAttribute.AcquisitionUnitAttributeBusinessKey(type,subType,name);
		// A miss refills the cache from the whole set before the final lookup; a key absent from
		// the set still misses, so null is returned and every such call repeats the refill.
		if (!attributesMap.containsKey(key)){
			for (AcquisitionUnitAttribute attribute: attributes){
				// If the set holds two attributes with the same key, the one iterated last takes
				// the cache slot.
				attributesMap.put(attribute.getKey(),attribute);
			}
		}
		return attributesMap.get(key);
	}

	public void addAttribute(AcquisitionUnitAttribute attribute){
		// Same refill as in getAttribute, so an attribute already in the set but not yet cached is
		// found rather than added a second time.
		if (!attributesMap.containsKey(attribute.getKey())){
			for (AcquisitionUnitAttribute existing: attributes){
				attributesMap.put(existing.getKey(),existing);
			}
		}
		if (!attributesMap.containsKey(attribute.getKey())){
			// New key: the attribute goes into both the cache and the set, keeping them in step.
			attributesMap.put(attribute.getKey(),attribute);
			attributes.add(attribute);
		} else {
			// Existing key: only a non-blank value replaces the stored one, e.g. adding an
			// attribute with value "" or null to one holding "5" leaves "5". The stored object is
			// changed in place, which leaves the HashSet intact because AcquisitionUnitAttribute
			// keeps Object's identity hashing.
			if (StringUtils.isNotBlank(attribute.getValue())){
				attributesMap.get(attribute.getKey()).setValue(attribute.getValue());
			}
		}
	}
}
