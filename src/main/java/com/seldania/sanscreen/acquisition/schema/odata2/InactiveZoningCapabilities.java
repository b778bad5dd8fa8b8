/*
 * Zoning capabilities under a Fabric, built with false as the superclass flag and requiring a
 * non-empty name, which is checked only after the superclass constructor has run.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import org.apache.commons.lang3.StringUtils;

public class InactiveZoningCapabilities extends ZoningCapabilities {

    InactiveZoningCapabilities(Fabric parent, String name) throws SchemaException {
        super(parent, name, false);
        if (StringUtils.isEmpty(name)) {
            throw new SchemaException(getNodeName() + " Type requires name");
        }
    }
}
