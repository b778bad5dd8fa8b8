/*
 * Map of an access gateway switch's port mappings keyed by port ID, adding nothing to the base
 * NodeMap.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class BrocadePortMappings extends NodeMap<BrocadeAgSwitch, BrocadePortMapping.Key, BrocadePortMapping> {

    public BrocadePortMappings(BrocadeAgSwitch parent) {
        super(parent);
    }
}
