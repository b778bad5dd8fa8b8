/*
 * Per-cluster map of disk access nodes keyed by cluster and disk id; add is true only when put
 * returns no earlier entry.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcVDiskAccesses extends NodeMap<IbmSvcCluster, IbmSvcVDiskAccess.Key, IbmSvcVDiskAccess> {
  IbmSvcVDiskAccesses(IbmSvcCluster parent) {
    super(parent);
  }

  @Override
  public boolean add(IbmSvcVDiskAccess ibmSvcVDiskAccess) {
    return put(ibmSvcVDiskAccess.getKey(), ibmSvcVDiskAccess) == null;
  }
}
