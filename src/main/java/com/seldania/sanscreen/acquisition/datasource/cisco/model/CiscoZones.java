package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of zones belonging to one VSAN, keyed by an Integer.
 */
public class CiscoZones extends NodeSet1<CiscoZone, CiscoVsan, Integer> {
    public CiscoZones(CiscoVsan parent) {
        super(parent);
    }
}
