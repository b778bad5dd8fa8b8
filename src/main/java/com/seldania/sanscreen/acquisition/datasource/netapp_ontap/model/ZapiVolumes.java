/*
 * Collection of a cluster's volumes with String keys; each volume's getKey1 is its instance uuid.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiVolumes extends NodeSet1<ZapiVolume, ZapiCluster, String> {

  ZapiVolumes(ZapiCluster parent) {
    super(parent);
  }

}
