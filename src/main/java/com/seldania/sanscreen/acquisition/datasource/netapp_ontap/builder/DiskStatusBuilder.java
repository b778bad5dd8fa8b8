/*
 * Reuses DiskBuilder's parsing with a smaller request that asks only for uid, name, type and
 * ownership fields, and overrides update() to set just those on the PerfContext's cluster.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiDisk;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class DiskStatusBuilder extends DiskBuilder {

    static final String DISK_STATUS_BUILDER = "DiskStatusBuilder";


    public DiskStatusBuilder(PerfContext perfContext) {
        super(perfContext.cluster, perfContext.client,
                RequestBuilder.requestBuilder(STORAGE_DISK_GET_ITER, perfContext.client.getIteratorMaxRecords())
                        .desiredAttrs("storage-disk-info", DISK_UID, DISK_NAME, DISK_TYPE)
                        .desiredAttrs("storage-disk-info.disk-ownership-info", IS_FAILED, OWNER_NODE_NAME)
        );
    }

    @Override
    void update() {
        // Each update creates a new disk instead of using the working disk; path and share
        // elements are not requested here.
        ZapiDisk disk = parent.newDisk(); // we don't use working disk.. create new here

        disk.setUid(getVal(DISK_UID));
        disk.setDiskName(getVal(DISK_NAME));

        // There is no fallback to the inventory disk type, since inventory info is not requested.
        disk.setType(getVal(DISK_TYPE));

        disk.setFailed(ParseUtils.parseBoolean(getVal("disk-ownership-info." + IS_FAILED)));
        disk.setOwnerNodeName(getVal("disk-ownership-info." + OWNER_NODE_NAME));

        parent.getDisks().addUnique(disk);
    }
}
