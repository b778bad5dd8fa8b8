/*
 * Collection of vserver peer records under one cluster, with String keys.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

public class ZapiVServerPeers extends NodeSet1<ZapiVServerPeer, ZapiCluster, String> {

  ZapiVServerPeers(ZapiCluster parent) {
    super(parent);
  }

}
