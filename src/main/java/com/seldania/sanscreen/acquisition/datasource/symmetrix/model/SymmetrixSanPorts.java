package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Container for all San Ports for this Symmetrix.
 *
 */
public class SymmetrixSanPorts extends NodeMap<SymmetrixInstance, SymmetrixSanPort.SymSanPortKey, SymmetrixSanPort> {

    protected SymmetrixSanPorts(final SymmetrixInstance parent) {
        super(parent);
    }

    @Override
    public boolean add(final SymmetrixSanPort sanPort) {
        // Ports are keyed by their own key.
        return put(sanPort.getKey(), sanPort) == null;
    }
}
