/*
 * NodeMap owned by a Storage that holds ISCSIAuthentication nodes, keyed by initiator and target
 * ISCSIAuthentication.Key.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class ISCSIAuthenticationInfo extends NodeMap<Storage, ISCSIAuthentication.Key, ISCSIAuthentication> {

    ISCSIAuthenticationInfo(Storage parent) {
        super(parent);
    }

}
