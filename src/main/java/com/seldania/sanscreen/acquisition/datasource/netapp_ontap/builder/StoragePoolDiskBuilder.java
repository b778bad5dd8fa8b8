/*
 * Reads storage-pool-disk-get-iter records and adds one ZapiStoragePoolDisk per record to the
 * cluster, holding the disk, its storage pool and its usable size. It follows the same pattern as
 * the aggregate builder. The request is paged and limited to three attributes of
 * storage-pool-disk-info. Its error filter accepts only a version mismatch reporting a missing
 * API.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiStoragePoolDisk;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class StoragePoolDiskBuilder extends ZapiIterBase<ZapiCluster> {

    static final String STORAGE_POOL_DISK_GET_ITER  = "storage-pool-disk-get-iter";

    StoragePoolDiskBuilder(ZapiCluster parent, ZapiClient client) {
        super(parent, client, RequestBuilder.requestBuilder(STORAGE_POOL_DISK_GET_ITER,
                client.getIteratorMaxRecords()).desiredAttrs(
                "storage-pool-disk-info", "disk", "storage-pool", "disk-usable-size"
                ));
    }

    // Ignore the error when the API is not available on this ONTAP version
    @Override
    protected boolean filterDsee(DataSourceErrorException dsee) {
        final DataSourceErrorType type = dsee.getType();
        final String reason = dsee.getMessage();
        // Returns true only for VERSION_MISMATCH whose message contains the missing-API text;
        // every other error returns false.
        if (DataSourceErrorType.VERSION_MISMATCH.equals(type) &&
                reason.contains("Unable to find API: ")) {
            return true;
        }
        return false;
    }

    @Override
    void update() {
        ZapiStoragePoolDisk storagePoolDisk = parent.newStoragePoolDisk();
        storagePoolDisk.setDisk(getVal("disk"));
        storagePoolDisk.setStoragePool(getVal("storage-pool"));
        // disk-usable-size is parsed to a long, while disk and storage-pool stay as strings.
        storagePoolDisk.setDiskUsableSize(ParseUtils.parseLong(getVal("disk-usable-size")));
        parent.getStoragePoolDisks().addUnique(storagePoolDisk);
    }

}
