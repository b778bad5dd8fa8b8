/*
 * Collection of a cluster's vservers that also keeps two lookup maps between vserver names and
 * ids.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet1;

import java.util.HashMap;
import java.util.Map;

public class ZapiVServers extends NodeSet1<ZapiVServer, ZapiCluster, String> {

  ZapiVServers(ZapiCluster parent) {
    super(parent);
  }

  /**
   * The two maps are filled separately by the put methods below, so each lookup finds only what
   * its own put stored. Each put returns the previous value, and each get returns null for an
   * unknown key.
   */
  private final Map<String, String> vServerIdByNameMap = new HashMap<>();
  private final Map<String, String> vServerNameByIdMap = new HashMap<>();

  public String getVServerNameById(String id){
    return vServerNameByIdMap.get(id);
  }
  
  public String getVServerIdByName(String name){
    return vServerIdByNameMap.get(name);
  }


  public String putVServerNameToId(String name, String id) {
    return vServerIdByNameMap.put(name, id);
  }
  
  public String putVServerIdToName(String id, String name) {
    return vServerNameByIdMap.put(id, name);
  }
}
