package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Represents a mapping of all the zones within an Isilon instance.
 */
public class IsilonZones extends NodeMap<IsilonCluster, IsilonZone.IsilonZoneKey, IsilonZone> {
    IsilonZones(IsilonCluster parent) {
        super(parent);
    }

    @Override
    public boolean add(IsilonZone zone) {
        // Keyed by the zone's key. Returns false when put reports an earlier zone under that key.
        return put(zone.getKey(), zone) == null;
    }
}
