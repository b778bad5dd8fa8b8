package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;

import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Accumulates keys of type KEY and potentially creates per-KEY
 * performanceContext objects.
 * This allows the data from different sources that contributes to create
 * a context to be synchronized together.
 */
public abstract class MappingFoundationDataProcessor<KEY extends Comparable<? super KEY>,FSD extends FoundationSummaryData<KEY>, PC extends PerformanceContext<FSD>>
    extends AccumulatingFoundationDataProcessor<KEY, FSD>
{
    /**
     * TreeMap keeps contexts ordered by the natural order of KEY, so keys must be non-null and
     * comparable to each other.
     */
    private final SortedMap<KEY, PC> performanceContextMap = new TreeMap<KEY, PC>();
	
    public MappingFoundationDataProcessor( PackageConfiguration configuration )
    {
        super(configuration);
    }

    /**
     * A PC will be created for each key of type KEY contained
     * in FoundationSummaryData whenever an PC does not exist for that key.
     * 
     * Hence, each PC contains data for a single KEY.  It can also
     * contain data for multiple types of FSD on behalf of that KEY.
     */
    protected abstract PC createPerformanceContext( KEY key, FoundationDataReport<FSD> data );
    
    /**
     * Controls whether an PC will be created and maintained for a KEY of type KEY.
     * 
     * @param key
     * @return true if an PC is to be created and maintained for the key
     */
    protected boolean accept( final KEY key )
    {
        return true;
    }

    /**
     * Controls whether or not to process an incoming FSD
     * that may contain keys of interest.
     */
    protected boolean accept( final KEY key, final FSD sampleDataSource )
    {
        return true;
    }

    /**
     * @see com.seldania.sanscreen.acquisition.foundation.datasource.dependant.AccumulatingFoundationDataProcessor#doStop()
     */
    @Override
	public final void doStop()
    {
    	super.doStop();
    }
    
    /**
     * Returns the current SortedMap of PerformanceContexts by key.
     */
    public SortedMap<KEY, PC> getPerformanceContextMap()
    {
    	// Returns the live map, not a copy, so changes made by a caller change this processor's
    	// state.
    	return performanceContextMap;
    }
    

    /**
     * Applies all pending foundation events and returns the SortedMap of PerformanceContexts.
     * @throws DataSourceErrorException if no PerformanceContext is present
     */
    public SortedMap<KEY, PC> synchronizeWithFoundation() throws DataSourceErrorException
    {
        FoundationDataEvent<KEY, FSD> event;
        // Events are applied in poll order. A removal after a data event for the same key drops
        // that context, and a later data event creates a fresh one.
        while ((event = poll()) != null) 
        {
            if ( event.isDataEvent() )
            {
                processDataEvent(event.getData());
            }
            else
            {
            	processRemovalEvent(event.getMissingOriginatorMap());
            }
        }
        // Checked after draining, so this throws even when events were consumed. Callers never get
        // an empty map back.
        if ( performanceContextMap.isEmpty() )
        {
        	String msg = "Nothing to run performance against.";
    		EnhancedErrorDetail eed = new EnhancedErrorDetail("packageDependency.html", getPackageConfiguration().getPackageName(), msg);
    		eed.addParam("Package", getPackageConfiguration().getPackageName());
        	throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.PACKAGE_DEPENDENCY, msg, eed);
        }
        return performanceContextMap;
    }

    /**
     * Processes a DataEvent and creates and stores a List of
     * PerformanceContexts, one PC per key of type KEY contained
     * in FoundationSummaryData if no PC exists for that key.
     */
    protected void processDataEvent( final FoundationDataReport<FSD> data ) throws DataSourceErrorException
    {
        //Populate data for each of the keys ... add new contexts when first seen
        for ( final KEY key : data.getData().getKeys() )
        {
            // Keys rejected by accept(key) get no context, and their data in this report is
            // ignored.
            if ( !accept(key) )
            {
                continue;
            }
            PC performanceState = performanceContextMap.get(key);
            if ( performanceState == null )
            {
                // A null from the factory stores nothing. Creation is tried again on the next data
                // event that carries this key.
                performanceState = createPerformanceContext(key, data);
                if( performanceState != null )
                {
                    performanceContextMap.put(key, performanceState);
                }
            }
            if( performanceState != null )
            {
                // This also runs for a context created just above, which was already handed the
                // same report at creation, so it must tolerate seeing it twice.
                performanceState.processFoundationData(data);
            }
        }
    }
    
    /**
     * Originator names are ignored. Every listed key loses its context, and keys without a context
     * are no-ops.
     */
    protected void processRemovalEvent( final Map<String, Collection<KEY>> missingOriginatorMap )
    {
        // Remove the keys from the map where a reporter is missing from a removal event.
    	for ( Collection<KEY> keys : missingOriginatorMap.values())
        {
            for(KEY key : keys)
            {
                // Remove this context.
                performanceContextMap.remove(key);
            }
        }
    }
    
    public boolean contextMapIsEmpty()
    {
    	return performanceContextMap.isEmpty();
    }
    
    public int contextMapSize()
    {
    	return performanceContextMap.size();
    }
    
    public PC synchronizeAndGetSingleContext() throws DataSourceErrorException
    {
    	final SortedMap<KEY, PC> map = synchronizeWithFoundation();
    	// An empty map never reaches here because synchronizeWithFoundation throws first, so only
    	// two or more contexts fail this check.
    	if ( map.size() != 1 )
    	{
			throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Multiple contexts present", null);
    	}
    	return map.values().iterator().next();
    }
}
