/*
 * Models one LSAN zone of a fabric as an XML node. Each zone is identified by the pair of a fabric
 * id and a zone name, and its members are held in a collection keyed by member WWN. isValid judges
 * the zone from its members' states, and BrocadeFabric.getValidLsanZones uses it as a filter.
 * Marshalling writes the FabricId and Name attributes, then the members under a WWNZoneMembers
 * group.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class BrocadeLSANZone extends XMLNode<BrocadeFabric> {
    private final Key key;
    private final BrocadeLSANZoneMembers members = new BrocadeLSANZoneMembers(this);

    public BrocadeLSANZoneMembers getMembers() {
        return members;
    }

    public String getName() {
        return key.name;
    }

    public int getFabricId() {
        return key.fabricId;
    }


    /**
     * Every member's state must be set first, because switching on a null enum throws
     * NullPointerException. The method returns false at the first INVALID member; otherwise it
     * returns true only if some member is EXIST and some member is IMPORTED, ignoring CONFIGURED
     * and INITIALIZING. For example, EXIST, IMPORTED, CONFIGURED gives true; EXIST, EXIST gives
     * false; no members gives false.
     */
    public boolean isValid() {
        boolean hasExist = false;
        boolean hasImported = false;
        for (BrocadeLSANZoneMember member : members.values()) {
            BrocadeLSANZoneMember.State state = member.getState();
            switch (state) {
                case EXIST:
                    hasExist = true;
                    break;
                case IMPORTED:
                    hasImported = true;
                    break;
                case INVALID:
                    return false;
                default:
                    break;
            }
        }
        return hasExist && hasImported;
    }

    BrocadeLSANZone(BrocadeFabric parent, int fabricId, String name) {
        super(parent, "BrocadeLSANZone");
        key = new Key(fabricId, name);
    }

    /**
     * Returns addOrGetItem's result for a member keyed by this WWN. The new member's state starts
     * null and must be set before isValid is called.
     */
    public BrocadeLSANZoneMember createAndAddLsanZoneMember(WWN wwn) {
        return members.addOrGetItem(new BrocadeLSANZoneMember(this, wwn));
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);
        addAllChildrenUnderNode(writer, "WWNZoneMembers", members.values(), tabs);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "FabricId", getFabricId());
        addAttribute(writer, "Name", getName());
    }

    @Override
    public Key getKey() {
        return key;
    }

    public static class Key implements com.seldania.sanscreen.acquisition.schema.Key<Key> {

        private final String name;
        final private int fabricId;

        public Key(int fabricId, String name) {
            this.name = name;
            this.fabricId = fabricId;
        }

        @Override
        public String toString() {
            // For example, name "zoneA" with fabric id 128 prints "zoneA@128".
            return name + "@" + String.valueOf(fabricId);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key key = (Key) o;

            if (fabricId != key.fabricId) return false;
            return name != null ? name.equals(key.name) : key.name == null;

        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + fabricId;
            return result;
        }

        @Override
        public int compareTo(Key o) {
            // Fabric id is the primary sort key and name breaks ties. For example, id 1 sorts
            // before id 2 whatever the names are.
            int fabricIdDiff = fabricId - o.fabricId;
            return (fabricIdDiff != 0) ? fabricIdDiff : name.compareTo(o.name);
        }

    }
}
