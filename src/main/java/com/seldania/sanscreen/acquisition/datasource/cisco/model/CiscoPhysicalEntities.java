/*
 * Typed set of CiscoPhysicalEntity nodes owned by a CiscoSwitch, with Integer keys.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class CiscoPhysicalEntities extends NodeSet1<CiscoPhysicalEntity, CiscoSwitch, Integer> {

    public CiscoPhysicalEntities(CiscoSwitch parent) {
        super(parent);
    }
}
