package com.seldania.sanscreen.server.dataobject.acquisition;

import com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException;

import java.util.List;
import java.util.Properties;

/**
 * Configuration of one data source: its acquisition unit, identity, vendor and model, and the
 * packages of attributes it carries.
 */
public interface DataSourceConfiguration {

	public abstract void setAuId(long auId);

	public abstract void setName(String name);

	public abstract void setResumeTime(long resumeTime);

	public abstract long getAuId();

	public abstract long getDsTypeId();

	public abstract long getId();

	public abstract String getName();

	public abstract long getVendorModelId();

	public abstract String getVendor();

	public abstract String getModel();

	public abstract long getResumeTime();

	public abstract List<Package> getPackages();

	/**
	 * Is used to exclude properties from unifying (like poll and enabled)
	 */
	public abstract List<String> getExcludeFromUnifying();

	/**
	 * Is used to hide properties (mostly user and password) when unifying
	 */
	public abstract List<String> getHideWhenUnifying();

	/**
	 * Assigns values from the given properties to the attributes of this configuration's packages.
	 */
	public abstract void processUnknowProperties(Properties in) throws AcquisitionUnitException;

	public abstract String getDocLink();

}
