/*
 * Collection node mapping each VLUNKey to its VLUN under one storage instance.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class VLUNs extends NodeMap<InServ3PARInstance, VLUN.VLUNKey, VLUN> {
    protected VLUNs(final InServ3PARInstance parent) {
        super(parent);
    }
}
