/*
 * Tracks a single storage key's element within multi-element summary data. Both the constructor
 * and processFoundationData take this key's element out of the report and replace the id resolver
 * and performance data, so the context always reflects the latest report.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.MultiElementFoundationSummaryData;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceData;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;

public class StorageElementPerformanceContext <ELEM> implements PerformanceContext<MultiElementFoundationSummaryData<ELEM>>
{
    private final Storage.StorageKey key;
    private PerformanceIdResolver idResolver;
    private PerformanceData performanceData;
    private ELEM elementData;

    /**
     * Repeats the assignments in processFoundationData directly instead of calling that method.
     */
    public StorageElementPerformanceContext( Storage.StorageKey key, FoundationDataReport<MultiElementFoundationSummaryData<ELEM>> data )
    {
        this.key = key;
        // Only this key's element is stored, unlike StandardPerformanceContext, which keeps the
        // whole summary.
        this.elementData = data.getData().getElement(key);
        this.idResolver = data.getIdResolver();
        this.performanceData = data.getPerformanceData();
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
	public void processFoundationData( FoundationDataReport<MultiElementFoundationSummaryData<ELEM>> data )
	{
        this.elementData = data.getData().getElement(key);
        this.idResolver = data.getIdResolver();
        this.performanceData = data.getPerformanceData();
	}

	public ELEM getFoundationSummaryData()
	{
		return elementData;
	}

	/**
	 * Fixed at construction, while the element, resolver and performance data change with every
	 * report.
	 */
	public Storage.StorageKey getKey()
	{
		return key;
	}
}
