/*
 * Supplies one shared Processor for ZapiCluster results that does nothing with each result, for
 * callers that need a processor but no handling.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.util.parallel.Processor;

class ZapiNoOpProcessor implements Processor<ZapiCluster> {

    static final ZapiNoOpProcessor NO_OP_PROCESSOR = new ZapiNoOpProcessor();

    @Override
    public void processResult(final ZapiCluster cluster) {
        // intentionally does nothing
    }
}
