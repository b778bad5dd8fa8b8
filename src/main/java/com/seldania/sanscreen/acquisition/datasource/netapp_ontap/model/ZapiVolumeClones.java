/*
 * Collection of volume clone records under one cluster, with String keys.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiVolumeClones extends NodeSet1<ZapiVolumeClone, ZapiCluster, String> {

  ZapiVolumeClones(ZapiCluster parent) {
    super(parent);
  }

}
