/*
 * Immutable bundle of a switch with a key, a VSAN id and an all-ports-disabled flag, matching the
 * values BrocadePerformanceState's constructor takes besides the package and the resolver.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade_snmp;

import com.seldania.sanscreen.acquisition.schema.odata2.Switch;

/**
 * Utilities wrapping the update of vSAN associated to ip addresses for Brocade.
 */

class SwitchUpdate {
    private final String key;
    private final Switch aSwitch;
    private final String vsanId;
    private final boolean allPortsDisabled;

    public SwitchUpdate(String key, Switch aSwitch, String vsanId, boolean allPortsDisabled) {
        super();
        this.key = key;
        this.aSwitch = aSwitch;
        this.vsanId = vsanId;
        this.allPortsDisabled = allPortsDisabled;
    }

    public String getKey() {
        return key;
    }

    public Switch getSwitch() {
        return aSwitch;
    }

    public String getVsanId() {
        return vsanId;
    }

    public boolean isAllPortsDisabled() {
        return allPortsDisabled;
    }
}
