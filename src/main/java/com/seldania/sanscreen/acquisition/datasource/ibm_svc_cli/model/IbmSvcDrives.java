/*
 * Keyed collection of a cluster's drives. add stores each drive under its Key and returns true
 * only when put reports no earlier entry for it.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcDrives extends NodeMap<IbmSvcCluster, IbmSvcDrive.Key, IbmSvcDrive> {
  IbmSvcDrives(IbmSvcCluster parentIbmSvcCluster) {
    super(parentIbmSvcCluster);
  }


  @Override
  public boolean add(IbmSvcDrive ibmSvcDrive) {
    return put(ibmSvcDrive.getKey(), ibmSvcDrive) == null;
  }
}
