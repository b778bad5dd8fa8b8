/*
 * Models an access-gateway-mode switch that sits under an instance rather than a fabric. It
 * carries its own port mappings, keyed by port index, and marshals them in a PortMappings group
 * after the inherited children.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class BrocadeAgSwitch extends BrocadeSwitch<BrocadeInstance> {
    private final BrocadePortMappings portMappings;

    public BrocadeAgSwitch(BrocadeInstance parent, WWN wwn) {
        super(parent, BrocadeAgSwitch.class.getSimpleName(), wwn);
        this.portMappings = new BrocadePortMappings(this);

    }

    @Override
    public BrocadeFabric getFabric() {
        // No fabric owns this switch, so callers must handle null here.
        return null;
    }

    public BrocadePortMappings getPortMappings() {
        return portMappings;
    }

    /**
     * True only when the port has an index and the mapping stored for that index lists at least
     * one entry. A null index, no stored mapping or an empty mapping list all give false.
     */
    public boolean hasPortMapping(BrocadePort port) {
        Integer index = port.getIndex();
        if (index != null) {
            BrocadePortMapping portMapping = portMappings.get(new BrocadePortMapping.Key(index));
            return portMapping != null && !portMapping.getMappings().isEmpty();
        }
        return false;
    }

    /**
     * Only constructs the mapping with this switch as parent; nothing in this method puts it into
     * portMappings.
     */
    public BrocadePortMapping createPortMapping(Integer portId) {
        return new BrocadePortMapping(this, portId);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        super.marshallChildren(writer, tabs);
        addAllChildrenUnderNode(writer, "PortMappings", portMappings, tabs);
    }


}
