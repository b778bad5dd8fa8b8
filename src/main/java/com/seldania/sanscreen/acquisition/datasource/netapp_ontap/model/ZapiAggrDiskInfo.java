/*
 * Holds one disk entry under a ZapiRaidGroup, keyed by the disk value alone, which checkIntegrity
 * requires. position and usableSize are optional attributes.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

public class ZapiAggrDiskInfo extends XmlChildNode<ZapiRaidGroup> implements ZapiXmlNode {

	@NodeAttribute private String disk;

	@NodeAttribute private String position;

	/**
	 * usableSize is a Long, so it stays null when the attribute is absent.
	 */
	@NodeAttribute private Long usableSize;

	ZapiAggrDiskInfo(ZapiRaidGroup parent) {
		super(ZapiAggrDiskInfo.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(disk, "disk");
	}

	@Override
	public String getKey1() {
		// Only disk is in the key, so two entries that name the same disk under one raid group
		// share a key.
		return getKey(this, disk);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getDisk() {
		return disk;
	}

	public void setDisk(String setDisk) {
		this.disk = setDisk;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public Long getUsableSize() {
		return usableSize;
	}

	public void setUsableSize(Long usableSize) {
		this.usableSize = usableSize;
	}
}
