/*
 * Zone member that belongs to a zone, keyed by its own index and by the index of its parent zone.
 * Unlike the alias member, it has a public constructor, and checkIntegrity adds a positive zone
 * index to the base checks.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable2;
import com.seldania.sanscreen.acquisition.schema2.collect.NkeyUtils;

public class CiscoZoneMemberZone extends CiscoZoneMember implements Keyable2<Integer, Integer> {
    /**
     * Zero means not set, and checkIntegrity rejects it.
     */
    @NodeAttribute
    private int zoneIndex = 0;

    public CiscoZoneMemberZone(CiscoVsan parent) {
        super(CiscoZoneMemberZone.class.getSimpleName(), parent);
    }

    public int getZoneIndex() {
        return zoneIndex;
    }

    /**
     * Stores the zone's index, not a reference to the zone.
     */
    public void setZoneIndex(int zone) {
        this.zoneIndex = zone;
    }

    @Override
    public Integer getKey2() {
        return zoneIndex;
    }

    @Override
    public String toString() {
        return NkeyUtils.toString(this);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        super.checkIntegrity();
        // The base checks run first, so a bad member index is reported before a bad zone index.
        if (zoneIndex <= 0) {
            throw new IntegrityException("Invalid parent zone index: " + zoneIndex);
        }
    }
}
