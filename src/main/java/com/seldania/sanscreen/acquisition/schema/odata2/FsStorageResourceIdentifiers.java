/*
 * Holds FsStorageResourceIdentifier nodes of one FsStorageResourceReference in an OrderedNodes
 * collection, not a keyed map.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.OrderedNodes;

public class FsStorageResourceIdentifiers extends OrderedNodes<FsStorageResourceReference, FsStorageResourceIdentifier> {
  public FsStorageResourceIdentifiers(FsStorageResourceReference storageMember) {
    super(storageMember);
  }
}
