/*
 * Models a switch that sits inside a BrocadeVSAN and reports that VSAN as its fabric. It adds a
 * DefaultSwitch flag to the attributes the switch base class writes.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class BrocadeLogicalSwitch extends BrocadeSwitch<BrocadeVSAN> {
    /**
     * Starts false and is written out as the DefaultSwitch attribute during marshalling.
     */
    private boolean defaultSwitch = false;

    public BrocadeLogicalSwitch(BrocadeVSAN parent, WWN wwn) {
        super(parent, BrocadeLogicalSwitch.class.getSimpleName(), wwn);
    }

    public boolean isDefaultSwitch() {
        return defaultSwitch;
    }

    public void setDefaultSwitch(boolean defaultSwitch) {
        this.defaultSwitch = defaultSwitch;
    }

    @Override
    public BrocadeVSAN getFabric() {
        return getParent();
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);
        addAttribute(writer, "DefaultSwitch", isDefaultSwitch());
    }
}
