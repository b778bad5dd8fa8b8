/*
 * An iSCSI node owned by a Host; all validation and key building are inherited from ISCSINode.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

public class ISCSIInitiatorNode extends ISCSINode<Host> {

    ISCSIInitiatorNode(Host parent, String iscsiNodeName) throws SchemaException {
        super(parent, iscsiNodeName);
    }
}
