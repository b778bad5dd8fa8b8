/*
 * Node map of one volume's identifiers, keyed by Identifier.Key, serialized under
 * VolumeIdentifiers.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class VolumeIdentifiers extends NodeMap<Volume, Identifier.Key, VolumeIdentifier> {
    protected VolumeIdentifiers(Volume parent) {
        super(parent);
    }
}
