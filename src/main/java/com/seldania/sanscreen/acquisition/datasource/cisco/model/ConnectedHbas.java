package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

/**
 * Set of HBAs attached to one switch, keyed by each HBA's WWN string.
 */
public class ConnectedHbas extends NodeSet1<ConnectedHba, CiscoSwitch, String> {
    public ConnectedHbas(CiscoSwitch parent) {
        super(parent);
    }
}
