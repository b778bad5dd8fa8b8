/*
 * Switch foundation package base that adds fabric-specific finalizers to the inherited OData
 * finalizer list whenever the reported root is a FabricRoot. They are appended in a fixed order
 * after the inherited ones. The WWNN finalizer receives whatever getIndividualWwnns returns, and
 * subclasses may override that method.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;

import java.util.List;

public abstract class BaseSwitchFoundationPackage<C extends FoundationConfiguration, CTX extends FoundationSummaryData>
	extends BaseFoundationPackage<C, CTX>
{
	protected BaseSwitchFoundationPackage(BaseDataSource dataSource, C configuration, DataSourceLifeCycleListener dataSourceLifeCycleListener, DataSourceSampleListener dataSourceSampleListener, FoundationUpdateHandler foundationUpdateHandler, OriginatorProvider originatorProvider)
	{
		super(dataSource, configuration, dataSourceLifeCycleListener, dataSourceSampleListener, foundationUpdateHandler, originatorProvider);
	}

	@Override
	protected List<OdataFinalizer> getOdataFinalizers(OData2Root odata2Root)
	{
		// The inherited list is extended in place, so it must be mutable. Roots other than
		// FabricRoot get the list back unchanged.
		List<OdataFinalizer> finalizers = super.getOdataFinalizers(odata2Root);

		if(odata2Root instanceof FabricRoot)
		{
			final FabricRoot fabricRoot = (FabricRoot)odata2Root;

			// Appended in this order after the inherited finalizers: WWNN, node connectivity,
			// logical switch, chassis switch, then unknown.
			finalizers.add(new WwnnFinalizer(fabricRoot, getIndividualWwnns()));
			finalizers.add(new NodeConnectivityFinalizer(fabricRoot));
			finalizers.add(new LogicalSwitchFinalizer(fabricRoot));
			finalizers.add(new ChassisSwitchFinalizer(fabricRoot));
			finalizers.add(new UnknownFinalizer(fabricRoot));
		}

		return finalizers;
	}

	/**
	 * Returns null unless a subclass overrides it, and the value is handed as is to WwnnFinalizer.
	 */
	protected String[] getIndividualWwnns()
	{
		// By default, there are no individual wwnns
		return null;
	}
}
