/*
 * Maps each requested performance object name to the builders that fill the shared cluster with
 * inventory and performance instances, and returns that same cluster. Most state objects run only
 * when the analytics configuration enables their integration. After the builder has run, a private
 * helper creates one performance instance per inventory item, with the item's name and uuid. The
 * vserver case, the named meta builder cases and the default case run without a configuration
 * check. Several names deliberately do nothing because another case already covers them.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.OntapAnalyticsConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLun;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiNodeDetail;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstance;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectInstances;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiPerfObjectName;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosPolicyGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosVolumeWorkload;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiVolume;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.parallel.QueryFunction;

public class IntegrationDiscoverFunction implements QueryFunction<String, ZapiCluster> {

  /**
   * Supplies the isIntegrationEnabled checks that gate most cases.
   */
  private final OntapAnalyticsConfiguration analyticsConfig;
  /**
   * Holds the one cluster and client every builder writes through, so calls for different object
   * names add to the same cluster.
   */
  private final PerfContext perfContext;
  

  public IntegrationDiscoverFunction(com.seldania.sanscreen.acquisition.framework.datasource.Package ontapPackage,
          ZapiCluster cluster, ZapiClient client, OntapAnalyticsConfiguration analyticsConfig) {
    this.analyticsConfig = analyticsConfig;
    // The foundation and performance settings both come from the analytics configuration. The last
    // argument is passed as null.
    this.perfContext = new PerfContext(ontapPackage, cluster, client, 
                                       analyticsConfig.getFoundationConfig(), 
                                       analyticsConfig.getPerformanceConfig(),
                                       null);
  }
  
  

  /**
   * Build the zapi objects for the given performance object name into the cluster
   * and return the cluster. The objects built may contain performance instances.
   */
  @Override
  public ZapiCluster queryData(String objectName) throws DataSourceErrorException {
    // The argument is a performance object name, a ZAPI iterator name such as net-port-get-iter,
    // or a meta builder class name. Anything not listed falls to the default case.
    switch(objectName) {
      case "volume":
        if (this.analyticsConfig.isIntegrationEnabled("volume")) {
          new VolumeStateIntegrationBuilder(this.perfContext).build();
          // The footprint builder is given the cluster and client directly rather than the
          // performance context.
          new VolumeFootprintBuilder(perfContext.cluster, perfContext.client).build();
          // Runs only after the state builder has filled the cluster's volumes, since it reads
          // them.
          initVolumePerfInstancesFromInventory(this.perfContext.cluster);
        }
        break;
  
      case "qtree":
        if (this.analyticsConfig.isIntegrationEnabled("qtree")) {
          new QtreeStateIntegrationBuilder(this.perfContext).build();
          // Qtree performance instances come from a PerfObjectInstanceBuilder query, not from
          // inventory.
          new PerfObjectInstanceBuilder(perfContext, "qtree").build();
        }
        break;
  
      case "lun":
        if (this.analyticsConfig.isIntegrationEnabled("lun")) {
          new LunStateIntegrationBuilder(this.perfContext).build();
          initLunPerfInstancesFromInventory(this.perfContext.cluster);
        }
        break;
  
      case "aggregate":
        if (this.analyticsConfig.isIntegrationEnabled("aggregate")) {
          new AggrStateIntegrationBuilder(this.perfContext).build();
          initAggrPerfInstancesFromInventory(this.perfContext.cluster);
        }
        break;
  
      case "system:node":
        if (this.analyticsConfig.isIntegrationEnabled("system:node")) {
          new SystemNodeStateIntegrationBuilder(this.perfContext).build();
          initSystemNodePerfInstancesFromInventory(this.perfContext.cluster);
        }
        break;
        
      case "disk":
        // disk:constituent is checked here, independently of disk, so either, both or neither may
        // run.
        boolean diskEnabled = this.analyticsConfig.isIntegrationEnabled("disk");
        if (diskEnabled) {
          new DiskStateIntegrationBuilder(this.perfContext).build();
          initDiskPerfInstancesFromInventory(this.perfContext.cluster);
        }
        boolean diskConstituentEnabled = this.analyticsConfig.isIntegrationEnabled("disk:constituent");
        if (diskConstituentEnabled) {
          new PerfObjectInstanceBuilder(this.perfContext, "disk:constituent").build();
          // Example: if the disk table holds an instance whose getKey1 equals a constituent key,
          // that constituent instance is removed. With disk disabled, every constituent instance
          // is kept.
          if (diskEnabled) {
            // drop disk:constituent instances already covered by the disk table
            ZapiPerfObjectName diskPerfTable = this.perfContext.cluster.getOrCreatePerfObjName("disk");
            ZapiPerfObjectInstances diskPerfInstances = diskPerfTable.getPerfInstances();
            ZapiPerfObjectName diskConstituentTable = this.perfContext.cluster.getOrCreatePerfObjName("disk:constituent");
            ZapiPerfObjectInstances diskConstPerfInstances = diskConstituentTable.getPerfInstances();
            for(ZapiPerfObjectInstance diskPerfInstance : diskPerfInstances) {
              // Removal is by key taken from each disk instance. A key absent from the constituent
              // table is passed to remove as well.
              diskConstPerfInstances.remove(diskPerfInstance.getKey1());
            }
          }
        }
        break;
        
      case "disk:constituent":
        // Handled within the disk case, so asking for it alone builds nothing.
        break;
  
      case "vserver":
        // Runs whether or not any integration is enabled.
        new SvmStateIntegrationBuilder(this.perfContext).build();
        break;
  
      case "hostadapter":
        if (this.analyticsConfig.isIntegrationEnabled("hostadapter")) {
          // FCP port state, then storage adapters, then hostadapter performance instances are
          // built in that order.
          new FcpPortStateIntegrationBuilder(this.perfContext).build();
          new StorageAdapterBuilder(this.perfContext).build();
          new PerfObjectInstanceBuilder(this.perfContext, "hostadapter").build();
        }
        break;
        
      case "net-port-get-iter":
        // The ZAPI iterator name is gated by the nic_common integration name rather than by its
        // own name.
        if (this.analyticsConfig.isIntegrationEnabled("nic_common")) {
          new NicStateIntegrationBuilder(this.perfContext).build();
        }
        break;
        
      case "net-interface-get-iter":
        if (this.analyticsConfig.isIntegrationEnabled("lif")) {
          new LifStateIntegrationBuilder(this.perfContext).build();
        }
        break;
        
      case "iscsi-interface-get-iter":
        if (this.analyticsConfig.isIntegrationEnabled("iscsi_lif")) {
          new IscsiLifStateIntegrationBuilder(this.perfContext).build();
        }
        break;
        
      case "fcp-interface-get-iter":
        if (this.analyticsConfig.isIntegrationEnabled("fcp_lif")) {
          new FcpLifStateIntegrationBuilder(this.perfContext).build();
        }
        break;
        
      case "nvme-interface-get-iter":
        if (this.analyticsConfig.isIntegrationEnabled("nvmf_fc_lif")) {
          new NvmfFcLifStateIntegrationBuilder(this.perfContext).build();
        }
        break;
        
      case "workload_volume":
        // Enabling either workload_volume or workload_queue_dblade builds the volume workloads and
        // seeds workload_volume instances.
        if (this.analyticsConfig.isIntegrationEnabled("workload_volume")
            || this.analyticsConfig.isIntegrationEnabled("workload_queue_dblade")) {
          new QosVolumeWorkloadBuilder(this.perfContext).build();
          initWorkloadVolumePerfInstancesFromInventory(this.perfContext.cluster);
        }
            
        break;
        
      case "workload_queue_dblade":
    	    
        // Does nothing, because the workload_volume case already reacts to this integration being
        // enabled.
        break;
        
      case "policy_group":
    	if (this.analyticsConfig.isIntegrationEnabled("policy_group")) {
          new PolicyGroupStateIntegrationBuilder(this.perfContext).build();
          initPolicyGroupPerfInstancesFromInventory(this.perfContext.cluster);
    	}
            
        break;
        
      case "environment-sensors-get-iter":
          // Like quota, this name is matched so it does not reach the default query.
          break;

       
      case "WaflPerfMetaBuilder":
        // The meta builder cases from here on run without an isIntegrationEnabled check.
        new WaflPerfMetaBuilder(this.perfContext).build();
        break;
  
      case "ProcessorPerfMetaBuilder":
        new ProcessorPerfMetaBuilder(this.perfContext).build();
        break;
  
      case "CifsNodePerfMetaBuilder":
        new CifsNodePerfMetaBuilder(this.perfContext).build();
        break;
  
      case "CifsVserverPerfMetaBuilder":
        new CifsVserverPerfMetaBuilder(this.perfContext).build();
        break;
        
      case "WaflCompAggrVolBinMetaBuilder":
          new WaflCompAggrVolBinMetaBuilder(this.perfContext).build();
          break;
    
      case "WaflCompAggrBinMetaBuilder":
          new WaflCompAggrBinMetaBuilder(this.perfContext).build();
          break;
          
      case "WorkloadMetaBuilder":
          new WorkloadMetaBuilder(this.perfContext).build();
          break;
          
      case "ObjectStoreClientOpPerfMetaBuilder":
          new ObjectStoreClientOpPerfMetaBuilder(this.perfContext).build();
          break;
          
      case "quota":
          //skipped
          break;
          
      case "snapmirror":
        if (analyticsConfig.isIntegrationEnabled("snapmirror")) {
          new SnapMirrorStateIntegrationBuilder(this.perfContext).build(); 
        }
        break;
  
      default:
        //Enough info to query even if integration disabled.
        new PerfObjectInstanceBuilder(this.perfContext, objectName).build();
        // Unlisted names build performance instances for that object name directly.
        break;
    }
    // The same cluster is returned for every object name, including the names that do nothing.
    return perfContext.cluster;
  }
  
  
  /**
   * Creates or reuses the disk table and adds one instance per inventory disk, with the disk name
   * and uid. An empty disk list adds nothing.
   */
  private static void initDiskPerfInstancesFromInventory(ZapiCluster cluster) {
    ZapiPerfObjectName diskTableObj = cluster.getOrCreatePerfObjName("disk");
    ZapiPerfObjectInstances diskPerfInstances = diskTableObj.getPerfInstances();
    for (ZapiDisk zapiDisk : cluster.getDisks()) {
      ZapiPerfObjectInstance diskPerf = diskTableObj.newPerfInst();
      diskPerf.addName(zapiDisk.getDiskName());
      diskPerf.setUuid(zapiDisk.getUid());
      diskPerfInstances.add(diskPerf);
    }
  }
  
  /**
   * Adds one aggregate instance per inventory aggregate, named by the aggregate name with its
   * uuid.
   */
  private static void initAggrPerfInstancesFromInventory(ZapiCluster cluster) {
    ZapiPerfObjectName aggrTableObj = cluster.getOrCreatePerfObjName("aggregate");
    ZapiPerfObjectInstances aggrPerfInstances = aggrTableObj.getPerfInstances();
    for (ZapiAggregate aggr : cluster.getAggregates()) {
      ZapiPerfObjectInstance aggrPerf = aggrTableObj.newPerfInst();
      aggrPerf.addName(aggr.getName());
      aggrPerf.setUuid(aggr.getUuid());
      aggrPerfInstances.add(aggrPerf);
    }
  }
  
  /**
   * Adds one system:node instance per node detail, using the node name and node uuid.
   */
  private static void initSystemNodePerfInstancesFromInventory(ZapiCluster cluster) {
    ZapiPerfObjectName nodeTableObj = cluster.getOrCreatePerfObjName("system:node");
    ZapiPerfObjectInstances nodePerfInstances = nodeTableObj.getPerfInstances();
    for (ZapiNodeDetail node : cluster.getNodeDetails()) {
      ZapiPerfObjectInstance nodePerf = nodeTableObj.newPerfInst();
      nodePerf.addName(node.getNodeName());
      nodePerf.setUuid(node.getUuid());
      nodePerfInstances.add(nodePerf);
    }
  }
  
  /**
   * Adds one volume instance per non-cluster volume. A cluster with three volumes, one of them a
   * cluster volume, gets two instances.
   */
  private static void initVolumePerfInstancesFromInventory(ZapiCluster cluster) {
    ZapiPerfObjectName volTableObj = cluster.getOrCreatePerfObjName("volume");
    ZapiPerfObjectInstances volPerfInstances = volTableObj.getPerfInstances();
    for (ZapiVolume vol : cluster.getVolumes()) {
      //cluster volumes are skipped
      if (vol.isClusterVolume())
        continue;

      ZapiPerfObjectInstance volPerf = volTableObj.newPerfInst();
      volPerf.addName(vol.getName());
      // The instance uuid, not another volume identifier, becomes the performance instance uuid.
      volPerf.setUuid(vol.getInstanceUuid());
      volPerfInstances.add(volPerf);
    }
  }
  
  /**
   * Adds one workload_volume instance per QoS volume workload, with its name and uuid.
   */
  private static void initWorkloadVolumePerfInstancesFromInventory(ZapiCluster cluster) {
    ZapiPerfObjectName workloadVolTableObj = cluster.getOrCreatePerfObjName("workload_volume");
    ZapiPerfObjectInstances workloadVolPerfInstances = workloadVolTableObj.getPerfInstances();
    for (ZapiQosVolumeWorkload volumeWorkload : cluster.getQosVolumeWorkloads()) {
      ZapiPerfObjectInstance volumeWorkloadPerf = workloadVolTableObj.newPerfInst();
      volumeWorkloadPerf.addName(volumeWorkload.getName());
      volumeWorkloadPerf.setUuid(volumeWorkload.getUuid());
      workloadVolPerfInstances.add(volumeWorkloadPerf);
    }
  }
  
  /**
   * Adds one policy_group instance per QoS policy group, named by getPolicyGroup.
   */
  private static void initPolicyGroupPerfInstancesFromInventory(ZapiCluster cluster) {
    ZapiPerfObjectName policyGroupTableObj = cluster.getOrCreatePerfObjName("policy_group");
    ZapiPerfObjectInstances policyGroupPerfInstances = policyGroupTableObj.getPerfInstances();
    for (ZapiQosPolicyGroup policyGroup : cluster.getQosPolicyGroups()) {
      ZapiPerfObjectInstance policyGroupPerf = policyGroupTableObj.newPerfInst();
      policyGroupPerf.addName(policyGroup.getPolicyGroup());
      policyGroupPerf.setUuid(policyGroup.getUuid());
      policyGroupPerfInstances.add(policyGroupPerf);
    }
  }
  
  /**
   * Adds one lun instance per inventory LUN. The LUN path serves as the instance name.
   */
  private static void initLunPerfInstancesFromInventory(ZapiCluster cluster) {
    ZapiPerfObjectName lunTableObj = cluster.getOrCreatePerfObjName("lun");
    ZapiPerfObjectInstances lunPerfInstances = lunTableObj.getPerfInstances();
    for (ZapiLun lun : cluster.getLuns()) {
      ZapiPerfObjectInstance lunPerf = lunTableObj.newPerfInst();
      lunPerf.addName(lun.getPath());
      lunPerf.setUuid(lun.getUuid());
      lunPerfInstances.add(lunPerf);
    }
  }

}
