/*
 * Defines the contract for a profile handler: the investigator offers each registered profile,
 * together with its associated sub-profiles, to canHandle, and the first handler that accepts it
 * is then asked to handle it, turning the device's CIM data into OData2 roots under the configured
 * device filter.
 */
package com.seldania.sanscreen.acquisition.datasource.smis;

import com.seldania.sanscreen.acquisition.common.DeviceFilter;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;

import java.util.List;

import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.wbem.WBEMException;

@Deprecated
public interface Handler<CF extends FoundationConfiguration, FP extends BaseFoundationPackage<CF, ? extends FoundationSummaryData>> {

    /**
     * Should only decide whether this handler accepts the profile; the registry stops at the first
     * handler that returns true, so registration order settles overlaps.
     */
    public boolean canHandle(Investigator<CF, FP> investigator, CIMInstance profile, List<CIMInstance> subProfiles) throws WBEMException, SchemaException, DataSourceErrorException;
    public List<OData2Root> handle(Investigator<CF, FP> investigator, RootFactory rootFactory, CIMInstance profile, List<CIMInstance> subProfiles, DeviceFilter filter) throws WBEMException, SchemaException, DataSourceErrorException, FrameworkException;

}
