/*
 * Map of StoragePort nodes under one Controller, keyed by Port.Key; only this package can
 * construct it.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class StoragePorts extends NodeMap<Controller, Port.Key, StoragePort> {
	StoragePorts(Controller parent) {
		super(parent);
	}
}
