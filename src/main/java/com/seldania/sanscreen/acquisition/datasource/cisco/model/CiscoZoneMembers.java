package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of zone members under a VSAN, keyed by Integer index; either member subclass fits.
 */
public class CiscoZoneMembers extends NodeSet1<CiscoZoneMember, CiscoVsan, Integer> {
    public CiscoZoneMembers(CiscoVsan parent) {
        super(parent);
    }
}
