package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Represents a mapping of all the snapshots to an Isilon instance.
 */
public class IsilonSnapshots extends NodeMap<IsilonCluster, IsilonSnapshot.IsilonSnapshotKey, IsilonSnapshot> {

    IsilonSnapshots(IsilonCluster parent) {
        super(parent);
    }

    @Override
    public boolean add(IsilonSnapshot snapshot) {
        // Keyed by the snapshot's key. Returns true only when put reports no previous entry under
        // it.
        return put(snapshot.getKey(), snapshot) == null;
    }
}
