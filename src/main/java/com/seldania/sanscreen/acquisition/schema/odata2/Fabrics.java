/*
 * Holds the fabrics of a root, keyed by FabricKey. find builds the key straight from the given WWN
 * without upper-casing it.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class Fabrics extends NodeMap<FabricRoot, Fabric.FabricKey, Fabric> {

	Fabrics(FabricRoot parent) {
		super(parent);
	}

	@SuppressWarnings("unchecked")
	public <F extends Fabric> F find(String fabricWWN) {
		final Fabric.FabricKey fabricKey = new Fabric.FabricKey(fabricWWN);
		return (F) get(fabricKey);
	}

}
