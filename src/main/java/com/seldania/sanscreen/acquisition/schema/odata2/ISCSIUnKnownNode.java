/*
 * An iSCSI node whose parent is the StorageRoot rather than a single Storage, built from the node
 * name alone.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class ISCSIUnKnownNode extends ISCSINode<StorageRoot>{
    ISCSIUnKnownNode(StorageRoot storage, String iscsiNodeName) throws SchemaException {
        super(storage, iscsiNodeName);
    }
}
