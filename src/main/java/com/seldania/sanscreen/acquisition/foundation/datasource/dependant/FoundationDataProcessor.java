package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

/**
 * An interface for processing data from foundation data collectors.
 * 
 * @param <FSD> type of foundation data context
 */
public interface FoundationDataProcessor<FSD extends FoundationSummaryData>
{
    /**
     * Called at the beginning of a poll
     */
    public void startFoundationData();
    
    
    /**
     * Process found data.  This method is called for each set of data found by the foundation data collector on each iteration.
     * 
     * @param dataReport data report for objects from the foundation
     * @throws DataSourceErrorException if error occurs creating elements or tasks for the object
     */
    public void processFoundationData(FoundationDataReport<FSD> dataReport) throws DataSourceErrorException;
    
    
    /**
     * Called when an entry is skipped.
     * 
     * @param originatorKey the object key string for the skipped object
     * @throws DataSourceErrorException if error occurs removing elements or tasks associated with skipped object
     */
    public void skippedFoundationData(String originatorKey) throws DataSourceErrorException;

    
    /**
     * Called after the foundation data collector has finished processing
     * @param pollStatus the current status of the data source poll
     */
    public void finishFoundationData(BaseDataSource.PollStatus pollStatus);
    
    /**
     * Called after the session has been stopped
     */
    public void doStop();
}
