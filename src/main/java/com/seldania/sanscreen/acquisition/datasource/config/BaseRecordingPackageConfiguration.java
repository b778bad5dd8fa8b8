/*
 * Abstract configuration base for recording packages that passes every constructor argument to the
 * polling-package configuration and exposes the phone-home period used by
 * BaseRecordingPackage.finishedSample.
 */
package com.seldania.sanscreen.acquisition.datasource.config;

import com.seldania.sanscreen.acquisition.datasource.BaseRecordingPackage;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.BasePollingPackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.util.Properties;

/**
 * A base implementation of {@link com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration}
 * used for recording packages, which use
 * {@link com.seldania.sanscreen.acquisition.framework.recordings.RecordingSession} and
 * {@link com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample}.
 */
public abstract class BaseRecordingPackageConfiguration<RP extends BaseRecordingPackage> extends BasePollingPackageConfiguration<RP>
{

  protected BaseRecordingPackageConfiguration(DataSourceConfiguration configuration, PackageMetaData metaData, String dataSourceName, long dataSourceID, String packageAuditName, Properties props, Licenses licenses, boolean defaultForRecording) throws FrameworkException
  {
    super(configuration, metaData, dataSourceName, dataSourceID, packageAuditName, props, licenses, defaultForRecording);
  }

  // Phone home frequency in days from the service properties, one day by default.
  final private static long phoneHomeFrequencyMs = 24*60*60*1000*Long.parseLong(ServiceManager.getInstance().getProperty("phone.home.frequency.day","1"));

  /**
   * The period is computed once when the class initializes: 24*60*60*1000 is the int 86,400,000,
   * and multiplying it by the parsed long gives a long, so a property value of 2 yields
   * 172,800,000 ms. A value of 0 makes every sample due for reporting, and a non-numeric value
   * throws NumberFormatException during class initialization.
   */
  public long getPhoneHomeFrequencyMs()
  {
    return phoneHomeFrequencyMs;
  }
}
