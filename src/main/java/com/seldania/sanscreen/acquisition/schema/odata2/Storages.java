/*
 * Map of Storage nodes under a StorageRoot, keyed by StorageKey.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class Storages extends NodeMap<StorageRoot, Storage.StorageKey, Storage> {

	Storages(StorageRoot parent) {
		super(parent);
	}
}
