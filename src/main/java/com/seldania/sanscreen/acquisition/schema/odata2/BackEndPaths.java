/*
 * Keyed collection of BackEndPath nodes for one BackEndLun parent, built on NodeMap.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class BackEndPaths extends NodeMap<BackEndLun, BackEndPath.BackEndPathKey, BackEndPath> {
    BackEndPaths(BackEndLun parent) {
        super(parent);
    }
}
