package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Collection of datastore-to-NAS-share links under VirtualizationRoot, keyed by
 * DataStoreToNasShareKey; it only binds NodeMap's type parameters.
 */
public class DataStoreToNasShares extends NodeMap<VirtualizationRoot, DataStoreToNasShare.DataStoreToNasShareKey, DataStoreToNasShare> {

  DataStoreToNasShares(final VirtualizationRoot virtualizationRoot) {
    super(virtualizationRoot);
  }

}
