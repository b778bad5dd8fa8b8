/*
 * Reads storage-pool-aggregate-get-iter records and adds one ZapiStoragePoolAggregate per record
 * to the cluster. Each holds the aggregate, node, storage pool and used capacity. The request asks
 * for only those four attributes of storage-pool-aggregate-info, in pages sized by the client's
 * iterator limit. A version-mismatch error reporting a missing API is filtered out.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiStoragePoolAggregate;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class StoragePoolAggrBuilder extends ZapiIterBase<ZapiCluster> {

    static final String STORAGE_POOL_AGGREGATE_GET_ITER = "storage-pool-aggregate-get-iter";

    StoragePoolAggrBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client, RequestBuilder.requestBuilder(STORAGE_POOL_AGGREGATE_GET_ITER,
                client.getIteratorMaxRecords()).desiredAttrs(
                "storage-pool-aggregate-info",
                "aggregate", "node", "storage-pool", "used-capacity"
                ));
    }

    // Ignore the error when the API is not available on this ONTAP version
    @Override
    protected boolean filterDsee(DataSourceErrorException dsee) {
        final DataSourceErrorType type = dsee.getType();
        final String reason = dsee.getMessage();
        // Both conditions must hold: the type must be VERSION_MISMATCH and the message must
        // contain the missing-API text. Any other error returns false, including a version
        // mismatch with a different message.
        if (DataSourceErrorType.VERSION_MISMATCH.equals(type) &&
                reason.contains("Unable to find API: ")) {
            return true;
        }
        return false;
    }

    @Override
    void update() {
        ZapiStoragePoolAggregate storagePoolAggr = parent.newStoragePoolAggr();
        storagePoolAggr.setAggr(getVal("aggregate"));
        storagePoolAggr.setNode(getVal("node"));
        storagePoolAggr.setStoragePool(getVal("storage-pool"));
        // Only used-capacity is parsed, to a long by ParseUtils; the other three fields stay
        // strings.
        storagePoolAggr.setUsedCapacity(ParseUtils.parseLong(getVal("used-capacity")));
        parent.getStoragePoolAggrs().addUnique(storagePoolAggr);
    }

}
