package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceData;

/**
 * Foundation context is a class that provides the necessary context required when processing foundation data. 
 * Implementation for this class should provide the PerformanceIdResolver and PerformanceData for the associated data source 
 * type.
 */
public interface FoundationContext
{
    /**
     * Returns the ID resolver for the foundation dependant DS which 
     * implements this interface. This is only applicable for performance 
     * item polling for foundation dependant data sources. 
     *   
     * @return the ID resolver if applicable to the DS 
     */
    public PerformanceIdResolver getIdResolver();
    
    /**
     * Returns the performance data cached for the current foundation dependant DS.
     * This is only applicable for performance item polling for foundation dependant data sources.
     * 
     * @return the performance data
     */
    public PerformanceData getPerformanceData();
}
