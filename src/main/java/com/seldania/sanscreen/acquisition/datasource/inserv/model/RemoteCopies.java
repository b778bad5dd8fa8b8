/*
 * Collects the remote copy relationships of one 3PAR instance in a NodeMap keyed by RemoteCopyKey.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class RemoteCopies extends NodeMap<InServ3PARInstance,RemoteCopy.RemoteCopyKey,RemoteCopy> {
    
    RemoteCopies(InServ3PARInstance parent) {
        super(parent);
    }
}
