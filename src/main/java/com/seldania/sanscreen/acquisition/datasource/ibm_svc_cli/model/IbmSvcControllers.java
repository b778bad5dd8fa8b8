/*
 * Keyed collection of a cluster's controllers. add files each controller under its own Key and
 * returns true only when put reports no earlier entry for that key.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcControllers extends NodeMap<IbmSvcCluster, IbmSvcController.Key, IbmSvcController> {
  IbmSvcControllers(IbmSvcCluster parentIbmSvcCluster)
  {
    super(parentIbmSvcCluster);
  }

  @Override
  public boolean add(IbmSvcController ibmSvcController)
  {
    return put(ibmSvcController.getKey(), ibmSvcController) == null;
  }

}
