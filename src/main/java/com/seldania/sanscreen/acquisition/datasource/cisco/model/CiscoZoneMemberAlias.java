/*
 * Zone member that belongs to a zone alias, keyed by its own index and by the owning alias's
 * index. Its constructor is package-private, and CiscoZoneAlias.createZoneMember is one place that
 * builds it.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable2;

public class CiscoZoneMemberAlias extends CiscoZoneMember implements Keyable2<Integer, Integer> {
    @NodeAttribute
    private int zoneAliasIndex = 0;

    CiscoZoneMemberAlias(CiscoVsan parent) {
        super(CiscoZoneMemberAlias.class.getSimpleName(), parent);
    }

    public int getZoneAliasIndex() {
        return zoneAliasIndex;
    }

    public void setZoneAliasIndex(int zoneAliasIndex) {
        this.zoneAliasIndex = zoneAliasIndex;
    }

    @Override
    public Integer getKey2() {
        return zoneAliasIndex;
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        super.checkIntegrity();
        // The base index checks run first; this step only requires the alias index to be positive,
        // without the 2048 upper bound.
        if (zoneAliasIndex <= 0) {
            throw new IntegrityException("Invalid parent zone alias index: " + zoneAliasIndex);
        }
    }
}
