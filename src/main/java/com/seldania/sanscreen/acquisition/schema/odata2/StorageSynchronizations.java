/*
 * Map of synchronization nodes under one Storage, using the raw Key type and typed by the concrete
 * synchronization subclass it holds.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class StorageSynchronizations<S extends StorageSynchronization> extends NodeMap<Storage, Key, S> {

	StorageSynchronizations(Storage parent) {
		super(parent);
	}

}
