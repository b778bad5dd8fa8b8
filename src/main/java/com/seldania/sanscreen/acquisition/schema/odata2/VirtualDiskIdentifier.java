/*
 * An identifier node that belongs to a VirtualDisk and carries a name and a value.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

class VirtualDiskIdentifier extends Identifier<VirtualDisk> {

    VirtualDiskIdentifier(VirtualDisk parent, String name, String value) throws SchemaException {
        super(parent, name, value);
    }
}
