package com.seldania.sanscreen.acquisition.framework.datasource.domain;

/**
 * Updating the is active parameter of one data source.
 * Convenient object to store post parameters.
 */
public class UpdateIsActiveForOneDataSourceRequest {
	
	private long dataSourceId;
	
	/**
	 * The getter is named getIsActive to pair with setIsActive under the property name "isActive".
	 * Unset fields stay 0 and false.
	 */
	private boolean isActive;

	public long getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(long dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}
}
