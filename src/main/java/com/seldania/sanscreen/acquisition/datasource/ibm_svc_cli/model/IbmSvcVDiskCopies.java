/*
 * Per-cluster map of disk copy nodes; createVDiskCopy only builds a node bound to the parent
 * cluster, and that node must still be passed to add.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class IbmSvcVDiskCopies extends NodeMap<IbmSvcCluster, IbmSvcVDiskCopy.Key, IbmSvcVDiskCopy> {

   IbmSvcVDiskCopies(IbmSvcCluster parentIbmSvcCluster) {
      super(parentIbmSvcCluster);
   }

   public IbmSvcVDiskCopy createVDiskCopy(String diskCopyId) {
      return new IbmSvcVDiskCopy(getParent(), diskCopyId);
   }

   @Override
   public boolean add(IbmSvcVDiskCopy ibmSvcVDiskCopy) {
      return put(ibmSvcVDiskCopy.getKey(), ibmSvcVDiskCopy) == null;
   }

}
