/*
 * Collection of per-volume space records under one cluster; its constructor is public.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiVolumeSpaces extends NodeSet1<ZapiVolumeSpace, ZapiCluster, String> {

  public ZapiVolumeSpaces(ZapiCluster parent) {
    super(parent);
  }

}
