/*
 * One named identifier value attached to an internal volume; the constructor is package-private,
 * so code outside the package creates it through InternalVolume.createIdentifier.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class InternalVolumeIdentifier extends Identifier<InternalVolume> {

    public static final String STORAGE_SYNCHRONIZATION_NAME = "storage_sync";

    InternalVolumeIdentifier(InternalVolume parent, String name, String value) throws SchemaException {
        super(parent, name, value);
    }
}
