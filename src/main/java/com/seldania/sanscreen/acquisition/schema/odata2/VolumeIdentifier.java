/*
 * Name/value identifier owned by a Volume; package-private construction, e.g. via
 * createVolumeIdentifier.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class VolumeIdentifier extends Identifier<Volume> {

    VolumeIdentifier(Volume parent, String name, String value) throws SchemaException {
        super(parent, name, value);
    }
}
