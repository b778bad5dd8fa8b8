/*
 * Holds the link between one aggregate and one object store under a ZapiCluster. It carries names,
 * uuids, tier, availability, provider and mirror labels, plus a group of space counters.
 * checkIntegrity requires the aggregate name and the object store uuid, and getKey1 joins those
 * two into a single key string. That lets one aggregate carry several object stores, and one
 * object store appear under several aggregates, without their keys colliding. Each other attribute
 * is optional, and each setter here stores its value as given.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiAggrObjectStore extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	/**
	 * This field is part of the key, and checkIntegrity reports it under the label "aggregate
	 * name".
	 */
	@NodeAttribute private String aggregateName;

	/**
	 * The aggregate uuid is stored but is neither part of the key nor checked by checkIntegrity.
	 */
	@NodeAttribute private String aggregateUuid;

	@NodeAttribute private String objectStoreName;

	@NodeAttribute private String objectStoreUuid;

	/**
	 * The counters ending in InByte are held as Long, which covers byte counts beyond the int
	 * range, and they stay null when the attribute is missing.
	 */
	@NodeAttribute private Long objectStoreUsedSpaceInByte;

	@NodeAttribute private Long objectStoreMetadataSpaceInByte;

	@NodeAttribute private Long objectStorePhysicalUsedSpaceInByte;

	@NodeAttribute private Long objectStoreReferencedSpaceInByte;

	@NodeAttribute private Long objectStoreSisSpaceSavedInByte;

	@NodeAttribute private Long objectStoreUnreclaimedSpaceInByte;

	/**
	 * The size is one of several related Long counters, and nothing in this class relates them to
	 * each other or checks that used space fits within the size.
	 */
	@NodeAttribute private Long objectStoreSizeInByte;

	@NodeAttribute private String tierName;

	/**
	 * Percentage and threshold values are held as Integer and are null when unset.
	 */
	@NodeAttribute private Integer licenseUsedPercent;

	@NodeAttribute private String objectStoreAvailability;

	@NodeAttribute private String objectStoreProviderType;

	@NodeAttribute private Long objectStoreSizeLimit;

	@NodeAttribute private Integer objectStoreTieringFullnessThreshold;

	@NodeAttribute private String objectStoreMirrorType;

	ZapiAggrObjectStore(ZapiCluster parent) {
		// Passes the simple class name "ZapiAggrObjectStore" and the parent cluster to the base
		// constructor.
		super(ZapiAggrObjectStore.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(aggregateName, "aggregate name");
		checkDefined(objectStoreUuid, "object store uuid");
	}

	@Override
	public String getKey1() {
		// The two parts are joined with a colon before one string goes to getKey: aggregate
		// "aggr1" and uuid "u7" give "aggr1:u7". If either part is still null, Java string
		// concatenation writes the text "null" in its place. A key read before checkIntegrity
		// passes can therefore look like "aggr1:null".
		return getKey(this, aggregateName + ":" + objectStoreUuid);
	}

	public String getAggregateName() {
		return aggregateName;
	}

	public void setAggregateName(String aggregateName) {
		this.aggregateName = aggregateName;
	}

	public String getAggregateUuid() {
		return aggregateUuid;
	}

	public void setAggregateUuid(String aggregateUuid) {
		this.aggregateUuid = aggregateUuid;
	}

	public String getObjectStoreName() {
		return objectStoreName;
	}

	public void setObjectStoreName(String objectStoreName) {
		this.objectStoreName = objectStoreName;
	}

	public String getObjectStoreUuid() {
		return objectStoreUuid;
	}

	public void setObjectStoreUuid(String objectStoreUuid) {
		this.objectStoreUuid = objectStoreUuid;
	}

	public Long getObjectStoreUsedSpaceInByte() {
		return objectStoreUsedSpaceInByte;
	}

	public void setObjectStoreUsedSpaceInByte(Long objectStoreUsedSpaceInByte) {
		this.objectStoreUsedSpaceInByte = objectStoreUsedSpaceInByte;
	}

	public Long getObjectStoreMetadataSpaceInByte() {
		return objectStoreMetadataSpaceInByte;
	}

	public void setObjectStoreMetadataSpaceInByte(Long objectStoreMetadataSpaceInByte) {
		this.objectStoreMetadataSpaceInByte = objectStoreMetadataSpaceInByte;
	}

	public Long getObjectStorePhysicalUsedSpaceInByte() {
		return objectStorePhysicalUsedSpaceInByte;
	}

	public void setObjectStorePhysicalUsedSpaceInByte(Long objectStorePhysicalUsedSpaceInByte) {
		this.objectStorePhysicalUsedSpaceInByte = objectStorePhysicalUsedSpaceInByte;
	}

	public Long getObjectStoreReferencedSpaceInByte() {
		return objectStoreReferencedSpaceInByte;
	}

	public void setObjectStoreReferencedSpaceInByte(Long objectStoreReferencedSpaceInByte) {
		this.objectStoreReferencedSpaceInByte = objectStoreReferencedSpaceInByte;
	}

	public Long getObjectStoreSisSpaceSavedInByte() {
		return objectStoreSisSpaceSavedInByte;
	}

	public void setObjectStoreSisSpaceSavedInByte(Long objectStoreSisSpaceSavedInByte) {
		this.objectStoreSisSpaceSavedInByte = objectStoreSisSpaceSavedInByte;
	}

	public Long getObjectStoreUnreclaimedSpaceInByte() {
		return objectStoreUnreclaimedSpaceInByte;
	}

	public void setObjectStoreUnreclaimedSpaceInByte(Long objectStoreUnreclaimedSpaceInByte) {
		this.objectStoreUnreclaimedSpaceInByte = objectStoreUnreclaimedSpaceInByte;
	}

	public Long getObjectStoreSizeInByte() {
		return objectStoreSizeInByte;
	}

	public void setObjectStoreSizeInByte(Long objectStoreSizeInByte) {
		this.objectStoreSizeInByte = objectStoreSizeInByte;
	}

	public String getTierName() {
		return tierName;
	}

	public void setTierName(String tierName) {
		this.tierName = tierName;
	}

	public Integer getLicenseUsedPercent() {
		return licenseUsedPercent;
	}

	public void setLicenseUsedPercent(Integer licenseUsedPercent) {
		this.licenseUsedPercent = licenseUsedPercent;
	}

	public String getObjectStoreAvailability() {
		return objectStoreAvailability;
	}

	public void setObjectStoreAvailability(String objectStoreAvailability) {
		this.objectStoreAvailability = objectStoreAvailability;
	}

	public String getObjectStoreProviderType() {
		return objectStoreProviderType;
	}

	public void setObjectStoreProviderType(String objectStoreProviderType) {
		this.objectStoreProviderType = objectStoreProviderType;
	}

	public Long getObjectStoreSizeLimit() {
		return objectStoreSizeLimit;
	}

	public void setObjectStoreSizeLimit(Long objectStoreSizeLimit) {
		this.objectStoreSizeLimit = objectStoreSizeLimit;
	}

	public Integer getObjectStoreTieringFullnessThreshold() {
		return objectStoreTieringFullnessThreshold;
	}

	public void setObjectStoreTieringFullnessThreshold(Integer objectStoreTieringFullnessThreshold) {
		this.objectStoreTieringFullnessThreshold = objectStoreTieringFullnessThreshold;
	}

	public String getObjectStoreMirrorType() {
		return objectStoreMirrorType;
	}

	public void setObjectStoreMirrorType(String objectStoreMirrorType) {
		this.objectStoreMirrorType = objectStoreMirrorType;
	}

}
