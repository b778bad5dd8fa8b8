/*
 * Models one zone alias in a VSAN as a node with an Integer index, a name and its own set of
 * members. createZoneMember builds alias members that carry this alias's index as their second
 * key. checkIntegrity requires an index from 1 to 2048 and rejects any member in the set that is
 * not a CiscoZoneMemberAlias.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;

public class CiscoZoneAlias extends BaseModelChild<CiscoVsan> implements Keyable1<Integer> {
    @NodeAttribute
    private Integer index = null;
    @NodeAttribute
    private String name;
    @NodeChild
    private final CiscoZoneMembers zoneMembers;

    CiscoZoneAlias(CiscoVsan parent) {
        super(CiscoZoneAlias.class.getSimpleName(), parent);
        // The member set is given the VSAN as its parent, not this alias, just as createZoneMember
        // gives new members getParent().
        zoneMembers = new CiscoZoneMembers(parent);
    }

    /**
     * Takes a primitive int, so once set the index cannot be put back to null.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public Integer getIndex() {
        return this.index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public CiscoZoneMemberAlias createZoneMember(int zoneMemberIndex) {
        final CiscoZoneMemberAlias zoneMember = new CiscoZoneMemberAlias(getParent());
        zoneMember.setIndex(zoneMemberIndex);
        // setIndex must be called first: a null getIndex() is unboxed to int here and throws
        // NullPointerException.
        zoneMember.setZoneAliasIndex(getIndex());
        return zoneMember;
    }

    public CiscoZoneMembers getZoneMembers() {
        return zoneMembers;
    }

    @Override
    public Integer getKey1() {
        return index;
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        if (index == null) {
            throw new IntegrityException("Undefined zone alias index");
        }
        // Bounds are inclusive, so 1 and 2048 pass while 0 and 2049 are rejected.
        if (index < 1 || index > 2048) {
            throw new IntegrityException("Invalid zone alias index: " + index);
        }
        // Rejects a CiscoZoneMemberZone, or any other subclass, found in an alias's member list.
        for (final CiscoZoneMember zoneMember : getZoneMembers()) {
            if (!(zoneMember instanceof CiscoZoneMemberAlias)) {
                throw new IntegrityException("Alias member of type " + zoneMember.getClass().getName() + " should not be in the zone alias member list!");
            }
        }
    }
}
