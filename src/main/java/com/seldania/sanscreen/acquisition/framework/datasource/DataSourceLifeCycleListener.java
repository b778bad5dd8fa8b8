package com.seldania.sanscreen.acquisition.framework.datasource;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

/**
 * Interface that describe the listener that is notified of the life cycle of
 * a data source: when it starts, when it stops, and when its status changes.
 * 
 */
public interface DataSourceLifeCycleListener {
	/**
	 * This method is called when the data source has started and has just
	 * started to sample data.
	 * 
	 * @param dataSource
	 *            the data source that started sampling data.
	 * @throws FrameworkException
	 *             thrown when there is a problem notifying all listeners
	 */
	void dataSourceStarting(BaseDataSource dataSource) throws FrameworkException;

	/**
	 * This method is called when the data source has been stopped and the
	 * sampling process has just finished.
	 * 
	 * @param dataSource
	 *            the data source that finished sampling data.
	 * @throws FrameworkException
	 *             thrown when there is a problem notifying all listeners
	 */
	void dataSourceStopping(BaseDataSource dataSource) throws FrameworkException;

	/**
	 * This method is called when the data source's status changes
	 * 
	 * @param dataSource
	 *            the data source whose status changed.
	 * @param from
	 *            the old status
	 * @param to
	 *            the new status
	 * @param message
	 *            message regarding the status change.
	 */
	void dataSourceStatusChanged(BaseDataSource dataSource, DataSourceStatus from, DataSourceStatus to, String message);

}
