/*
 * Typed set of CiscoInterconnectPort nodes under a CiscoInterconnectElement, keyed by the String
 * each port returns from getKey1.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class CiscoInterconnectPorts extends NodeSet1<CiscoInterconnectPort, CiscoInterconnectElement, String> {

    public CiscoInterconnectPorts(CiscoInterconnectElement parent) {
        super(parent);
    }
}
