/*
 * Models one RAID group as a child of a ZapiPlex. It owns a keyed set of disk info children, which
 * are made with newAggrDiskInfo. name is both the required field and the whole key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * A RAID group of a plex, keyed by its name, with the disks it holds.
 */
public class ZapiRaidGroup extends XmlChildNode<ZapiPlex> implements ZapiXmlNode {

	@NodeAttribute private String name;

	@NodeChild private final ZapiAggrDiskInfos diskInfos = new ZapiAggrDiskInfos(this);

	ZapiRaidGroup(ZapiPlex parent) {
		super(ZapiRaidGroup.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(name, "name");
	}

	@Override
	public String getKey1() {
		return getKey(this, name);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Unlike the plain setters elsewhere, this one passes the old and new name to
		// checkKeyAssign before assigning. Because name is the entire key, the check sees the name
		// before it changes.
		checkKeyAssign("name", this.name, name);
		this.name = name;
	}

	public ZapiAggrDiskInfo newAggrDiskInfo() {
		return new ZapiAggrDiskInfo(this);
	}

	public ZapiAggrDiskInfos getDiskInfos() {
		return diskInfos;
	}
}
