/*
 * Keyed collection of a cluster's FlashCopy mappings. add returns true only when put reports no
 * earlier mapping under that Key.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcFlashCopies extends NodeMap<IbmSvcCluster, IbmSvcFlashCopy.Key, IbmSvcFlashCopy> {
  IbmSvcFlashCopies(IbmSvcCluster parent) {
    super(parent);
  }


  @Override
  public boolean add(IbmSvcFlashCopy ibmSvcFlashCopy) {
    return put(ibmSvcFlashCopy.getKey(), ibmSvcFlashCopy) == null;
  }
}
