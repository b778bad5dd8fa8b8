/*
 * Maps each PerformanceTarget's object name to the builder that collects that object, and returns
 * one shared ZapiCluster. The constructor wraps the package, cluster, client and the foundation
 * and performance sections of the analytics configuration in a single PerfContext. Every builder
 * that queryData creates receives that PerfContext, so all of them work against the same cluster
 * object that queryData returns. Names in PARALLEL_METRICS get builders constructed with the
 * target's jobNum; other names get builders made from the PerfContext alone. A name with no case
 * ends in a DataSourceErrorException.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.OntapAnalyticsConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.util.parallel.QueryFunction;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One instance handles any number of targets, and every call reports into the cluster that was
 * given to the constructor.
 */
public class IntegrationQueryFunction implements QueryFunction<PerformanceTarget, ZapiCluster> {

  /**
   * Object names whose builders take the target's jobNum as their worker number; each one has a
   * case in queryData that passes jobNum through.
   */
  static final Set<String> PARALLEL_METRICS =
      Collections.unmodifiableSet(new HashSet<String>() {{
        add("disk");
        add("disk:constituent");
        add("volume");
        add("workload");
        add("workload_volume");
        add("workload_detail");
        add("workload_detail_volume");
        add("workload_queue_dblade");
      }});

  /**
   * Object names listed for serial collection; each has a case in queryData, so adding a name here
   * without adding a case makes queryData throw for it.
   */
  static final Set<String> SERIAL_METRICS =
      Collections.unmodifiableSet(new HashSet<String>() {{
        add("aggregate");
        add("cifs:node");
        add("cifs:vserver");
        add("copy_manager");
        add("disk:constituent");
        add("environment-sensors-get-iter");
        add("ext_cache_obj");
        add("fcp_lif");
        add("fcp_lif:vserver");
        add("fcp_port");
        add("fcvi");
        add("fpolicy");
        add("fpolicy_server");
        add("hostadapter");
        add("iscsi_lif");
        add("iscsi_lif:vserver");
        add("lif");
        add("lun");
        add("namespace:constituent");
        add("nfsv3");
        add("nfsv3:node");
        add("nfsv4");
        add("nfsv4:node");
        add("nfsv4_1");
        add("nfsv4_1:node");
        add("nic_common");
        add("nvmf_fc_lif");
        add("object_store_client_op");
        add("offbox_vscan");
        add("offbox_vscan_server");
        add("path");
        add("policy_group");
        add("qtree");
        add("quota");
        add("processor");
        add("resource_headroom_aggr");
        add("resource_headroom_cpu");
        add("smb2:node");
        add("system:node");
        add("token_manager");
        add("volume:node");
        add("vserver");
        add("wafl");
        add("wafl_comp_aggr_bin");
        add("wafl_comp_aggr_vol_bin");
        add("wafl_hya_per_aggr");
        add("wafl_hya_sizer");
      }});

  /**
   * Built once and shared by every builder that queryData creates; its cluster is the object
   * queryData returns after each build.
   */
  private final PerfContext perfContext;

  /**
   * Collects the package, cluster, client and the foundation and performance sections of
   * integrationConfig into the single context; the last PerfContext argument is null on this path.
   */
  public IntegrationQueryFunction(com.seldania.sanscreen.acquisition.framework.datasource.Package ontapPackage, ZapiCluster cluster, ZapiClient client, OntapAnalyticsConfiguration integrationConfig) {
    this.perfContext = new PerfContext(ontapPackage, cluster, client,
        integrationConfig.getFoundationConfig(), integrationConfig.getPerformanceConfig(), null);
  }

  /**
   * Runs the builder for perfTarget.objectName before returning, then hands back the shared
   * cluster. The same object comes back from every call on this instance, so it also carries
   * whatever earlier calls added.
   */
  @Override
  public ZapiCluster queryData(PerformanceTarget perfTarget)
      throws DataSourceErrorException {
    // A switch on a String matches names exactly, including case; a null objectName throws
    // NullPointerException before any case is tried.
    switch (perfTarget.objectName) {
      // Parallel objects pass jobNum as the worker number; for example, objectName disk with
      // jobNum 2 creates DiskIntegrationBuilder(perfContext, 2).
      case "disk": new DiskIntegrationBuilder(perfContext, perfTarget.jobNum).build(); break;
      case "disk:constituent": new DiskConstituentIntegrationBuilder(perfContext, perfTarget.jobNum).build(); break;
      case "volume": new VolumeIntegrationBuilder(perfContext, perfTarget.jobNum).build(); break;
      case "workload": new WorkloadIntegrationBuilder(perfContext, perfTarget.jobNum).build(); break;
      case "workload_detail": new WorkloadDetailIntegrationBuilder(perfContext, perfTarget.jobNum).build(); break;
      case "workload_volume": new WorkloadVolumeIntegrationBuilder(perfContext, perfTarget.jobNum).build(); break;
      case "workload_detail_volume": new WorkloadDetailVolumeIntegrationBuilder(perfContext, perfTarget.jobNum).build(); break;
      case "workload_queue_dblade": new WorkloadQDbladeIntegrationBuilder(perfContext, perfTarget.jobNum).build(); break;
      // From here on the builders take only the PerfContext, and jobNum is ignored for these
      // objects.
      case "system:node": new SystemNodeIntegrationBuilder(perfContext).build(); break;
      case "processor": new ProcessorIntegrationBuilder(perfContext).build(); break;
      case "ext_cache_obj": new ExtCacheIntegrationBuilder(perfContext).build(); break;
      case "nic_common": new NicCommonIntegrationBuilder(perfContext).build(); break;
      case "fcp_port": new FcpPortIntegrationBuilder(perfContext).build(); break;
      case "lif": new LifIntegrationBuilder(perfContext).build(); break;
      case "fcp_lif": new FcpLifIntegrationBuilder(perfContext).build(); break;
      case "fcp_lif:vserver": new FcpLifVserverIntegrationBuilder(perfContext).build(); break;
      case "iscsi_lif": new IscsiLifIntegrationBuilder(perfContext).build(); break;
      case "nvmf_fc_lif": new NvmfFcLifIntegrationBuilder(perfContext).build(); break;
      case "iscsi_lif:vserver": new IscsiLifVserverIntegrationBuilder(perfContext).build(); break;
      case "hostadapter": new HostAdapterIntegrationBuilder(perfContext).build(); break;
      case "wafl_hya_per_aggr": new WaflHyaAggrIntegrationBuilder(perfContext).build(); break;
      case "wafl_hya_sizer": new WaflHyaSizerIntegrationBuilder(perfContext).build(); break;
      case "cifs:node": new CifsNodeIntegrationBuilder(perfContext).build(); break;
      case "policy_group":
        // Collected only when the cluster reports version 9.0 or later; on older clusters nothing
        // is built, and the cluster is still returned.
        if (perfContext.cluster.atLeast("9.0")) {
          new PolicyGroupIntegrationBuilder(perfContext).build();
        }
        break;
      case "volume:node": new VolumeNodeIntegrationBuilder(perfContext).build(); break;
      case "path": new PathIntegrationBuilder(perfContext).build(); break;
      case "nfsv3:node": new Nfsv3NodeIntegrationBuilder(perfContext).build(); break;
      case "nfsv4:node": new Nfsv4NodeIntegrationBuilder(perfContext).build(); break;
      case "nfsv4_1:node": new Nfsv41NodeIntegrationBuilder(perfContext).build(); break;
      case "token_manager": new TokenManagerIntegrationBuilder(perfContext).build(); break;
      case "fcvi": new FcviIntegrationBuilder(perfContext).build(); break;
      case "object_store_client_op": new ObjectStoreClientOpIntegrationBuilder(perfContext).build(); break;
      case "wafl": new WaflIntegrationBuilder(perfContext).build(); break;
      case "resource_headroom_cpu": new ResourceHeadroomCpuIntegrationBuilder(perfContext).build(); break;
      case "resource_headroom_aggr": new ResourceHeadroomAggrIntegrationBuilder(perfContext).build(); break;
      case "lun": new LunIntegrationBuilder(perfContext).build(); break;
      case "nfsv3": new Nfsv3IntegrationBuilder(perfContext).build(); break;
      case "nfsv4": new Nfsv4IntegrationBuilder(perfContext).build(); break;
      case "nfsv4_1": new Nfsv41IntegrationBuilder(perfContext).build(); break;
      case "cifs:vserver": new CifsVserverIntegrationBuilder(perfContext).build(); break;
      case "copy_manager": new CopyManagerIntegrationBuilder(perfContext).build(); break;
      case "wafl_comp_aggr_vol_bin": new WaflCompAggrVolBinIntegrationBuilder(perfContext).build(); break;
      case "wafl_comp_aggr_bin": new WaflCompAggrBinIntegrationBuilder(perfContext).build(); break;
      case "offbox_vscan": new OffboxVscanIntegrationBuilder(perfContext).build(); break;
      case "offbox_vscan_server": new OffboxVscanServerIntegrationBuilder(perfContext).build(); break;
      case "smb2:node": new Smb2NodeIntegrationBuilder(perfContext).build(); break;
      case "smb2:vserver": new Smb2VserverIntegrationBuilder(perfContext).build(); break;
      case "environment-sensors-get-iter": new EnvSensorIntegrationBuilder(perfContext).build(); break;
      case "aggregate": new AggrIntegrationBuilder(perfContext).build(); break;
      case "qtree": new QtreeIntegrationBuilder(perfContext).build(); break;
      case "quota": new QuotaBuilder(perfContext).build(); break;
      case "vserver": /* accepted, but nothing is collected for it here */ break;
      case "fpolicy": new FpolicyIntegrationBuilder(perfContext).build(); break;
      case "fpolicy_server": new FpolicyServerIntegrationBuilder(perfContext).build(); break;
      case "namespace:constituent": new NamespaceConstituentIntegrationBuilder(perfContext).build(); break;
      // Any name without a case, including a misspelled entry in either set, is reported as an
      // internal error, with the same text used for both message arguments.
      default:
        String errorMessage = "Unimplemented IntegrationQueryFunction objectName: " + perfTarget.objectName;
        throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, errorMessage, errorMessage);
    };
    // Returned even when nothing was built, as for vserver, or for policy_group on clusters older
    // than 9.0.
    return perfContext.cluster;
  }

}
