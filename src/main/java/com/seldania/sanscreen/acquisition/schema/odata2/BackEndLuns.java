/*
 * Keyed collection of BackEndLun nodes belonging to one Storage parent, built on NodeMap.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class BackEndLuns extends NodeMap<Storage, BackEndLun.BackEndLunKey, BackEndLun> {
    BackEndLuns(Storage parent) {
        super(parent);
    }
}
