package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;

/**
 * An IVR zone set under the IVR settings, holding zones keyed by index. It adds no integrity rules
 * of its own.
 */
public class CiscoIvrZoneSet extends BaseModelChild<CiscoIvrSettings> {

    @NodeAttribute
    private String name;

    @NodeChild
    private final CiscoIvrZones ivrZones = new CiscoIvrZones(this);

    CiscoIvrZoneSet(CiscoIvrSettings parent) {
        super(CiscoIvrZoneSet.class.getSimpleName(), parent);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public CiscoIvrZones getIvrZones() {
        return ivrZones;
    }

    public CiscoIvrZone createIvrZone(int index) {
        CiscoIvrZone ivrZone = new CiscoIvrZone(this);
        ivrZone.setIndex(index);

        return ivrZone;
    }

    /**
     * Create IVR zone where the index is automatically computed based on the maximum index between IVR zones belonging
     * to the same IVR zone set.
     * <p>
     * The index will always be >2048 thus marking it as "generated".
     */
    public CiscoIvrZone createIvrZone() {
        CiscoIvrZone ivrZone = new CiscoIvrZone(this);
        ivrZone.setGenerated(true);
        int maxIndex = 0;

        // Calculate maximum index among the existing zones
        for (CiscoIvrZone zone : ivrZones) {
            // A zone whose index is still null throws NullPointerException here when unboxed.
            maxIndex = Math.max(maxIndex, zone.getIndex());
        }
        // Example: zones 10 and 2049 give 2050. No zones, or only zones up to 2048, give 2049.
        ivrZone.setIndex(Math.max(2049, maxIndex + 1));

        return ivrZone;
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
    }
}
