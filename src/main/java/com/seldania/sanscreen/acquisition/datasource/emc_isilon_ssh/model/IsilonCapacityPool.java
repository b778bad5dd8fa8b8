/*
 * Exposes a pool's byte capacities and whether all of them are known.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

public interface IsilonCapacityPool {
    Long getAvailableBytes();

    Long getVirtualHotSpareBytes();

    Long getTotalBytes();

    Long getFreeBytes();

    boolean hasAllCapacities();
}
