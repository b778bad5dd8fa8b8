/*
 * Holds a switch's IVR settings: an optional active IVR zone set and a list of chassis WWNs, each
 * of which must be a valid WWN or empty.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;

import java.util.ArrayList;
import java.util.List;

public class CiscoIvrSettings extends BaseModelChild<CiscoSwitch> {

    /**
     * Stays null until setActiveIvrZoneSet is called.
     */
    @NodeChild
    private CiscoIvrZoneSet activeIvrZoneSet = null;

    @NodeChild(elementName = "Switch", attributeName = "wwn")
    private final List<String> chassisWwnList = new ArrayList<>();

    CiscoIvrSettings(CiscoSwitch parent) {
        super(CiscoIvrSettings.class.getSimpleName(), parent);
    }

    /**
     * Returns the live list itself rather than a copy, so callers fill it by adding to the result.
     */
    public List<String> getSwitchWwnList() {
        return chassisWwnList;
    }

    /**
     * Only names the new zone set; making it the active one is done through setActiveIvrZoneSet.
     */
    public CiscoIvrZoneSet createIvrZoneSet(String name) {
        CiscoIvrZoneSet ivrZoneSet = new CiscoIvrZoneSet(this);
        ivrZoneSet.setName(name);
        return ivrZoneSet;
    }

    public CiscoIvrZoneSet getActiveIvrZoneSet() {
        return activeIvrZoneSet;
    }

    public void setActiveIvrZoneSet(CiscoIvrZoneSet activeIvrZoneSet) {
        this.activeIvrZoneSet = activeIvrZoneSet;
    }

    /**
     * Stops at the first entry that is neither a valid WWN nor empty; the active zone set is not
     * examined here.
     */
    @Override
    public void checkIntegrity() throws IntegrityException {
        for (String wwn : chassisWwnList) {
            if (!WwnUtil.isValidWWNOrEmpty(wwn)) {
                throw new IntegrityException("Invalid chassis WWN: " + wwn);
            }
        }
    }
}
