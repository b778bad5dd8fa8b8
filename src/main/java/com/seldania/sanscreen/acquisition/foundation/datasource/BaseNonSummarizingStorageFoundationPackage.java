/*
 * Storage counterpart of the non-summarizing package base. It builds on
 * BaseStorageFoundationPackage with NullFoundationSummaryData, refuses summary listeners, and
 * reports OData through reportOData2 with an empty summary object created per call. Both methods
 * are final, so subclasses only supply the storage collection itself.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.NullFoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;

/**
 * Base class for all Storage Foundation Packages that report Foundation Data
 * but don't need to use the Foundation Context to report their data via Performance Listeners.
 */
public abstract class BaseNonSummarizingStorageFoundationPackage<C extends FoundationConfiguration>
		extends BaseStorageFoundationPackage<C, NullFoundationSummaryData>{

	/**
	 * All arguments go straight to the storage base constructor.
	 */
	public BaseNonSummarizingStorageFoundationPackage(BaseDataSource dataSource, C configuration,
			DataSourceLifeCycleListener dataSourceLifeCycleListener, DataSourceSampleListener dataSourceSampleListener,
			FoundationUpdateHandler foundationUpdateHandler, OriginatorProvider originatorProvider) {
		super(dataSource, configuration, dataSourceLifeCycleListener, dataSourceSampleListener,
				foundationUpdateHandler, originatorProvider);
		
	}

	
	/**
	 * Declared with the raw listener type. The call always throws, whatever listener is passed.
	 */
	@Override
	public final void addUpdatesListener(FoundationSummaryListener updatesListener)
	{
		throw new UnsupportedOperationException("Package does not support Foundation Listeners");
	}
	
	
	public final void reportOData2(OData2Root odataRoot, String originatorDisplayName) throws DataSourceErrorException, FrameworkException
	{
		// Delegates to the inherited reportFoundationData with a fresh NullFoundationSummaryData
		// each time.
		super.reportFoundationData(odataRoot, originatorDisplayName, new NullFoundationSummaryData());
	}

}
