/*
 * Stand-in for the host virtualization performance configuration of a hypervisor data source,
 * outside code the unit loads by its deploy descriptor (not a real hypervisor manager).
 */
package stubs.plugins;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.hostvirtualization.datasource.config.HostVirtualizationPerformanceConfiguration;

import java.util.Properties;

/**
 * Stands in for the host virtualization performance configuration of a hypervisor data source
 * (outside code the unit loads by its deploy descriptor); its device data file is the foundation's.
 */
public class FileVmPerformanceConfiguration extends HostVirtualizationPerformanceConfiguration<FileVmPerformancePackage> {

	public FileVmPerformanceConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData, String dataSourceName,
			long dataSourceID, Properties props, Licenses licenses) throws FrameworkException {
		super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);
	}

	public String getDataFile() {
		return ((FileHypervisorConfiguration) getFoundationConfiguration()).getDataFile();
	}
}
