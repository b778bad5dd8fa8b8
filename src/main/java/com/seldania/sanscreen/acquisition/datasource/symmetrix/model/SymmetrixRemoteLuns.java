/*
 * Holds the remote LUNs under one SAN port, with each LUN stored under its own key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixRemoteLuns extends NodeMap<SymmetrixSanPort, SymmetrixRemoteLun.SymmetrixRemoteLunKey, SymmetrixRemoteLun> {

    protected SymmetrixRemoteLuns(final SymmetrixSanPort parent) {
        super(parent);
    }

    /**
     * Returns true only when put yields null for this LUN's key; otherwise it reports false.
     */
    @Override
    public boolean add(final SymmetrixRemoteLun remoteLun) {
        // LUNs are keyed by their own key.
        return put(remoteLun.getKey(), remoteLun) == null;
    }
}
