/*
 * Typed set of CiscoIvrZone nodes under a CiscoIvrZoneSet, keyed by zone index.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public final class CiscoIvrZones extends NodeSet1<CiscoIvrZone, CiscoIvrZoneSet, Integer> {

    protected CiscoIvrZones(CiscoIvrZoneSet parent) {
        super(parent);
    }
}
