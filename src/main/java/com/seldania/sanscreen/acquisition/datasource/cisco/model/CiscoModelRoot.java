/*
 * Root of a Cisco switch model, holding at most one switch, whose IP address serves as the root's
 * key string.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.schema2.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;

public class CiscoModelRoot extends BaseModelRoot {

    private static final long serialVersionUID = -5928737969766553293L;

    @NodeChild
    private CiscoSwitch ciscoSwitch = null;

    /**
     * Needs a switch set first; with none the call throws NullPointerException.
     */
    @Override
    public String getKeyString() {
        return ciscoSwitch.getIpAddress();
    }

    public CiscoSwitch getSwitch() {
        return ciscoSwitch;
    }

    public void setSwitch(CiscoSwitch ciscoSwitch) {
        this.ciscoSwitch = ciscoSwitch;
    }

    /**
     * The new switch gets this root as parent and only its WWN set.
     */
    public final CiscoSwitch createSwitch(String wwn) {
        CiscoSwitch ciscoSwitch = new CiscoSwitch(this);
        ciscoSwitch.setWwn(wwn);
        return ciscoSwitch;
    }
}
