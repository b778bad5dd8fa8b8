package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of zone aliases belonging to one VSAN, keyed by each alias's Integer index.
 */
public class CiscoZoneAliases extends NodeSet1<CiscoZoneAlias, CiscoVsan, Integer> {
    public CiscoZoneAliases(CiscoVsan parent) {
        super(parent);
    }
}
