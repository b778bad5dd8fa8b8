/*
 * Stand-in for the foundation configuration of a hypervisor data source, outside code the unit loads
 * by its deploy descriptor (not a real hypervisor manager): its address and device data file.
 */
package stubs.plugins;

import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;

import java.util.Properties;

/**
 * Stands in for the foundation configuration of a hypervisor data source (outside code the unit
 * loads by its deploy descriptor): the manager's address and the device data file it answers from.
 */
public class FileHypervisorConfiguration extends FoundationConfiguration<FileHypervisorFoundationPackage> {

	private final String dataFile;

	public FileHypervisorConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData, String dataSourceName,
			long dataSourceID, Properties props, Licenses licenses) throws FrameworkException {
		super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);
		this.dataFile = properties.getProperty("data.file");
	}

	@Override
	public boolean isMOID() {
		return true;
	}

	@Override
	public boolean isCrawlSupported() {
		return false;
	}

	public String getDataFile() {
		return dataFile;
	}
}
