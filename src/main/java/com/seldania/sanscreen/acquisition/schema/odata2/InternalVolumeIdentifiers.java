/*
 * Map of one volume's identifiers keyed by Identifier.Key; each InternalVolume creates its own and
 * writes it under InternalVolumeIdentifiers.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class InternalVolumeIdentifiers extends NodeMap<InternalVolume, Identifier.Key, InternalVolumeIdentifier> {

    protected InternalVolumeIdentifiers(InternalVolume parent) {
        super(parent);
    }
}
