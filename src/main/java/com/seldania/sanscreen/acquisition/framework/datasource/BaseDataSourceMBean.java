package com.seldania.sanscreen.acquisition.framework.datasource;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

/**
 * Operations and attributes for one data source. start signals failure by throwing
 * FrameworkException; stop declares none.
 */
public interface BaseDataSourceMBean {

	boolean start() throws FrameworkException;
	void stop();
	String getDataSourceName();
	long getDataSourceID();
	String getStatusString();
	
    /**
     * Returns the history of status messages of this <code>DataSource</code> instance.
     * 
     * @return an array of the status messages received so far
     */
    String[] getStatusHistory();
}
