/*
 * Holds the attributes reported for one storage aggregate under a ZapiCluster, with each value in
 * a field marked @NodeAttribute. Its identity comes from the inherited uuid field: checkIntegrity
 * checks it with checkDefined, getKey1 builds the key from it through getKey, and toString returns
 * that key. setUuid runs checkKeyAssign before storing the new value, while every other setter
 * stores its argument with no checks. All value fields are boxed types, so each stays null until
 * its setter runs.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;

public class ZapiAggregate extends ZapiAggrStatusInfo implements ZapiXmlNode {

	@NodeAttribute
	private String aggrType;
	@NodeAttribute
	private String aggrState;
	@NodeAttribute
	private Boolean isHybrid;
	@NodeAttribute
	private Boolean isHybridEnabled;
	/**
	 * The size and space fields are Long, with no unit or range enforced here; a setter stores
	 * whatever value it is given, including null.
	 */
	@NodeAttribute
	private Long snapshotSizeTotal;
	@NodeAttribute
	private Long snapshotSizeUsed;
	/**
	 * Held as one String rather than a collection, so any separator inside it is kept exactly as
	 * set.
	 */
	@NodeAttribute
	private String nodeNames;
	@NodeAttribute
	private Long sizeTotal;
	@NodeAttribute
	private Long sizeUsed;
	@NodeAttribute
	private Long totalReservedSpace;
	@NodeAttribute
	private String raidStatus;
	@NodeAttribute
	private String raidType;
	@NodeAttribute
	private Boolean isRootAggregate;
	@NodeAttribute
	private Boolean isEncrypted;
	@NodeAttribute
	private Long compactionSpaceSaved;
	/**
	 * The only Integer attribute; no range is enforced, so a value outside 0 to 100 is stored as
	 * given.
	 */
	@NodeAttribute
	private Integer compactionSpaceSavedPercent;
	@NodeAttribute
	private String ownerId;
	@NodeAttribute
	private String ownerName;

	/**
	 * Package-private, so only code in this package can create an aggregate; the simple class name
	 * is passed to the superclass together with the parent cluster.
	 */
	ZapiAggregate(ZapiCluster parent) {
		super(ZapiAggregate.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(uuid, "uuid");
	}

	@Override
	public String getKey1() {
		return getKey(this, uuid);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public void setUuid(String uuid) {
		// checkKeyAssign receives the label, the current uuid and the new one, so it must run
		// before the assignment while the old value is still in the field.
		checkKeyAssign("uuid", this.uuid, uuid);
		this.uuid = uuid;
	}

	public String getAggrType() {
		return aggrType;
	}

	public void setAggrType(String aggrType) {
		this.aggrType = aggrType;
	}

	public String getAggrState() {
		return aggrState;
	}

	public void setAggrState(String aggrState) {
		this.aggrState = aggrState;
	}

	/**
	 * Getter and setter drop the is prefix of isHybrid; isHybridEnabled, isRootAggregate and
	 * isEncrypted follow the same pattern.
	 */
	public Boolean getHybrid() {
		return isHybrid;
	}

	public void setHybrid(Boolean hybrid) {
		isHybrid = hybrid;
	}

	public Boolean getHybridEnabled() {
		return isHybridEnabled;
	}

	public void setHybridEnabled(Boolean hybridEnabled) {
		isHybridEnabled = hybridEnabled;
	}

	public Long getSnapshotSizeTotal() {
		return snapshotSizeTotal;
	}

	public void setSnapshotSizeTotal(Long snapshotSizeTotal) {
		this.snapshotSizeTotal = snapshotSizeTotal;
	}

	public Long getSnapshotSizeUsed() {
		return snapshotSizeUsed;
	}

	public void setSnapshotSizeUsed(Long snapshotSizeUsed) {
		this.snapshotSizeUsed = snapshotSizeUsed;
	}

	public String getNodeNames() {
		return nodeNames;
	}

	public void setNodeNames(String nodeNames) {
		this.nodeNames = nodeNames;
	}

	public Long getSizeTotal() {
		return sizeTotal;
	}

	public void setSizeTotal(Long sizeTotal) {
		this.sizeTotal = sizeTotal;
	}

	public Long getSizeUsed() {
		return sizeUsed;
	}

	public void setSizeUsed(Long sizeUsed) {
		this.sizeUsed = sizeUsed;
	}

	public Long getTotalReservedSpace() {
		return totalReservedSpace;
	}

	public void setTotalReservedSpace(Long totalReservedSpace) {
		this.totalReservedSpace = totalReservedSpace;
	}

	public String getRaidStatus() {
		return raidStatus;
	}

	public void setRaidStatus(String raidStatus) {
		this.raidStatus = raidStatus;
	}

	public String getRaidType() {
		return raidType;
	}

	public void setRaidType(String raidType) {
		this.raidType = raidType;
	}

	public Boolean getRootAggregate() {
		return isRootAggregate;
	}

	public void setRootAggregate(Boolean rootAggregate) {
		isRootAggregate = rootAggregate;
	}

	public Boolean getEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(Boolean encrypted) {
		isEncrypted = encrypted;
	}

	public Long getCompactionSpaceSaved() {
		return compactionSpaceSaved;
	}

	public void setCompactionSpaceSaved(Long compactionSpaceSaved) {
		this.compactionSpaceSaved = compactionSpaceSaved;
	}

	public Integer getCompactionSpaceSavedPercent() {
		return compactionSpaceSavedPercent;
	}

	public void setCompactionSpaceSavedPercent(Integer compactionSpaceSavedPercent) {
		this.compactionSpaceSavedPercent = compactionSpaceSavedPercent;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
}
