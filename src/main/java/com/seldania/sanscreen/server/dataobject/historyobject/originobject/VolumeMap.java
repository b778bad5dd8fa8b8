/*
 * Records one mapping of a volume to a storage port through a protocol controller, with a LUN, a
 * tid, a masking flag and a technology type. getKey identifies a map by volume id, protocol
 * controller and storage port. update compares and copies only lun, tid and the masking flag,
 * marking the change through the parent's setUnchanged/setUpdated state. The two shortest
 * constructors set protocolController to the empty string, and the shortest also uses
 * MERGE_ORIGINATOR as the origin id. equals and hashCode dereference storagePort,
 * protocolController, volumeId and lun, so these must be non-null whenever those methods run.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeMapKey;

/**
 * Represents the VolumeMap entity in the SAN.
 * 
 */
public class VolumeMap extends OriginObject {

	private static final long serialVersionUID = 1L;

	private String storagePort;

	private String protocolController;

	private Long volumeId;

	private String lun;

	private long tid;

	private TechnologyType technologyType;

	/**
	 * The default true only survives the private no-argument constructor; each public constructor
	 * overwrites it.
	 */
	private boolean maskingRequired = true;

	private VolumeMap() {
		super();
	}

	public VolumeMap(Long id, Long originId, String protocolController, String lun, long tid, String storagePort, boolean maskingRequired, TechnologyType technologyType, Long volumeId, int changeId,
	                 long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {

		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);

		this.protocolController = protocolController;
		this.lun = lun;
		this.tid = tid;
		this.storagePort = storagePort;
		this.maskingRequired = maskingRequired;
		this.volumeId = volumeId;
		this.technologyType = technologyType;
	}

	/**
	 * Without history fields; only id and originId go to the parent.
	 */
	public VolumeMap(Long id, Long originId, String protocolController, String lun, long tid, String storagePort, boolean maskingRequired, TechnologyType type, Long volumeId) {

		super(id, originId);

		this.protocolController = protocolController;
		this.lun = lun;
		this.tid = tid;
		this.storagePort = storagePort;
		this.maskingRequired = maskingRequired;
		this.volumeId = volumeId;
		this.technologyType = type;

	}

	/**
	 * Argument order differs from the other constructors: volumeId comes before storagePort, and
	 * no protocol controller is taken.
	 */
	public VolumeMap(Long id, Long volumeId, String storagePort, String lun, long tid, boolean maskingRequired, TechnologyType type) {
		this(id, CommonConstant.MERGE_ORIGINATOR, volumeId, storagePort, lun, tid, maskingRequired, type);
	}

	/**
	 * protocolController is fixed to the empty string, so the key built from such a map carries ""
	 * in that slot.
	 */
	public VolumeMap(Long id, Long originId, Long volumeId, String storagePort, String lun, long tid, boolean maskingRequired, TechnologyType type) {

		super(id, originId);

		this.protocolController = "";
		this.lun = lun;
		this.tid = tid;
		this.storagePort = storagePort;
		this.maskingRequired = maskingRequired;
		this.volumeId = volumeId;
		this.technologyType = type;

	}

	/**
	 * Copies every field, including change id, start, end and create times and the
	 * create/terminate flags, through the full constructor.
	 */
	public VolumeMap(VolumeMap volumeMap) {
		this(volumeMap.getId(), volumeMap.getOriginId(), volumeMap.getProtocolController(), volumeMap.getLun(), volumeMap.getTid(), volumeMap.getStoragePort(), volumeMap.getMaskingRequired(),
		     volumeMap.getTechnologyType(), volumeMap.getVolumeId(), volumeMap.getChangeId(), volumeMap.getStartTime(), volumeMap.getEndTime(), volumeMap.getCreateTime(), volumeMap.isCreateRecord(),
		     volumeMap.isTerminateRecord());
	}

	@Override
	public Key getKey() {

		// name, lun, tid and masking flag are not part of identity; two maps on the same volume,
		// controller and port share a key whatever their LUN.
		return new VolumeMapKey(volumeId, protocolController, storagePort);
	}

	/**
	 * Returns true exactly when storagePort is the empty string, e.g. a map built with storagePort
	 * "" gives true and one with a port name gives false; a null port throws NullPointerException.
	 */
	public boolean isMappedToAnyStoragePort() {

		Boolean value = storagePort.length() == 0;

		return value;
	}

	public Long getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(Long volumeId) {
		this.volumeId = volumeId;
	}

	public String getProtocolController() {
		return protocolController;
	}

	public void setProtocolController(String protocolController) {
		this.protocolController = protocolController;
	}

	public String getLun() {
		return lun;
	}

	public void setLun(String lun) {
		this.lun = lun;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public TechnologyType getTechnologyType() {
		return technologyType;
	}

	public void setTechnologyType(TechnologyType technologyType) {
		this.technologyType = technologyType;
	}

	public String getStoragePort() {
		return storagePort;
	}

	public boolean getMaskingRequired() {
		return maskingRequired;
	}

	public void setMaskingRequired(boolean maskingRequired) {
		this.maskingRequired = maskingRequired;
	}

	@Override
	public boolean update(OriginObject emObj) {

		// Throws ClassCastException if any other OriginObject subtype is passed.
		VolumeMap volMap = (VolumeMap) emObj;
		return update(volMap.getLun(), volMap.getTid(), volMap.getMaskingRequired());
	}

	/**
	 * The third argument is stored into maskingRequired.
	 */
	public boolean update(String lun, long tid, boolean wwnSecurityValidity) {

		// Resetting first makes the return value reflect only this call, not an earlier update.
		this.setUnchanged();

		// A null LUN is treated as the empty string, so a stored "" compared with an incoming null
		// counts as unchanged and this path never stores null.
		if (lun == null)
			lun = "";

		// Any single difference rewrites all three fields together; the stored lun must be
		// non-null for this comparison.
		if (!this.lun.equals(lun) || this.tid != tid || this.maskingRequired != wwnSecurityValidity) {

			this.lun = lun;
			this.tid = tid;
			this.maskingRequired = wwnSecurityValidity;

			this.setUpdated();
		}

		return this.isUpdate();
	}

	/**
	 * Compares the parent's state plus all six own fields except technologyType; instanceof lets
	 * subclasses compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if ( !(o instanceof VolumeMap) )
			return false;
		if ( !super.equals(o) )
			return false;

		VolumeMap volumeMap = (VolumeMap) o;

		if (tid != volumeMap.tid)
			return false;
		if (maskingRequired != volumeMap.maskingRequired)
			return false;
		if ( !lun.equals(volumeMap.lun) )
			return false;
		if ( !protocolController.equals(volumeMap.protocolController) )
			return false;
		if ( !storagePort.equals(volumeMap.storagePort) )
			return false;
		if ( !volumeId.equals(volumeMap.volumeId) )
			return false;

		return true;
	}

	/**
	 * Combines the parent hash with each field using the multiplier 29, over the same fields
	 * equals compares.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 29 * result + storagePort.hashCode();
		result = 29 * result + protocolController.hashCode();
		result = 29 * result + volumeId.hashCode();
		result = 29 * result + lun.hashCode();
		// Folds the long into an int by XOR of its high and low halves, e.g. tid 4294967297 (high
		// half 1, low half 1) gives 0.
		result = 29 * result + (int) (tid ^ (tid >>> 32));
		result = 29 * result + (maskingRequired ? 1 : 0);
		return result;
	}
}
