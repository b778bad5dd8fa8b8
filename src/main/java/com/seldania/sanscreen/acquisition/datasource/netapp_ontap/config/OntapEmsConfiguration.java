/*
 * Holds the ONTAP EMS integration settings: a foundation configuration and the number of days to
 * cover in the first EMS collection. The foundation configuration is built from the data source's
 * "foundation" package, or from empty properties when that package is absent, so its defaults
 * apply. The day count is read from the props argument with a default of 7.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.integration.datasource.config.IntegrationConfiguration;

import java.util.Properties;

public class OntapEmsConfiguration extends IntegrationConfiguration {

  private final NetAppOntapFoundationConfiguration foundationConfig;

  private final int numDaysForFirstEmsCollection;

  public OntapEmsConfiguration(DataSourceConfiguration configuration, PackageMetaData metaData,
      String dataSourceName, long dataSourceID, Properties props, Licenses licenses) throws FrameworkException {
    super(configuration, metaData, dataSourceName, dataSourceID, props, licenses);
    Properties foundationProps = getPackageProperties("foundation");
    this.foundationConfig = new NetAppOntapFoundationConfiguration(configuration, metaData,
            dataSourceName, dataSourceID, foundationProps, licenses);
    // Reads the props argument directly rather than the inherited properties field. A non-numeric
    // value throws NumberFormatException from the constructor.
    this.numDaysForFirstEmsCollection = Integer.parseInt(props.getProperty("ontap.ems.collection.days", "7"));
  }

  @Override
  public boolean isCrawlSupported() {
    return false;
  }

  public NetAppOntapFoundationConfiguration getFoundationConfig() {
    return foundationConfig;
  }

  /**
   * Returns an empty Properties for a missing package, so the foundation configuration falls back
   * to its defaults.
   */
  private Properties getPackageProperties(String packageName) {
    PackageConfiguration packageConf = getDataSourceConfiguration().getPackageConfiguration(packageName);
    return packageConf == null ? new Properties() : packageConf.getProperties();
  }

  public int getNumDaysForFirstEmsCollection() {
    return numDaysForFirstEmsCollection;
  }
}
