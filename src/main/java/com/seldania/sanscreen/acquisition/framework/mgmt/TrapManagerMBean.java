/*
 * JMX operations for managing and listing the per-IP trap registrations that TrapManager uses to
 * trigger polls.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

public interface TrapManagerMBean extends FrameworkServiceMBean {
	void registerPackageForTraps(String ip, String dataSourceName, String packageName);

	void unregisterDataSource(String dataSourceName);

	String[] getRegisteredDataSourcesPerIP();

	void clearRegistrations();
}
