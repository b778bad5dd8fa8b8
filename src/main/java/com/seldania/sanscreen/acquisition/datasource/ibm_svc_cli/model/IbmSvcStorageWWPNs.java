/*
 * Keyed map of storage WWPN entries under one node; add is true only when put returns no earlier
 * entry for that key.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcStorageWWPNs extends NodeMap<IbmSvcNode, IbmSvcStorageWWPN.Key, IbmSvcStorageWWPN> {

   IbmSvcStorageWWPNs(IbmSvcNode parent) {
      super(parent);
   }

   @Override
   public boolean add(IbmSvcStorageWWPN ibmSvcStorageWWPN) {
      return put(ibmSvcStorageWWPN.getKey(), ibmSvcStorageWWPN) == null;
   }

}
