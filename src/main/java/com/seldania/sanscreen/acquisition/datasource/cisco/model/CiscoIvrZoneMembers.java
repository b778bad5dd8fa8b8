/*
 * Typed set of CiscoIvrZoneMember nodes under a CiscoIvrZone, keyed by each member's Integer
 * index.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public final class CiscoIvrZoneMembers extends NodeSet1<CiscoIvrZoneMember, CiscoIvrZone, Integer> {

    protected CiscoIvrZoneMembers(CiscoIvrZone parent) {
        super(parent);
    }

}
