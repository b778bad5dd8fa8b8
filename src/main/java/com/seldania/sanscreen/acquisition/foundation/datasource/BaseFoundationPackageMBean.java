/*
 * JMX management contract for foundation packages. It adds an immediate crawl trigger and the
 * retire-unreported-originators flag to the polling package operations.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.framework.datasource.BasePollingPackageMBean;

public interface BaseFoundationPackageMBean extends BasePollingPackageMBean
{
	public String crawlNow();
	
	public boolean isRetireUnreportedOriginators();

	public void setRetireUnreportedOriginators(boolean retireUnreportedDevices);
	
}
