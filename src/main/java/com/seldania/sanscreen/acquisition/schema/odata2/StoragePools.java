/*
 * Map of StoragePool nodes under one Storage, keyed by StoragePoolKey; only this package can
 * construct it.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class StoragePools extends NodeMap<Storage, StoragePool.StoragePoolKey, StoragePool> {
	StoragePools(Storage parent) {
		super(parent);
	}
}
