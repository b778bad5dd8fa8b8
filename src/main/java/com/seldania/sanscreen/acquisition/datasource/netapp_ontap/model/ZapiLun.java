/*
 * Models one LUN reported for a cluster as a child node of ZapiCluster, with each attribute held
 * in an @NodeAttribute field that is filled through its setter. A LUN is identified by three
 * values: the virtual server name, the volume name and the path. checkIntegrity requires all
 * three, getKey1 and toString build the key from them, and only their setters pass through
 * checkKeyAssign. The other attributes are optional values with no checks, and boxed types let a
 * missing value stay null.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiLun extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {
	@NodeAttribute private String   uuid;
	/**
	 * A boxed Boolean, so an unreported flag stays null instead of defaulting to false.
	 */
	@NodeAttribute private Boolean  isSpaceReservationEnabled;
	@NodeAttribute private String   multiprotocolType;
	@NodeAttribute private Boolean  online;
	@NodeAttribute private String   path;
	@NodeAttribute private String   qTree;
	@NodeAttribute private String   serialNumber;
	/**
	 * size and sizeUsed are boxed Longs, so null means not reported, which is different from zero.
	 */
	@NodeAttribute private Long     size;
	@NodeAttribute private Long     sizeUsed;
	@NodeAttribute private String   volumeName;
	@NodeAttribute private String   vServerName;  
	@NodeAttribute private String   comment; 
	@NodeAttribute private String   qosPolicyGroupName;
	@NodeAttribute private String   alignment;
	@NodeAttribute private Integer  blockSize;
	@NodeAttribute private String   state;
	@NodeAttribute private String   node;
	@NodeAttribute private Boolean  mapped;

	/**
	 * Package-private, so only classes in this package can create LUN nodes; the parent type
	 * receives the simple class name "ZapiLun" and the owning cluster.
	 */
	ZapiLun(ZapiCluster parent) {
		super(ZapiLun.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		// These are the same three values that getKey1 combines, so a node that passes this check
		// has every key part set.
		checkDefined(vServerName, "vServerName");
		checkDefined(volumeName, "volumeName");
		checkDefined(path, "path");
	}

	@Override
	public String getKey1() {
		// The argument order is vServerName, volumeName, path, and changing it changes every key
		// that LUNs produce.
		return getKey(this, vServerName, volumeName, path);
	}

	public String getOdataVolumeName() {
		// Joins the same three key parts with colons, so "svm1", "vol1" and "/vol/vol1/lun0" give
		// "svm1:vol1:/vol/vol1/lun0"; String.join writes any null part as the text "null".
		return String.join(":", vServerName, volumeName, path);
	}

	@Override
	public String toString() {
		// Returns the key, so logging a LUN shows its server, volume and path.
		return getKey1();
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Drops the "is" prefix of the field name, so the accessor pair is getSpaceReservationEnabled
	 * and setSpaceReservationEnabled.
	 */
	public Boolean getSpaceReservationEnabled() {
		return isSpaceReservationEnabled;
	}

	public void setSpaceReservationEnabled(Boolean spaceReservationEnabled) {
		isSpaceReservationEnabled = spaceReservationEnabled;
	}

	public String getMultiprotocolType() {
		return multiprotocolType;
	}

	public void setMultiprotocolType(String multiprotocolType) {
		this.multiprotocolType = multiprotocolType;
	}

	public Boolean getOnline() {
		return online;
	}

	public void setOnline(Boolean online) {
		this.online = online;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		// Before overwriting, each key setter passes checkKeyAssign the label, the current value
		// and the new value; the setters for non-key fields assign directly.
		checkKeyAssign("path", this.path, path);
		this.path = path;
	}

	public String getQTree() {
		return qTree;
	}

	public void setQTree(String qTree) {
		this.qTree = qTree;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Long getSizeUsed() {
		return sizeUsed;
	}

	public void setSizeUsed(Long sizeUsed) {
		this.sizeUsed = sizeUsed;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		checkKeyAssign("volumeName", this.volumeName, volumeName);
		this.volumeName = volumeName;
	}

	public String getVServerName() {
		return vServerName;
	}

	public void setVServerName(String vServerName) {
		checkKeyAssign("vServerName", this.vServerName, vServerName);
		this.vServerName = vServerName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getQosPolicyGroupName() {
		return qosPolicyGroupName;
	}

	public void setQosPolicyGroupName(String qosPolicyGroupName) {
		this.qosPolicyGroupName = qosPolicyGroupName;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public Integer getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(Integer blockSize) {
		this.blockSize = blockSize;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public Boolean getMapped() {
		return mapped;
	}

	public void setMapped(Boolean mapped) {
		this.mapped = mapped;
	}
}
