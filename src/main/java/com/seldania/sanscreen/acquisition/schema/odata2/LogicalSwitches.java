/*
 * Holds LogicalSwitch nodes keyed by Switch.Key, owned by a VSAN node.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class LogicalSwitches extends NodeMap<VSAN, Switch.Key, LogicalSwitch> {

    LogicalSwitches(VSAN vsan) {
        super(vsan);
    }

}
