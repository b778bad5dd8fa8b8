/*
 * Serializable record of one volume masking, which links an initiator (WWN, port id, node id)
 * through a storage port to a volume on a storage. The constructor fills the initiator, port,
 * volume and storage fields. The three initiator-root fields (alias, identifier, ObjectType) are
 * not constructor arguments and stay null until their setters are called. Code that reads them
 * must either run after those setters or handle null.
 */
package com.seldania.sanscreen.task.interfaces.data.inventory;

import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

public class VolumeMask implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String initiatorRootAlias;
	private String initiatorRootIdentifier;
	private ObjectType initiatorRootType;
	private String initiatorWwn;
	private Long initiatorPortId;
	private Long initiatorNodeId;
	protected String storagePortWwn;
	protected String storagePortName;
	protected Long storagePortId;
	protected Long volumeId;
	protected String volumeName;
	protected Long storageId;

	protected String storageAlias;
	protected String storageIp;

	/**
	 * Fixes every field except the initiator-root ones; there are no setters for the fields
	 * assigned here.
	 */
	public VolumeMask(Long id, String initiatorWwn, Long initiatorNodeId, Long initiatorPortId, String storagePortWwn, String storagePortName,
			Long storagePortId, Long volumeId, String volumeName, Long storageId, String storageAlias, String storageIp) {
		this.id = id;
		this.initiatorWwn = initiatorWwn;
		this.initiatorNodeId = initiatorNodeId;
		this.initiatorPortId = initiatorPortId;
		this.initiatorWwn = initiatorWwn;
		this.storagePortWwn = storagePortWwn;
		this.storagePortName = storagePortName;
		this.storagePortId = storagePortId;
		this.volumeId = volumeId;
		this.volumeName = volumeName;
		this.storageId = storageId;
		this.storageAlias = storageAlias;
		this.storageIp = storageIp;
	}

	/**
	 * The initiator-root fields are the only mutable state, so the same instance can be filled in
	 * with root data after it has been built.
	 */
	public void setInitiatorRootAlias(String initiatorRootAlias) {
		this.initiatorRootAlias = initiatorRootAlias;
	}

	public void setInitiatorRootType(ObjectType initiatorRootType) {
		this.initiatorRootType = initiatorRootType;
	}

	public void setInitiatorRootIdentifier(String initiatorRootIdentifier) {
		this.initiatorRootIdentifier = initiatorRootIdentifier;
	}

	public Long getId() {
		return id;
	}

	public String getInitiatorRootAlias() {
		return initiatorRootAlias;
	}

	public String getInitiatorRootIdentifier() {
		return initiatorRootIdentifier;
	}

	public ObjectType getInitiatorRootType() {
		return initiatorRootType;
	}

	public String getInitiatorWwn() {
		return initiatorWwn;
	}

	public Long getInitiatorPortId() {
		return initiatorPortId;
	}

	public Long getInitiatorNodeId() {
		return initiatorNodeId;
	}

	public String getStoragePortWwn() {
		return storagePortWwn;
	}

	public String getStoragePortName() {
		return storagePortName;
	}

	public Long getStoragePortId() {
		return storagePortId;
	}

	public Long getVolumeId() {
		return volumeId;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public Long getStorageId() {
		return storageId;
	}

	public String getStorageAlias() {
		return storageAlias;
	}

	public String getStorageIp() {
		return storageIp;
	}

	/**
	 * The output leaves out initiatorRootType, initiatorPortId, initiatorNodeId and volumeName, so
	 * two masks that differ only in those fields print the same.
	 */
	@Override
	public String toString() {
		return "VolumeMask{" + "id=" + id + ", initiatorRootAlias='" + initiatorRootAlias + '\'' + ", initiatorRootIdentifier='"
				+ initiatorRootIdentifier + '\'' + ", initiatorWwn='" + initiatorWwn + '\'' + ", storagePortWwn='" + storagePortWwn + '\''
				+ ", storagePortName='" + storagePortName + '\'' + ", storagePortId=" + storagePortId + ", volumeId=" + volumeId + ", storageId="
				+ storageId + ", storageAlias='" + storageAlias + '\'' + ", storageIp='" + storageIp + '\'' + '}';
	}
}
