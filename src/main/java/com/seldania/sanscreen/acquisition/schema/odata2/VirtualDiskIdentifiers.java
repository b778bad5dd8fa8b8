/*
 * An ordered collection of identifier nodes owned by one VirtualDisk.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.OrderedNodes;

class VirtualDiskIdentifiers extends OrderedNodes<VirtualDisk, VirtualDiskIdentifier> {
    VirtualDiskIdentifiers(VirtualDisk parent) {
        super(parent);
    }
}
