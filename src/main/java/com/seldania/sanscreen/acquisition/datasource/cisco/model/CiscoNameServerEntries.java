/*
 * Typed set of CiscoNameServerEntry nodes under a CiscoVsan, keyed by the Fcid each entry returns
 * as its port identifier.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class CiscoNameServerEntries extends NodeSet1<CiscoNameServerEntry, CiscoVsan, Fcid> {

    public CiscoNameServerEntries(CiscoVsan parent) {
        super(parent);
    }
}
