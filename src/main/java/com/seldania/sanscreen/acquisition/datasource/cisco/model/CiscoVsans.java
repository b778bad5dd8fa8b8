package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * The set of VSANs.
 * <p>
 * Part of the Cisco data model.
 */
public class CiscoVsans extends NodeSet1<CiscoVsan, CiscoSwitch, Integer> {

    /**
     * VSANs of one switch, keyed by their Integer VSAN index.
     */
    public CiscoVsans(CiscoSwitch parent) {
        super(parent);
    }
}
