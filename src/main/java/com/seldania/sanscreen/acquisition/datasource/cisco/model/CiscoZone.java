/*
 * Models one zone inside a VSAN, keyed by an index that must lie between 1 and 8192, with a name,
 * an active flag and collections of zone aliases and members. createZoneMember builds a member
 * entry that records this zone's index. checkIntegrity checks the index range and requires every
 * member in the member collection to be a CiscoZoneMemberZone.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;
import com.seldania.sanscreen.acquisition.schema2.collect.NkeyUtils;

/**
 * Part of the Cisco data model.
 */
public class CiscoZone extends BaseModelChild<CiscoVsan> implements Keyable1<Integer> {

    private static final long serialVersionUID = 1L;
    @NodeAttribute
    private Integer index = null;
    @NodeAttribute
    private String name;
    /**
     * Unlike index and name, it carries no NodeAttribute annotation.
     */
    private boolean active = false;

    @NodeChild
    private final CiscoZoneAliases zoneAliases;
    @NodeChild
    private final CiscoZoneMembers zoneMembers;

    /**
     * Both collections take the VSAN, not this zone, as their parent.
     */
    CiscoZone(CiscoVsan parent) {
        super(CiscoZone.class.getSimpleName(), parent);
        this.zoneAliases = new CiscoZoneAliases(parent);
        this.zoneMembers = new CiscoZoneMembers(parent);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public CiscoZoneAliases getZoneAliases() {
        return zoneAliases;
    }

    public CiscoZoneMembers getZoneMembers() {
        return zoneMembers;
    }

    /**
     * The member is bound to the VSAN and stores this zone's current index by value, so a later
     * change to this zone's index does not reach it.
     */
    public CiscoZoneMemberZone createZoneMember(int zoneMemberIndex) {
        CiscoZoneMemberZone zoneMember = new CiscoZoneMemberZone(getParent());
        zoneMember.setIndex(zoneMemberIndex);
        zoneMember.setZoneIndex(getIndex());
        return zoneMember;
    }

    @Override
    public Integer getKey1() {
        return index;
    }

    @Override
    public String toString() {
        return NkeyUtils.toString(this);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        if (index == null) {
            throw new IntegrityException("Undefined zone index");
        }
        // For example, 8192 passes and 8193 fails, as do 0 and negative values.
        if ((index.intValue() < 1) || (index.intValue() > 8192)) {
            throw new IntegrityException("Invalid zone index: " + this.index);
        }

        // Any member that is not a CiscoZoneMemberZone fails the check; an empty member list
        // passes.
        for (CiscoZoneMember zoneMember : getZoneMembers()) {
            if (!(zoneMember instanceof CiscoZoneMemberZone)) {
                throw new IntegrityException("Alias member of type "
                    + zoneMember.getClass().getName()
                    + " should not be in the zone member list!");
            }
        }
    }
}
