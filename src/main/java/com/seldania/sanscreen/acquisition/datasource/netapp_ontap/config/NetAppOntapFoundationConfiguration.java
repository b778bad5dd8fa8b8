/*
 * Holds the NetApp ONTAP foundation settings, each read once from a private copy of the data
 * source properties and kept in final fields. The constructor first hands the copy to
 * FoundationConfiguration, then reads each setting from the inherited properties field, using a
 * fixed default when a key is absent. Getters only return these parsed values. The two netgroup
 * strategy checks also combine the lookup switch with the configured strategy name.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config;

import com.seldania.sanscreen.acquisition.common.HttpUtils;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.NetAppOntapDataSource;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class NetAppOntapFoundationConfiguration extends FoundationConfiguration<NetAppOntapDataSource> {

  private final int port;
  private final String connectionType;
  private final int maxRetries;
  private final int retryDelayMs;
  private final Integer foundationConcurrentThreadCount;
  private final int timeoutMs;
  private final int modelTimeoutMin;
  private final boolean forceTls;
  private final int iteratorMaxRecords;
  private final int perfMaxInstances;
  private final boolean enableNetgroupLookup;
  private final boolean SyncDestinationSVMEnabled;
  private final String netgroupExpansionStrategy;
  private final boolean isSimConvertedLegacy;
  private final boolean isForceUTF;
  private final boolean isSynthesizeQtreePerfUuids;
  private final boolean disableQuotaReportIter;
  private final int snapMirrorMaxRecords;
  private final int qtreeMaxRecords;
  private final int cifsShareMaxRecords;

  /**
   * Numeric settings go through Integer.parseInt, so a non-numeric value makes the constructor
   * throw NumberFormatException and no configuration object is built.
   */
  public NetAppOntapFoundationConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData,
                                            String dataSourceName, long dataSourceID,
                                            Properties props, Licenses licenses) throws FrameworkException {
    // The package works on its own copy of the given properties
    super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, cloneProperties(props), licenses);

    // Reads the inherited properties field, which holds the cloned copy, so later changes to the
    // caller's props do not show up here.
    this.connectionType = properties.getProperty("connectionType", "HTTPS");
    String portOverride = properties.getProperty("port", "443");
    // HttpUtils derives the port from both the connection type and the port property, with "443"
    // as the port value when none is set.
    this.port             = HttpUtils.getPort(connectionType, portOverride);

    this.maxRetries                      = Integer.parseInt(properties.getProperty("maxRetries", "5"));
    this.retryDelayMs                    = Integer.parseInt(properties.getProperty("retry.delay.ms", "500"));
    this.foundationConcurrentThreadCount = Integer.parseInt(properties.getProperty("foundation.concurrent.thread.count", "2"));
    // The property is in seconds and the field in milliseconds, so the default 30 becomes 30000;
    // values above about 2147483 seconds overflow int.
    this.timeoutMs                       = 1000 * Integer.parseInt(properties.getProperty("http.read.timeout.seconds", "30"));
    this.forceTls                        = Boolean.parseBoolean(properties.getProperty("forceTLS", "false"));
    this.enableNetgroupLookup            = Boolean.parseBoolean(properties.getProperty("enable.netgroup.lookup", "false"));
      this.SyncDestinationSVMEnabled =  Boolean.parseBoolean(properties.getProperty("enable.sync.destination.svm", "true"));
    this.iteratorMaxRecords              = Integer.parseInt(properties.getProperty("iterator.max.records", "200"));
    // Uses the inherited bounded reader with default -1 and the range -1 to Integer.MAX_VALUE,
    // unlike the plain parseInt calls around it.
    this.modelTimeoutMin                 = getProperty("foundation.write.timeout.model.min", -1, -1, Integer.MAX_VALUE);
    this.perfMaxInstances                = Integer.parseInt(properties.getProperty("perfMaxInstances", "200"));
    // Matched by prefix against "file" or "shell" in isNetgroupExpansionStrategyEnabled; the
    // default "shell" selects shell expansion once lookup is enabled.
    this.netgroupExpansionStrategy       = properties.getProperty("netgroup.expansion.strategy", "shell");
    this.isSimConvertedLegacy            = Boolean.parseBoolean(properties.getProperty("cdot.legacy.converted", "false"));
    this.isForceUTF                      = Boolean.parseBoolean(properties.getProperty("force.utf.responses", "false"));
    this.isSynthesizeQtreePerfUuids      = Boolean.parseBoolean(properties.getProperty("synthesize.qtree.perf.uuids", "false"));
    this.disableQuotaReportIter          = Boolean.parseBoolean(properties.getProperty("disable.quota.report.iter", "false"));

    // limit on the number of records in the iterators for snapmirror wrappers
    this.snapMirrorMaxRecords            = Integer.parseInt(properties.getProperty("snapmirror.iterator.max.records", "1000"));
    this.qtreeMaxRecords                 = Integer.parseInt(properties.getProperty("qtree.iterator.max.records", "200"));
    this.cifsShareMaxRecords             = Integer.parseInt(properties.getProperty("cifs-share.iterator.max.records", "200"));
  }

  /**
   * Copies only the direct entries into a new Properties. putAll does not follow the source's
   * defaults chain, and a null argument throws NullPointerException. Keys and values are shared,
   * but adding or removing entries on the copy leaves the caller's object unchanged.
   */
  public static Properties cloneProperties(Properties originalProperties) {
    Properties properties = new Properties();
    properties.putAll(originalProperties);
    return properties;
  }

  @Override
  public boolean isMOID() {
    return true;
  }

  @Override
  public boolean isCrawlSupported() {
    return true;
  }

  public int getPort() {
    return port;
  }

  public String getConnectionType() {
    return connectionType;
  }

  public int getMaxRetries() {
    return maxRetries;
  }

  public int getRetryDelayMs() {
    return retryDelayMs;
  }

  /**
   * The field is boxed but always filled from parseInt, so unboxing here cannot meet null.
   */
  public int getFoundationConcurrentThreadCount() {
    return foundationConcurrentThreadCount;
  }

  public int getTimeoutMs() {
    return timeoutMs;
  }

  public boolean isForceTls() {
    return forceTls;
  }

  public boolean isEnableNetgroupLookup() {
    return enableNetgroupLookup;
  }

  public int getModelTimeoutMin() {
    return modelTimeoutMin;
  }

  public int getIteratorMaxRecords() {
    return iteratorMaxRecords;
  }

  public int getPerfMaxInstances() {
    return perfMaxInstances;
  }

  public boolean isFileNetgroupExpansionEnabled() {
    return isNetgroupExpansionStrategyEnabled("file");
  }

  public boolean isShellNetgroupExpansionEnabled() {
    return isNetgroupExpansionStrategyEnabled("shell");
  }

  /**
   * Both switches must agree: with enable.netgroup.lookup false this is false for any strategy.
   * Only the argument is lowercased, not the stored value, so "shell_v2" matches "shell" but
   * "Shell" does not.
   */
  private boolean isNetgroupExpansionStrategyEnabled(String strategy) {
    return enableNetgroupLookup && StringUtils.startsWith(netgroupExpansionStrategy, StringUtils.lowerCase(strategy));
  }

  public boolean isSyncDestinationSVMEnabled() {
    return SyncDestinationSVMEnabled;
  }

  /**
   * Passes the current connectionType (null if unset) and the name of the port key to HttpUtils,
   * which works on this object's copied properties and not on the caller's.
   */
  protected void updatePropertiesForSimulation() {
    String propertyName = "connectionType";
    String value = properties.getProperty(propertyName, null);
    HttpUtils.updateHttpPropertiesForSimulation(properties, propertyName, value, "port");
  }

  public boolean isSimConvertedLegacy() {
    return isSimConvertedLegacy;
  }

  public boolean isForceUTF() {
    return isForceUTF;
  }

  public boolean isSynthesizeQtreePerfUuids() {
    return isSynthesizeQtreePerfUuids;
  }

  public boolean isDisableQuotaReportIter() {
    return disableQuotaReportIter;
  }

  public int getSnapMirrorMaxRecords() {
    return snapMirrorMaxRecords;
  }

  public int getQtreeMaxRecords() {
    return qtreeMaxRecords;
  }

  public int getCifsShareMaxRecords() {
    return cifsShareMaxRecords;
  }
}
