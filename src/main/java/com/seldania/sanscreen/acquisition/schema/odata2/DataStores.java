package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

/**
 * Collection of DataStore nodes under VirtualizationRoot keyed by DataStoreKey, adding nothing
 * beyond NodeMap.
 */
public class DataStores extends NodeMap<VirtualizationRoot, DataStore.DataStoreKey, DataStore> {

  DataStores(VirtualizationRoot parent) {
    super(parent);
  }

}
