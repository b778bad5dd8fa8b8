/*
 * An iSCSI node owned by a Storage parent and built from its node name through the ISCSINode
 * superclass.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class ISCSITargetNode extends ISCSINode<Storage>{
    ISCSITargetNode(Storage storage, String iscsiNodeName) throws SchemaException {
        super(storage, iscsiNodeName);
    }
}
