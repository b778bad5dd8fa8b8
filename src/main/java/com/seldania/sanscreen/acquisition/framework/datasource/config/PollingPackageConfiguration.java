package com.seldania.sanscreen.acquisition.framework.datasource.config;

import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;

import java.util.List;

/**
 * A package configuration interface for a polling Package.
 * 
 */
public interface PollingPackageConfiguration<P extends PollingPackage> extends PackageConfiguration<P> {

    /**
     * The poll time is given in milliseconds, but the poll start time is given in minutes.
     */
    int getPollTimeMillis();

    long getPollTimeMillisAsLong();

    int getPollStartTimeMins();

    /**
     * Get the package lease time.
     * 
     * @return the lease time, or null if not set.
     */
    Long getLeaseTimeMillis();

    List<String> getNonDecryptableProperties();

}
