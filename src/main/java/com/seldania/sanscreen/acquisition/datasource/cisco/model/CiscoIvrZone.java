/*
 * Models one IVR zone inside a zone set: an index that serves as its key, a name, a generated flag
 * and its members. Non-generated zones and members use indexes 1 to 2048, while generated ones
 * take indexes above 2048, and checkIntegrity enforces that split. Members are added either with a
 * caller-given index or, only for generated zones, with an index past the largest existing one and
 * at least 2049.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;

public class CiscoIvrZone extends BaseModelChild<CiscoIvrZoneSet>implements Keyable1<Integer> {

    /**
     * Boxed so that an unset index stays null, which checkIntegrity rejects.
     */
    @NodeAttribute
    private Integer index = null;
    @NodeAttribute
    private String name = null;
    @NodeAttribute
    private boolean generated = false;

    @NodeChild
    private final CiscoIvrZoneMembers ivrZoneMembers = new CiscoIvrZoneMembers(this);

    CiscoIvrZone(CiscoIvrZoneSet parent) {
        super(CiscoIvrZone.class.getSimpleName(), parent);
    }

    void setIndex(int index) {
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

    public boolean isGenerated() {
        return generated;
    }

    void setGenerated(boolean generated) {
        this.generated = generated;
    }

    /**
     * The member is not marked generated, so checkIntegrity will demand an index from 1 to 2048.
     */
    public CiscoIvrZoneMember createIvrZoneMember(int index) {
        CiscoIvrZoneMember ivrZoneMember = new CiscoIvrZoneMember(this);
        ivrZoneMember.setIndex(index);
        return ivrZoneMember;
    }

    /**
     * Create IVR zone member where the index is automatically computed based on the maximum index of all zone members
     * belonging to this zone.
     * <p>
     * The index will always be >2048 thus marking it as "generated".
     */
    public CiscoIvrZoneMember createIvrZoneMember() {
        // A generated member may only be created inside a generated zone.
        if (!isGenerated()) {
            throw new IllegalArgumentException("Parent IVR zone must also be generated");
        }
        CiscoIvrZoneMember ivrZoneMember = new CiscoIvrZoneMember(this);
        ivrZoneMember.setGenerated(true);
        int maxIndex = 0;

        // Calculate maximum index among the existing zone members
        for (CiscoIvrZoneMember zoneMember : ivrZoneMembers) {
            maxIndex = Math.max(maxIndex, zoneMember.getIndex());
        }
        // Example: members with indexes 5 and 40 give max 40, and max(2049, 41) yields 2049;
        // members 2049 and 2050 yield 2051; no members at all yields 2049.
        ivrZoneMember.setIndex(Math.max(2049, maxIndex + 1));
        return ivrZoneMember;
    }

    public CiscoIvrZoneMembers getIvrZoneMembers() {
        return ivrZoneMembers;
    }

    @Override
    public Integer getKey1() {
        return index;
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        if (index == null) {
            throw new IntegrityException("Undefined IVR zone index");
        }

        // For instance, a non-generated zone with index 0 or 2049 fails, and a generated zone with
        // index 2048 fails while 2049 passes.
        if (!generated && (index < 1 || index > 2048)) {
            throw new IntegrityException("Invalid IVR zone index: " + index);
        }
        if (generated && index <= 2048) {
            throw new IntegrityException("Invalid generated IVR zone index: " + index);
        }

    }
}
