/*
 * MBean contract that lets the performance debug flag be toggled at runtime; while it is on, error
 * counters are logged after each switch report.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade_snmp;

import com.seldania.sanscreen.acquisition.performance.datasource.BaseSnmpPerformancePackageMBean;

public interface BrocadeFabricPerformancePackageMBean extends BaseSnmpPerformancePackageMBean {

    @Override
    void setPerformanceDebugEnabled(boolean enabled);

    @Override
    boolean isPerformanceDebugEnabled();
}
