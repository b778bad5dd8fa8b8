package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves and returns a list of FoundationSummary objects
 * from the Foundation package.  Used for legacy switch data sources.
 */
@Deprecated
public class LegacySwitchFoundationDataProcessor<KEY extends Comparable<? super KEY>,FSD extends FoundationSummaryData<KEY>>
extends AccumulatingFoundationDataProcessor<KEY, FSD>
{
	public LegacySwitchFoundationDataProcessor( final PackageConfiguration configuration)
	{
		super(configuration);
	}

	/**
	 * Returns a List of FoundationDataReports that occurred since the last successful call to this method.
	 * If nothing has occurred, the List will be empty.
	 */
    @Deprecated
	public List<FoundationDataReport<FSD>> retrieveFoundationUpdates() throws DataSourceErrorException
	{
		final List<FoundationDataReport<FSD>> localUpdatesFromFoundation = new ArrayList<FoundationDataReport<FSD>>();
		FoundationDataEvent<KEY, FSD> event;
		// Drains every pending event until poll returns null. Removal events are consumed and
		// dropped, so only data reports reach the caller, in poll order.
		while((event = this.poll()) != null)
		{
			if(event.isDataEvent())
			{
				localUpdatesFromFoundation.add(event.getData());
			}
		}
		return localUpdatesFromFoundation;
	}
}
