/*
 * Marks the MBean type for SNMP-based performance packages; it adds no methods of its own.
 */
package com.seldania.sanscreen.acquisition.performance.datasource;

public interface BaseSnmpPerformancePackageMBean extends BasePerformancePackageMBean {

}
