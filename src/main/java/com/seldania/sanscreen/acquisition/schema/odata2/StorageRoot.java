/*
 * Defines the root of a storage-side OData2 document. It exposes the storages, device-group and
 * iSCSI-node collections, and factory methods that build child objects bound to the root. It also
 * carries a flag for whether the DR package is installed.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

public interface StorageRoot extends OData2Root {

	// DeviceGroups
	public abstract DeviceGroups getDeviceGroups();

	// Storages
	public abstract Storages getStorages();

	/**
	 * Declares DataSourceErrorException so that callers expecting one storage can fail when there
	 * are none or several.
	 */
	public abstract Storage getSingleStorage() throws DataSourceErrorException;

	// Storage
	public abstract Storage createStorage(String ip) throws SchemaException;

	// StorageHostAliases
	public abstract WWNAlias createStorageHostAlias(String alias, String wwn) throws SchemaException;

	// DeviceGroup
	public abstract DeviceGroup createDeviceGroup(String name, String assetKey) throws SchemaException;

	public abstract boolean isDrPackageInstalled();

	public abstract void setDrPackageInstalled(boolean drPackageInstalled);

	public ISCSINodes getNodes();

	public ISCSIUnKnownNode createISCSIInitiatorNode(String iscsiNodeName) throws SchemaException;

}
