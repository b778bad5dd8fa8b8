package com.seldania.sanscreen.acquisition.performance.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BaseFoundationDependantPackageMBean;

/**
 * Base interface describing the common MBean methods of performance packages
 */
public interface BasePerformancePackageMBean extends BaseFoundationDependantPackageMBean {

	/**
	 * Exposed through the MBean so the flag can be read and set from a management client;
	 * BaseSwitchPerformancePackage only stores it.
	 */
	boolean isPerformanceDebugEnabled();

	void setPerformanceDebugEnabled(boolean debug);

	/**
	 * Give counter details to the end user.
	 * 
	 * @param intervalDescription
	 *            A description of the counter interval to describe
	 * @return a textual description of the associated stored counter information
	 */
	String describeCounterDetails(String intervalDescription);
}
