/*
 * Reads the SMI-S connection settings for this storage performance data source from its
 * properties, with defaults where a key is unset. The host IP falls back to the foundation
 * configuration, and protocol and port are resolved through HttpUtils. Crawling is reported as
 * unsupported.
 */
package com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.config;

import com.seldania.sanscreen.acquisition.common.HttpUtils;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.InServ3parStoragePerformanceSMISPackage;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class InServ3parStoragePerformanceSMISConfiguration extends StoragePerformanceConfiguration<InServ3parStoragePerformanceSMISPackage> {

	public InServ3parStoragePerformanceSMISConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData, String dataSourceName, long dataSourceID, Properties props, Licenses licenses) throws FrameworkException {
		super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);
    }

	@Override
	public boolean isCrawlSupported() {
	    return false;
	}

	/**
	 * An empty or unset smis.host.ip falls back to the foundation IP. The result is trimmed, and
	 * it is null when the fallback is null too.
	 */
	public String getIp() {
	    String ip = properties.getProperty("smis.host.ip");
        if(StringUtils.isEmpty(ip)){
		    ip = getFoundationConfiguration().getIP();
		}
        return ip == null ? null : ip.trim();
	}

	public String getProtocol()  {
	    return HttpUtils.getProtocol( properties.getProperty("protocol", null) );
	}

	/**
	 * The port override, empty by default, is passed to HttpUtils together with the protocol.
	 */
	public int getPort()  {
	    String overRidePortStr = properties.getProperty("port", "");
	    return HttpUtils.getPort( properties.getProperty("protocol", null), overRidePortStr );
	}


	public String getNamespace() {
		return properties.getProperty("namespace", "root/PG_InterOp");
	}

	public String getUser() {
		return properties.getProperty("user");
	}

	public String getPassword() {
		return properties.getProperty("password");
	}

	/**
	 * Defaults to 3; a non-numeric value makes parseInt throw NumberFormatException.
	 */
	public int getRetries() {
		String retriesConfig = properties.getProperty("attempts", "3");
		return Integer.parseInt(retriesConfig);
	}
	
	/**
	 * The property is in seconds: 30 gives 30000, and the default 0 gives 0.
	 */
	public int getTimeoutMillis(){
	    return (Integer.parseInt( properties.getProperty( "smis.timeout", "0" ) ) * 1000 );
	}
	
	/**
	 * Hands the properties, the current protocol value and the port key name to HttpUtils for
	 * simulation.
	 */
	protected void updatePropertiesForSimulation() {
		String propertyName ="protocol";
		String value = properties.getProperty(propertyName, null);
		HttpUtils.updateHttpPropertiesForSimulation(properties, propertyName, value, "port");
	}

}
