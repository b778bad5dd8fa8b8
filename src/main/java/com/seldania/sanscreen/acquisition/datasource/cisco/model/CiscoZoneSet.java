/*
 * Abstract named zone set in a VSAN that owns a set of zones, with each subclass deciding through
 * isActive whether it is the active set. checkIntegrity only requires a non-empty name.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.NodeChild;

import org.apache.commons.lang3.StringUtils;

abstract public class CiscoZoneSet extends BaseModelChild<CiscoVsan> {

    private static final long serialVersionUID = 1L;
    @NodeAttribute
    private String name = null;
    @NodeChild
    private final CiscoZones zones;

    CiscoZoneSet(String name, CiscoVsan parent) {
        super(name, parent);
        this.zones = new CiscoZones(parent);
    }

    abstract public boolean isActive();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public CiscoZones getZones() {
        return zones;
    }

    @Override
    public String toString() {
        // Returns null until setName has been called.
        return name;
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        // isEmpty rejects null and "", but a name of only spaces passes.
        if (StringUtils.isEmpty(name)) {
            throw new IntegrityException("Undefined zone set name");
        }
    }
}
