/*
 * Holds the ONTAP analytics integration settings: a per-measurement enable map, a thread count,
 * and the foundation and performance configurations it relies on. Credentials come from the
 * foundation configuration, which is always built from the data source's "foundation" package
 * properties. The performance configuration is the one passed in, or is built from the
 * "storageperformance" package when null is passed. Measurement flags are read only when
 * ontap.integration.enabled is true; otherwise the map stays empty and every measurement reports
 * disabled.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.integration.datasource.config.IntegrationConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class OntapAnalyticsConfiguration extends IntegrationConfiguration {

  /**
   * Each name is checked against its own ontap.integration.<name>.enabled property, with ':' and
   * '-' turned into '_'.
   */
  public static final String[] ONTAP_ANALYTIC_MEASUREMENTS = new String[]{
          "aggregate",
          "cifs:node",
          "cifs:vserver",
          "cluster",
          "copy_manager",
          "disk",
          "disk:constituent",
          "ext_cache_obj",
          "fcp_lif",
          "fcp_lif:vserver",
          "fcp_port",
          "fpolicy",
          "fpolicy_server",
          "hostadapter",
          "iscsi_lif",
          "iscsi_lif:vserver",
          "lif",
          "lun",
          "namespace:constituent",
          "nfsv3",
          "nfsv3:node",
          "nfsv4_1",
          "nfsv4_1:node",
          "nfsv4",
          "nfsv4:node",
          "nic_common",
          "nvmf_fc_lif",
          "object_store_client_op",
          "offbox_vscan",
          "offbox_vscan_server",
          "path",
          "policy_group",
          "processor",
          "qtree",
          "quota",
          "resource_headroom_aggr",
          "resource_headroom_cpu",
          "snapmirror",
          "system:node",
          "token_manager",
          "volume",
          "volume:node",
          "storage_virtual_machine",
          "wafl_comp_aggr_bin",
          "wafl_comp_aggr_vol_bin",
          "wafl_hya_per_aggr",
          "wafl_hya_sizer",
          "wafl",
          "workload_detail",
          "workload_detail_volume",
          "workload",
          "workload_queue_dblade",
          "workload_volume",
  };

  private final int threadCount;
  private static final String CATEGORY = "NetApp ONTAP";
  /**
   * Set to true in the constructor as soon as one measurement flag reads true. It stays false
   * whenever the master switch is off.
   */
  private boolean anyEnabled = false;

  private final Map<String, Boolean> measurementToEnabled = new HashMap<>();

  private final NetAppOntapFoundationConfiguration foundationConfig;

  private final NetAppOntapPerformanceConfiguration performanceConfig;

  public OntapAnalyticsConfiguration(DataSourceConfiguration configuration, NetAppOntapPerformanceConfiguration performanceConfig,
                                   PackageMetaData metaData, String dataSourceName, long dataSourceID,
                                   Properties props, Licenses licenses) throws FrameworkException {
    super(configuration, metaData, dataSourceName, dataSourceID, props, licenses);
    this.threadCount = Integer.parseInt(getProperty("integration.concurrent.thread.count", "2"));
    boolean masterEnabled = Boolean.parseBoolean(properties.getProperty("ontap.integration.enabled", "false"));

    // A missing foundation package yields empty Properties, so the foundation configuration then
    // uses its defaults for every setting.
    Properties foundationProps = getPackageProperties("foundation");
    this.foundationConfig = new NetAppOntapFoundationConfiguration(configuration, metaData,
      dataSourceName, dataSourceID, foundationProps, licenses);

    // NetAppOntapPerformanceConfiguration passes itself here, which keeps the two objects linked.
    // A null argument builds a separate performance configuration from the storageperformance
    // package.
    if (performanceConfig != null) {
      this.performanceConfig = performanceConfig;
    } else {
      Properties performanceProps = getPackageProperties("storageperformance");
      this.performanceConfig = new NetAppOntapPerformanceConfiguration(configuration, metaData,
          dataSourceName, dataSourceID, performanceProps, licenses);
    }

    if (masterEnabled) {
      for (String integration : ONTAP_ANALYTIC_MEASUREMENTS) {
        boolean enabled = initIntegrationEnabled(integration);
        if (enabled) {
          this.anyEnabled = true;
        }
      }
      // Runs after the loop, so it overwrites the value read for fpolicy_server with the fpolicy
      // flag in the map.
      measurementToEnabled.put("fpolicy_server", isIntegrationEnabled("fpolicy"));
    }
  }

  private boolean initIntegrationEnabled(String integration) {
    // Example: "disk:constituent" reads ontap.integration.disk_constituent.enabled, and a missing
    // or non-"true" value counts as false.
    String propName = String.format("ontap.integration.%s.enabled", StringUtils.replaceChars(integration, ':', '_'));
    propName = StringUtils.replaceChars(propName, '-', '_');
    boolean enabled = Boolean.parseBoolean(properties.getProperty(propName, "false"));
    this.measurementToEnabled.put(integration, enabled);
    return enabled;
  }

  /**
   * Names never put in the map, including every name when the master switch is off, return false.
   */
  public boolean isIntegrationEnabled(String integration) {
    return measurementToEnabled.getOrDefault(integration, false);
  }

  /**
   * The credentials come from the foundation package and not from this package's own properties.
   */
  @Override
  public String getUser() {
    return foundationConfig.getUser();
  }

  @Override
  public String getPassword() {
    return foundationConfig.getPassword();
  }

  @Override
  public boolean isCrawlSupported() {
    return false;
  }

  public NetAppOntapFoundationConfiguration getFoundationConfig() {
    return foundationConfig;
  }

  public NetAppOntapPerformanceConfiguration getPerformanceConfig() {
    return performanceConfig;
  }

  public boolean anyEnabled() {
    return this.anyEnabled;
  }

  public String getCategory() {
    return CATEGORY;
  }

  public int getThreadCount() {
    return threadCount;
  }

  /**
   * Returns the package's properties as given, or a new empty Properties when the data source has
   * no package of that name.
   */
  private Properties getPackageProperties(String packageName) {
    PackageConfiguration packageConf = getDataSourceConfiguration().getPackageConfiguration(packageName);
    return packageConf == null ? new Properties() : packageConf.getProperties();
  }
}
