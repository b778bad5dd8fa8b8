/*
 * Fabric zoning-capabilities node whose superclass constructor always receives true.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

public class ActiveZoningCapabilities extends ZoningCapabilities {
    ActiveZoningCapabilities(Fabric parent, String name) {
        super(parent, name, true);
    }
}
