/*
 * Typed collection of CiscoInterconnectElement nodes owned by a CiscoVsan, declared with String as
 * its key type.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class CiscoInterconnectElements extends NodeSet1<CiscoInterconnectElement, CiscoVsan, String> {

    public CiscoInterconnectElements(CiscoVsan parent) {
        super(parent);
    }
}
