/*
 * Holds the latest summary data, id resolver and performance data for one key. The constructor and
 * each later processFoundationData call overwrite all three from the given report.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceData;

public class StandardPerformanceContext<KEY extends Comparable<? super KEY>,FSD extends FoundationSummaryData<KEY>>
implements PerformanceContext<FSD>
{
	private final KEY key;
	private PerformanceIdResolver idResolver;
	private PerformanceData performanceData;
	private FSD foundationData;

	public StandardPerformanceContext( final KEY key, final FoundationDataReport<FSD> data )
	{
		this.key = key;
		// Fills the fields from the report that caused this context to be created.
		this.processFoundationData(data);
	}

	public KEY getKey()
	{
		return key;
	}

	public FSD getFoundationSummaryData()
	{
		return foundationData;
	}

	@Override
	public PerformanceIdResolver getIdResolver()
	{
		return idResolver;
	}

	@Override
	public PerformanceData getPerformanceData()
	{
		return performanceData;
	}

	@Override
	public void processFoundationData( final FoundationDataReport<FSD> data )
	{
		// The whole summary data is kept, not just the part for this key.
		this.foundationData = data.getData();
		this.idResolver = data.getIdResolver();
		this.performanceData = data.getPerformanceData();
	}

}
