package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class for event data to be eventually delivered to a processor.  It represents an event and the corresponding data.
 * 
 * <p>This class is to allow an event to be generated without data where the event represents a list of originators that were
 * previously processed but are no longer being processed.
 * 
 *
 * @param <KEY> type of key to uniquely identify object
 * @param <FSD> type of foundation summary data
 */
public class FoundationDataEvent<KEY extends Comparable<? super KEY>, FSD extends FoundationSummaryData<KEY>>
{
    /** foundation data being processed */
    private final FoundationDataReport<FSD> data;
    
    /** a map of missing originators and their keys */
    private final Map<String, Collection<KEY>> missingOriginatorMap;

    
    /**
     * Standard constructor
     * @param data the foundation data to process
     */
    public FoundationDataEvent(FoundationDataReport<FSD> data)
    {
        // A data event never carries a missing-originator map, so getMissingOriginatorMap returns
        // null.
        this.data = data;
        this.missingOriginatorMap = null;
    }
    
    
    /**
     * Missing originator list constructor
     * @param missingOriginatorList a list of originators that are no longer present
     * @param originatorList  a map of the originator and corresponding task mapping
     */
    public FoundationDataEvent(Set<String> missingOriginatorList, Map<String, Collection<KEY>> originatorList)
    {
        // There is no data, so isDataEvent is false. Originators absent from originatorList, or
        // mapped to null, are left out, so the map can be smaller than the set or empty.
        this.data = null;
        this.missingOriginatorMap = new HashMap<>();
        for (String originatorId : missingOriginatorList)
        {
            // The key collections are stored as given, so later changes to them show through this
            // event.
            Collection<KEY> keys = originatorList.get(originatorId);
            if (keys != null)
            {   missingOriginatorMap.put(originatorId, keys); }
        }
    }


    /**
     * Get the foundation data to process (may be <code>null</code> if just an event to notify about)
     * @return the foundation data to process; may be <code>null</code>
     */
    public FoundationDataReport<FSD> getData()
    {
        return data;
    }


    /**
     * Get the map of missing originators and corresponding task mapping
     * @return the map of missing originators
     */
    public Map<String, Collection<KEY>> getMissingOriginatorMap()
    {
        return missingOriginatorMap;
    }
    
    
    /**
     * Indicates whether this event is a data event.
     * @return <code>true</code> if this is a data event; <code>false</code> if this is no data event
     */
    public boolean isDataEvent()
    {   return (this.data != null); }
}
