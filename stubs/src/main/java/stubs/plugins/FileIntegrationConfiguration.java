/*
 * Stand-in for the configuration of an integration pack, outside code the unit loads by the deploy
 * descriptor's integration package (not a real pack): names the device data file the pack reads.
 */
package stubs.plugins;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.integration.datasource.config.IntegrationConfiguration;

import java.util.Properties;

/**
 * Stands in for the configuration of an integration pack (outside code the unit loads by the
 * deploy descriptor's integration package): it names the device data file the pack reads.
 */
public class FileIntegrationConfiguration extends IntegrationConfiguration<FileIntegrationPackage> {

	private final String dataFile;

	public FileIntegrationConfiguration(DataSourceConfiguration configuration, PackageMetaData metaData, String dataSourceName,
			long dataSourceID, Properties props, Licenses licenses) throws FrameworkException {
		super(configuration, metaData, dataSourceName, dataSourceID, props, licenses);
		this.dataFile = properties.getProperty("data.file");
	}

	@Override
	public boolean isCrawlSupported() {
		return false;
	}

	public String getDataFile() {
		return dataFile;
	}
}
