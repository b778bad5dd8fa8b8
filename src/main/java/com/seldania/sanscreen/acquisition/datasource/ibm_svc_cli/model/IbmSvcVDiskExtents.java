/*
 * Per-cluster map of extent nodes keyed by cluster, disk id and id; add is true only when put
 * returns no earlier entry.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcVDiskExtents extends NodeMap<IbmSvcCluster, IbmSvcVDiskExtent.Key, IbmSvcVDiskExtent> {

  IbmSvcVDiskExtents(IbmSvcCluster parent) {
    super(parent);
  }

  @Override
  public boolean add(IbmSvcVDiskExtent ibmSvcVDiskExtent) {
    return put(ibmSvcVDiskExtent.getKey(), ibmSvcVDiskExtent) == null;
  }

}
