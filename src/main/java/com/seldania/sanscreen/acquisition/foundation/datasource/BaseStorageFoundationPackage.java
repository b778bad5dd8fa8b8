/*
 * Generic storage-system layer of the foundation package hierarchy. It fixes no type parameters
 * and adds no behaviour beyond passing construction arguments to BaseFoundationPackage, giving
 * storage packages a common type to extend.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;

/**
 * Base class for all Foundation packages that collect Foundation Data for Storage Systems
 */
public abstract class BaseStorageFoundationPackage <C extends FoundationConfiguration, FSD extends FoundationSummaryData>
	extends BaseFoundationPackage<C, FSD>{

	/**
	 * Protected, so only subclasses can construct it. Arguments are forwarded without checks.
	 */
	protected BaseStorageFoundationPackage(BaseDataSource dataSource, C configuration,
			DataSourceLifeCycleListener dataSourceLifeCycleListener, DataSourceSampleListener dataSourceSampleListener,
			FoundationUpdateHandler foundationUpdateHandler, OriginatorProvider originatorProvider) {
		super(dataSource, configuration, dataSourceLifeCycleListener, dataSourceSampleListener,
				foundationUpdateHandler, originatorProvider);
	}

}
