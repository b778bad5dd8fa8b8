/*
 * Records one masking entry that lets an initiator reach a volume through a storage port and
 * protocol controller, tagged with a technology type. getKey uses all four of volume id, protocol
 * controller, storage port and initiator, so every compared field is part of identity. update
 * copies nothing from its argument and only resets the change state. The shortest constructor uses
 * MERGE_ORIGINATOR as origin id, and it and the next one set protocolController to the empty
 * string. equals and hashCode dereference initiator, protocolController, storagePort and volumeId,
 * so these must be non-null when they run.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeMaskKey;

/**
 * Represents the VolumeMask entity in the SAN.
 * 
 */
public class VolumeMask extends OriginObject {

	private static final long serialVersionUID = 1L;

	private Long volumeId;

	private String storagePort;

	private String initiator;

	private String protocolController;

	private TechnologyType technologyType;

	private VolumeMask() {
		super();
	}

	/**
	 * Delegates with MERGE_ORIGINATOR as the origin id.
	 */
	public VolumeMask(Long id, Long volumeId, String storagePort, String initiator, TechnologyType type) {

		this(id, CommonConstant.MERGE_ORIGINATOR, volumeId, storagePort, initiator, type);
	}

	/**
	 * Without history fields, and with protocolController fixed to the empty string.
	 */
	public VolumeMask(Long id, Long originId, Long volumeId, String storagePort, String initiator, TechnologyType type) {

		super(id, originId);

		this.protocolController = "";
		this.storagePort = storagePort;
		this.initiator = initiator;
		this.volumeId = volumeId;
		technologyType = type;

	}

	/**
	 * Full form with history fields, used by the copy constructor.
	 */
	public VolumeMask(Long id, Long originId, String protocolController, String storagePort, String initiator, TechnologyType type, Long volumeId, int changeId, long startTime, long endTime,
	                  long createTime, boolean isCreate, boolean isTerminate) {

		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);

		this.protocolController = protocolController;
		this.storagePort = storagePort;
		this.initiator = initiator;
		this.volumeId = volumeId;
		technologyType = type;
	}

	/**
	 * Same fields as the full form without history, but volumeId precedes the technology type
	 * here, unlike the full form.
	 */
	public VolumeMask(Long id, Long originId, String protocolController, String storagePort, String initiator, Long volumeId, TechnologyType type) {

		super(id, originId);

		this.protocolController = protocolController;
		this.storagePort = storagePort;
		this.initiator = initiator;
		this.volumeId = volumeId;
		technologyType = type;
	}

	/**
	 * Copies every field, including change id, times and the create/terminate flags.
	 */
	public VolumeMask(VolumeMask volumeMask) {
		this(volumeMask.getId(), volumeMask.getOriginId(), volumeMask.getProtocolController(), volumeMask.getStoragePort(), volumeMask.getInitiator(), volumeMask.getTechnologyType(),
		     volumeMask.getVolumeId(), volumeMask.getChangeId(), volumeMask.getStartTime(), volumeMask.getEndTime(), volumeMask.getCreateTime(), volumeMask.isCreateRecord(),
		     volumeMask.isTerminateRecord());
	}

	@Override
	public Key getKey() {

		return new VolumeMaskKey(volumeId, protocolController, storagePort, initiator);
	}

	/**
	 * The argument is neither cast nor read, so any OriginObject may be passed.
	 */
	@Override
	public boolean update(OriginObject originObject) {

		// NOOP
		this.setUnchanged();

		// Reports the state right after setUnchanged, so no call through this method marks a mask
		// as updated.
		return this.isUpdate();
	}

	public String getStoragePort() {
		return storagePort;
	}

	public TechnologyType getTechnologyType() {
		return technologyType;
	}

	public void setTechnologyType(TechnologyType technologyType) {
		this.technologyType = technologyType;
	}

	public String getInitiator() {
		return initiator;
	}

	public String getProtocolController() {
		return protocolController;
	}

	public void setProtocolController(String protocolController) {
		this.protocolController = protocolController;
	}

	public Long getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(Long volumeId) {
		this.volumeId = volumeId;
	}

	/**
	 * technologyType is not compared, so two masks differing only in technology type are equal;
	 * instanceof lets subclasses compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if ( !(o instanceof VolumeMask) )
			return false;
		if ( !super.equals(o) )
			return false;

		VolumeMask volumeMask = (VolumeMask) o;

		if ( !initiator.equals(volumeMask.initiator) )
			return false;
		if ( !protocolController.equals(volumeMask.protocolController) )
			return false;
		if ( !storagePort.equals(volumeMask.storagePort) )
			return false;
		if ( !volumeId.equals(volumeMask.volumeId) )
			return false;

		return true;
	}

	/**
	 * Uses the same four fields as equals, so equal masks hash alike.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 29 * result + storagePort.hashCode();
		result = 29 * result + initiator.hashCode();
		result = 29 * result + protocolController.hashCode();
		result = 29 * result + volumeId.hashCode();
		return result;
	}
}
