/*
 * Builds the ONTAP storage performance settings and, on request, the analytics and EMS integration
 * settings that depend on them. Before the superclass sees the properties, a static step rewrites
 * the poll keys in place so one macro poll is split into several micro polls. The constructor then
 * reads thread counts, filter sizes and a chunk size for each known performance table. It also
 * rewrites the shared "enabled" flag and builds the two sub-configurations from a copy of the
 * properties that carries an added agent token. Because the poll rewrite and the "enabled" update
 * write into the props argument itself, the caller sees those changes.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapPerformancePackage;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class NetAppOntapPerformanceConfiguration extends StoragePerformanceConfiguration<NetAppOntapPerformancePackage> {

  /**
   * Each name gets a chunk size read from ontap.perf.<name>.chunk.size in the constructor. Names
   * outside this list fall back to 500 in getPerfTableChunkSize.
   */
  public static final String[] ONTAP_PERF_TABLES = new String[]{
          "aggregate",
          "cifs:node",
          "cifs:vserver",
          "copy_manager",
          "disk",
          "disk:constituent",
          "ext_cache_obj",
          "fcp_lif",
          "fcp_port",
          "fcvi",
          "hostadapter",
          "iscsi_lif",
          "lif",
          "lun",
          "nfsv3",
          "nfsv3:node",
          "nfsv4_1",
          "nfsv4_1:node",
          "nfsv4",
          "nfsv4:node",
          "nic_common",
          "object_store_client_op",
          "offbox_vscan",
          "offbox_vscan_server",
          "path",
          "policy_group",
          "processor",
          "qtree",
          "resource_headroom_aggr",
          "resource_headroom_cpu",
          "smb2:node",
          "smb2:vserver",
          "system:node",
          "token_manager",
          "volume",
          "volume:node",
          "wafl_comp_aggr_vol_bin",
          "wafl_hya_per_aggr",
          "wafl_hya_sizer",
          "wafl",
          "workload_detail",
          "workload_detail_volume",
          "workload",
          "workload_volume",
          "workload_queue_dblade",
  };

  private static final int MIN_PERF_THREADS = 4;

  /**
   * Filled once in the constructor with one entry per ONTAP_PERF_TABLES name and read only
   * afterwards.
   */
  private final Map<String, Integer> perfTableToChunksize = new HashMap<>();
  private final int microPollSeconds;
  private final int reportEvery;
  private final boolean resourceHeadroomCpuUtilizationEnabled_9_1;
  private final int filterChunkSize;
  private final int threadCount;
  private final int modelTimeoutMin;
  private final boolean softlayerEthCsvEnabled;
  private final boolean filterUntrestedRates;
  private final boolean isOntapAnalyticsEnabled;
  private final boolean isOntapEmsEnabled;
  private final OntapAnalyticsConfiguration analyticsConfiguration;
  private final OntapEmsConfiguration emsConfiguration;

  public NetAppOntapPerformanceConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData,
                                             String dataSourceName, long dataSourceID, Properties props,
                                             Licenses licenses) throws FrameworkException {
    // initMacroMircoPollProps must run first and is static because it has to rewrite poll,
    // report.every and recording.samples before super stores the properties. It returns the same
    // object it changed.
    super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, initMacroMircoPollProps(props, dataSourceConfiguration.isSimulation()), licenses);
    // Reads the props that were just rewritten. With analytics or EMS on, "poll" now holds the
    // micro poll, for example 60 instead of 900.
    this.microPollSeconds = Integer.parseInt(props.getProperty("poll", "60"));
    // No default is needed here: initMacroMircoPollProps sets report.every on both of its
    // branches.
    this.reportEvery = Integer.parseInt(props.getProperty("report.every"));
    this.threadCount = Integer.parseInt(getProperty("performance.concurrent.thread.count", "0"));
    this.filterChunkSize = Integer.parseInt(getProperty("filter.chunk.size", "50"));
    this.resourceHeadroomCpuUtilizationEnabled_9_1 = Boolean.parseBoolean(getProperty("resource_headroom_cpu_9_1.enabled", "false"));
    this.softlayerEthCsvEnabled = Boolean.parseBoolean(getProperty("eth.csv.enabled", "false"));

    // Runs after super, because initPerfChunksizeForTable reads the inherited properties field.
    for (String perfTable : ONTAP_PERF_TABLES) {
      this.perfTableToChunksize.put(perfTable, initPerfChunksizeForTable(perfTable));
    }
    this.filterUntrestedRates = Boolean.parseBoolean(getProperty("filter.untrusted.rates.enabled", "false"));

    //ONTAP Integration
    this.isOntapAnalyticsEnabled = Boolean.parseBoolean(getProperty("ontap.integration.enabled", "false"));
    this.isOntapEmsEnabled = Boolean.parseBoolean(getProperty("ontap.ems.enabled", "false"));
    this.modelTimeoutMin = getProperty("performance.write.timeout.model.min", -1, -1, Integer.MAX_VALUE);

    // "enabled" becomes true when any one of storage performance, analytics or EMS is on. For
    // example, enabled=false with ontap.ems.enabled=true writes "true" back into props.
    boolean isStoragePerformanceEnabled = Boolean.parseBoolean(props.getProperty("enabled", "false"));
    boolean anyPerfSubpackageEnabled = isStoragePerformanceEnabled || this.isOntapAnalyticsEnabled || this.isOntapEmsEnabled;
    props.put("enabled", String.valueOf(anyPerfSubpackageEnabled));

    // The copy is taken after the "enabled" rewrite, so both integration configurations see the
    // combined flag and agent.token=datalake, while props itself keeps its own agent.token.
    Properties integrationProperties = new Properties();
    integrationProperties.putAll(props);
    integrationProperties.put("agent.token", "datalake");
    // Passes this object in, so the analytics configuration reuses it and does not build a second
    // performance configuration. Both fields stay null when their switch is off, so callers must
    // check isOntapAnalyticsEnabled or isOntapEmsEnabled first.
    this.analyticsConfiguration = !this.isOntapAnalyticsEnabled ? null: new OntapAnalyticsConfiguration(dataSourceConfiguration,
        this, metaData, dataSourceName, dataSourceID, integrationProperties, licenses);
    this.emsConfiguration = !this.isOntapEmsEnabled ? null : new OntapEmsConfiguration(dataSourceConfiguration,
        metaData, dataSourceName, dataSourceID, integrationProperties, licenses);
  }

  public int getMicroPollSeconds() {
    return microPollSeconds;
  }

  /**
   * With micro poll 60 and reportEvery 15, the macro poll is 900 seconds. When no integration is
   * enabled reportEvery is 1, so the macro poll equals the poll.
   */
  public int getMacroPollSeconds() {
    return microPollSeconds * reportEvery;
  }

  public int getReportEvery() {
    return reportEvery;
  }

  public boolean isResourceHeadroomCpuUtilizationEnabled_9_1() {
    return resourceHeadroomCpuUtilizationEnabled_9_1;
  }

  public int getFilterChunkSize() {
    return filterChunkSize;
  }

  public int getThreadCount() {
    return threadCount;
  }

  public int getMinPerfThreadCount() {
    return MIN_PERF_THREADS;
  }

  public boolean isSoftlayerEthCsvEnabled() {
    return softlayerEthCsvEnabled;
  }

  public boolean isOntapAnalyticsEnabled() {
    return this.isOntapAnalyticsEnabled;
  }

  public boolean isOntapEmsEnabled() {
    return this.isOntapEmsEnabled;
  }

  public OntapAnalyticsConfiguration getAnalyticsConfiguration() {
    return this.analyticsConfiguration;
  }

  public OntapEmsConfiguration getEmsConfiguration() {
    return this.emsConfiguration;
  }

  /**
   * Example with integration on: poll 900, micro.poll 60, recording.samples 5 gives macro 900,
   * report.every 15 and recording.samples 75, and "poll" is overwritten with 60. Integer division
   * truncates, so a 1000-second poll gives report.every 16. A configured poll below the micro poll
   * is raised to it, giving report.every 1. A micro.poll of 0 throws ArithmeticException. During
   * simulation, configured.poll is read instead of poll.
   */
  private static Properties initMacroMircoPollProps(Properties props, boolean isSimulating) {
    boolean isOntapAnalyticsEnabled = Boolean.parseBoolean(props.getProperty("ontap.integration.enabled", "false"));
    boolean isOntapEmsEnabled = Boolean.parseBoolean(props.getProperty("ontap.ems.enabled", "false"));

    if (isOntapAnalyticsEnabled || isOntapEmsEnabled) {
      int configuredPollSeconds = isSimulating ? Integer.parseInt(props.getProperty("configured.poll", "900"))
              : Integer.parseInt(props.getProperty("poll", "900"));
      int microPollSeconds = Integer.parseInt(props.getProperty("micro.poll", "60"));
      int recordingSamples = Integer.parseInt(props.getProperty("recording.samples", "5"));
      int macroPollSeconds = Math.max(microPollSeconds, configuredPollSeconds);
      int reportEvery = Math.max(1, macroPollSeconds / microPollSeconds);
      int recordingMicroPollSamples = recordingSamples * reportEvery;

      props.put("poll", String.valueOf(microPollSeconds));
      props.put("configured.poll", String.valueOf(configuredPollSeconds));
      props.put("report.every", String.valueOf(reportEvery));
      props.put("recording.samples", String.valueOf(recordingMicroPollSamples));
    } else {
      // Without integration, poll and recording.samples stay as given and one micro poll is one
      // report.
      props.put("report.every", "1");
    }
    return props;
  }

  public Integer getPerfTableChunkSize(String objectName) {
    return perfTableToChunksize.getOrDefault(objectName, 500);
  }

  public boolean isFilterUntrestedRates() {
    return filterUntrestedRates;
  }

  private int initPerfChunksizeForTable(String perfTable) {
    // Colons become underscores, so "cifs:node" reads ontap.perf.cifs_node.chunk.size, defaulting
    // to 200.
    String perfTablePropName = String.format("ontap.perf.%s.chunk.size", StringUtils.replaceChars(perfTable, ':', '_'));
    return Integer.parseInt(properties.getProperty(perfTablePropName, "200"));
  }

  public int getModelTimeoutMin() {
    return modelTimeoutMin;
  }
}
