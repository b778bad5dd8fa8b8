/*
 * Base configuration for packages that depend on the foundation package of the same data source.
 * The number of samples kept for recording is fixed once, at construction. The foundation
 * configuration is looked up under the "foundation" key on every call.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.dependant.config;

import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BaseFoundationDependantPackage;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.BasePollingPackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;

import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class FoundationDependantConfiguration<FDP extends BaseFoundationDependantPackage> extends BasePollingPackageConfiguration<FDP> {

	private static final Logger logger = Logger.getLogger(FoundationDependantConfiguration.class);

	/**
	 * Number of samples used for recording.
	 */
	private final int recordingSamples;

	protected FoundationDependantConfiguration(DataSourceConfiguration configuration, PackageMetaData metaData, String dataSourceName, long dataSourceID, String packageAuditName, Properties props, Licenses licenses,
			boolean defaultForRecording) throws FrameworkException {
		super(configuration, metaData, dataSourceName, dataSourceID, packageAuditName, props, licenses, defaultForRecording);

		this.recordingSamples = calcNumberOfSamples(props);
	}

	/**
	 * Picks the sample count in priority order. First comes the recording.performanceSampleSize
	 * system property, then recording.performanceWindowHours converted through the poll interval,
	 * then the recording.samples package property, and finally 5. For example, a 24-hour window
	 * polled every 15 minutes gives 24 * 60 / 15 = 96 samples.
	 */
	private int calcNumberOfSamples(Properties props) {
		try {
			String sampleSize = System.getProperty("recording.performanceSampleSize");
			if (sampleSize != null) {
				logger.info("Setting recordingSamples from recording.performanceSampleSize to " + sampleSize);
				return Integer.parseInt(sampleSize);
			}

			String sampleWindow = System.getProperty("recording.performanceWindowHours");
			if (sampleWindow != null) {
				// Integer division, so a 90-second poll counts as 1 minute. A poll under one
				// minute gives 0, and the division below then throws ArithmeticException, which
				// the catch turns into the default of 5.
				long pollInMinutes = getPollTimeMillis() / (60 * 1000);
				int samples = (int) ((Long.valueOf(sampleWindow) * 60) / pollInMinutes);
				logger.info("Setting recordingSamples from recording.performanceWindowHours; sampleWindow: " + sampleWindow + " hours; pollInMinutes: " + pollInMinutes + "; samples = " + samples);
				return samples;
			}

			return Integer.parseInt(props.getProperty("recording.samples", "5"));
		} catch (Exception ex) {
			logger.warn("Exception getting numerOfSamples; using default of 5", ex);
			// eat it and use default
		}
		return 5;
	}

	public int getRecordingSamples() {
		return recordingSamples;
	}

	/**
	 * Not cached: each call reads whatever the data source configuration holds under "foundation"
	 * at that moment, which can be null. BasePerformanceConfiguration checks for that.
	 */
	public final FoundationConfiguration getFoundationConfiguration() {
		return (FoundationConfiguration) getDataSourceConfiguration().getPackageConfiguration("foundation");
	}

}
