package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoDataSource;
import com.seldania.sanscreen.acquisition.datasource.cisco.config.CiscoSnmpFoundationConfiguration;

/**
 * The Class BaseBuilder.
 */
public abstract class BaseBuilder {

  /** The configuration. */
  protected final CiscoSnmpFoundationConfiguration configuration;

  /** The cisco data source. */
  protected final CiscoDataSource ciscoDataSource;

  /**
   * Instantiates a new base builder.
   * 
   * @param ciscoDataSource the cisco data source
   */
  public BaseBuilder(CiscoDataSource ciscoDataSource) {
    this.ciscoDataSource = ciscoDataSource;
    // The data source's configuration must be a CiscoSnmpFoundationConfiguration; any other type
    // fails here with a ClassCastException when the builder is created.
    this.configuration = ciscoDataSource.getConfiguration();
  }

}
