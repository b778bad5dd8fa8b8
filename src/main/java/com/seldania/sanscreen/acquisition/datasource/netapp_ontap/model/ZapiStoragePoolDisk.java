/*
 * Models one disk of a storage pool, as a child node of a ZapiCluster. Its attributes are set
 * through the setters. checkIntegrity requires the pool and disk names, which together make up the
 * String key that getKey1 returns and toString reuses.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.XmlChildNode;

/**
 * A disk of a storage pool, keyed by pool and disk.
 */
public class ZapiStoragePoolDisk extends XmlChildNode<ZapiCluster> implements ZapiXmlNode {

	@NodeAttribute private String storagePool;

	@NodeAttribute private String disk;

	/**
	 * A boxed Long, so it stays null until setDiskUsableSize is called.
	 */
	@NodeAttribute private Long diskUsableSize;

	ZapiStoragePoolDisk(ZapiCluster parent) {
		super(ZapiStoragePoolDisk.class.getSimpleName(), parent);
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		checkDefined(storagePool, "storagePool");
		checkDefined(disk, "disk");
	}

	@Override
	public String getKey1() {
		// The pool comes first in the key and the disk second.
		return getKey(this, storagePool, disk);
	}

	@Override
	public String toString() {
		return getKey1();
	}

	public String getStoragePool() {
		return storagePool;
	}

	public void setStoragePool(String storagePool) {
		this.storagePool = storagePool;
	}

	public void setDisk(String disk) {
		this.disk = disk;
	}

	public void setDiskUsableSize(Long diskUsableSize) {
		this.diskUsableSize = diskUsableSize;
	}
}
