/*
 * Models one SnapMirror relationship as a child of a ZapiCluster, holding source and destination
 * descriptions, state, schedule, health and transfer statistics. Identity comes only from the two
 * location strings: checkIntegrity requires destinationLocation, and getKey1 joins it with
 * sourceLocation, which goes through getKeyOrDefault because the source may be unset. toString
 * returns that key. The cluster, vserver and volume parts of each side are separate attributes
 * that are never combined into the locations here, so the location fields have to be set directly
 * for the key to be built.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * A SnapMirror relationship, keyed by its source and destination locations.
 */
public class ZapiSnapMirror extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	/**
	 * The source parts are stored separately from sourceLocation, so changing them never changes
	 * the key.
	 */
	@NodeAttribute private String sourceCluster;

	@NodeAttribute private String sourceVServer;

	@NodeAttribute private String sourceVolume;

	/**
	 * The one optional part of the key; a relationship with no source location still gets a key
	 * through getKeyOrDefault.
	 */
	@NodeAttribute private String sourceLocation;

	@NodeAttribute private String destinationCluster;

	@NodeAttribute private String destinationVServer;

	@NodeAttribute private String destinationVolume;

	/**
	 * Required by checkIntegrity. Two relationships with the same destination and the same or
	 * missing source get the same key.
	 */
	@NodeAttribute private String destinationLocation;

	/**
	 * mirrorState and relationshipStatus are separate strings, and nothing here keeps them
	 * consistent with each other or with healthy.
	 */
	@NodeAttribute private String mirrorState;

	/**
	 * relationshipId is held here but is not part of the key; identity rests on the locations
	 * alone.
	 */
	@NodeAttribute private String relationshipId;

	@NodeAttribute private String relationshipType;

	@NodeAttribute private String relationshipStatus;

	/**
	 * currentTransferType, policyType and schedule are kept as free text and are outside the key.
	 */
	@NodeAttribute private String currentTransferType;

	@NodeAttribute private String policyType;

	@NodeAttribute private String schedule;

	/**
	 * Boxed Boolean, so null means health was not reported, which is distinct from false.
	 */
	@NodeAttribute private Boolean healthy;

	/**
	 * Boxed Long like every numeric statistic below, so a missing value is null rather than 0;
	 * nothing here converts units.
	 */
	@NodeAttribute private Long lagTime;

	@NodeAttribute private Long lastTransferDuration;

	/**
	 * Held as the Long it was given; this class does not turn it into a date type.
	 */
	@NodeAttribute private Long lastTransferEndTimestamp;

	@NodeAttribute private Long lastTransferSize;

	@NodeAttribute private Long maxTransferRate;

	@NodeAttribute private Long totalTransferBytes;

	/**
	 * Success and failure counters are kept as separate fields, and this class derives no totals
	 * or rates from them.
	 */
	@NodeAttribute private Long resyncFailedCount;

	@NodeAttribute private Long resyncSuccessfulCount;

	@NodeAttribute private Long updateFailedCount;

	@NodeAttribute private Long updateSuccessfulCount;

	ZapiSnapMirror(ZapiCluster parent) {
		super(ZapiSnapMirror.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		// Only the destination is checked, so an entry with every other field null still passes.
		checkDefined(destinationLocation, "destinationLocation");
	}

	@Override
	public String getKey1() {
		return getKey(this, getKeyOrDefault(sourceLocation), destinationLocation);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getSourceCluster() {
		return sourceCluster;
	}

	public void setSourceCluster(String sourceCluster) {
		this.sourceCluster = sourceCluster;
	}

	public String getSourceVServer() {
		return sourceVServer;
	}

	public void setSourceVServer(String sourceVServer) {
		this.sourceVServer = sourceVServer;
	}

	public String getSourceVolume() {
		return sourceVolume;
	}

	public void setSourceVolume(String sourceVolume) {
		this.sourceVolume = sourceVolume;
	}

	public String getSourceLocation() {
		return sourceLocation;
	}

	public void setSourceLocation(String sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	public String getDestinationCluster() {
		return destinationCluster;
	}

	public void setDestinationCluster(String destinationCluster) {
		this.destinationCluster = destinationCluster;
	}

	public String getDestinationVServer() {
		return destinationVServer;
	}

	public void setDestinationVServer(String destinationVServer) {
		this.destinationVServer = destinationVServer;
	}

	public String getDestinationVolume() {
		return destinationVolume;
	}

	public void setDestinationVolume(String destinationVolume) {
		this.destinationVolume = destinationVolume;
	}

	/**
	 * The getter's name differs from setDestinationLocation, but it reads the same
	 * destinationLocation field.
	 */
	public String getDestLocation() {
		return destinationLocation;
	}

	public void setDestinationLocation(String destinationLocation) {
		this.destinationLocation = destinationLocation;
	}

	public String getMirrorState() {
		return mirrorState;
	}

	public void setMirrorState(String mirrorState) {
		this.mirrorState = mirrorState;
	}

	public String getRelationshipId() {
		return relationshipId;
	}

	public void setRelationshipId(String relationshipId) {
		this.relationshipId = relationshipId;
	}

	public String getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	public String getRelationshipStatus() {
		return relationshipStatus;
	}

	public void setRelationshipStatus(String relationshipStatus) {
		this.relationshipStatus = relationshipStatus;
	}

	public String getCurrentTransferType() {
		return currentTransferType;
	}

	public void setCurrentTransferType(String currentTransferType) {
		this.currentTransferType = currentTransferType;
	}

	public String getPolicyType() {
		return policyType;
	}

	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public Boolean getHealthy() {
		return healthy;
	}

	public void setHealthy(Boolean healthy) {
		this.healthy = healthy;
	}

	public Long getLagTime() {
		return lagTime;
	}

	public void setLagTime(Long lagTime) {
		this.lagTime = lagTime;
	}

	public Long getLastTransferDuration() {
		return lastTransferDuration;
	}

	public void setLastTransferDuration(Long lastTransferDuration) {
		this.lastTransferDuration = lastTransferDuration;
	}

	public Long getLastTransferEndTimestamp() {
		return lastTransferEndTimestamp;
	}

	public void setLastTransferEndTimestamp(Long lastTransferEndTimestamp) {
		this.lastTransferEndTimestamp = lastTransferEndTimestamp;
	}

	public Long getLastTransferSize() {
		return lastTransferSize;
	}

	public void setLastTransferSize(Long lastTransferSize) {
		this.lastTransferSize = lastTransferSize;
	}

	public Long getMaxTransferRate() {
		return maxTransferRate;
	}

	public void setMaxTransferRate(Long maxTransferRate) {
		this.maxTransferRate = maxTransferRate;
	}

	public Long getTotalTransferBytes() {
		return totalTransferBytes;
	}

	public void setTotalTransferBytes(Long totalTransferBytes) {
		this.totalTransferBytes = totalTransferBytes;
	}

	public Long getResyncFailedCount() {
		return resyncFailedCount;
	}

	public void setResyncFailedCount(Long resyncFailedCount) {
		this.resyncFailedCount = resyncFailedCount;
	}

	public Long getResyncSuccessfulCount() {
		return resyncSuccessfulCount;
	}

	public void setResyncSuccessfulCount(Long resyncSuccessfulCount) {
		this.resyncSuccessfulCount = resyncSuccessfulCount;
	}

	public Long getUpdateFailedCount() {
		return updateFailedCount;
	}

	public void setUpdateFailedCount(Long updateFailedCount) {
		this.updateFailedCount = updateFailedCount;
	}

	public Long getUpdateSuccessfulCount() {
		return updateSuccessfulCount;
	}

	public void setUpdateSuccessfulCount(Long updateSuccessfulCount) {
		this.updateSuccessfulCount = updateSuccessfulCount;
	}
}
