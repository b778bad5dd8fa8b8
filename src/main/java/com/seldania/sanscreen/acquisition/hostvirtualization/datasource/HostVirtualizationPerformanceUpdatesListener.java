package com.seldania.sanscreen.acquisition.hostvirtualization.datasource;

import java.util.Map;

/**
 * Used to report performance results received by
 * producer performance packages.
 */

public interface HostVirtualizationPerformanceUpdatesListener {
	
	/**
     * Report performance for virtual machines.<br/>
     * 
     * @param aPackage Package running the collection.
     * @param deltaReadMap Performance for each VM (in the given time span).
     */
	void reportVirtualMachinePerformance(BaseHostVirtualizationPerformancePackage aPackage, String dataSourceManageURL, long sampleTime, Map<String, String> deltaReadMap, 
    		long nextTimeAvailable);
	
	/**
     * Report performance for the parent entities of virtual machines such as
     * hosts and clusters.<br/>
     * 
     * @param aPackage Package running the collection.
     * @param deltaReadMap Performance for each parent entity (in the given time span).
     */
	void reportHostPerformance(BaseHostVirtualizationPerformancePackage aPackage, String dataSourceManageURL, long sampleTime, Map<String, String> deltaReadMap, 
    		long nextTimeAvailable);
	
	/**
	 * Same contract as the VM and host reports, for virtual disk performance.
	 */
	void reportVirtualDiskPerformance(BaseHostVirtualizationPerformancePackage aPackage, String dataSourceManageURL, long sampleTime, Map<String, String> deltaReadMap, 
    		long nextTimeAvailable);
	
	/**
	 * Same contract as the VM and host reports, for datastore performance.
	 */
	void reportDataStorePerformance(BaseHostVirtualizationPerformancePackage aPackage, String dataSourceManageURL, long sampleTime, Map<String, String> deltaReadMap, 
    		long nextTimeAvailable);
}
