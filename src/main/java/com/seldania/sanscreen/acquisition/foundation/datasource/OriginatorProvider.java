/*
 * Declares lookups of originator IDs, either by fabric ID, EUID and version or by data source ID,
 * serial number, product name and periodic flag, plus deletion per fabric.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

public interface OriginatorProvider
{
    long getOriginatorID (Long fabricId, String fabricEuid, String version) throws FrameworkException;
    long getOriginatorID (long dataSourceId, String dataSourceSN, String productName, boolean isPeriodic)  throws FrameworkException;
    void deleteOriginatorID (Long fabricId, String fabricEuid) throws FrameworkException;
}
