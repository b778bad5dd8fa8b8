/*
 * Holds the connection settings of the data source, read once from its properties in the
 * constructor with defaults, and reports that the source supports MOIDs and crawling.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.config;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioHttpFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;

import java.util.Properties;

public class XtremioHttpConfiguration extends FoundationConfiguration<XtremioHttpFoundationPackage>
{
	private final int port;
	private final int timeoutSeconds;
	private final int retryCount;
	private final boolean enableCertificateCheck;

	
	public XtremioHttpConfiguration(DataSourceConfiguration dataSourceConfiguration, PackageMetaData metaData,
			String dataSourceName, long dataSourceID, Properties props, Licenses licenses) throws FrameworkException {
		super(dataSourceConfiguration, metaData, dataSourceName, dataSourceID, props, licenses);

		// Missing keys fall back to port 443, a 60 second timeout and 3 retries; a value that is
		// not an integer makes parseInt throw NumberFormatException, and construction fails.
		this.port = Integer.parseInt(properties.getProperty("port", "443"));
		this.timeoutSeconds = Integer.parseInt(properties.getProperty("timeout", "60"));
		this.retryCount = Integer.parseInt(properties.getProperty("retries", "3"));
		// Boolean.valueOf yields true only for the text true, ignoring case, so a missing property
		// leaves certificate checking off.
		this.enableCertificateCheck = Boolean.valueOf(properties.getProperty("host.certificate.verification"));
	}

	@Override
	public boolean isMOID() {
		// These are fixed answers that do not depend on the properties.
		return true;
	}

	@Override
	public boolean isCrawlSupported() {
		return true;
	}

	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getPort() {
		return port;
	}

	public boolean isEnableCertificateCheck() {
		return enableCertificateCheck;
	}
}
