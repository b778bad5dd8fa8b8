/*
 * Data class of two public long ids, both 0 until set, printed through Guava's toStringHelper.
 */
package com.soltevo.ci.sharedclients.collector.v1.model;

import com.google.common.base.MoreObjects;

/**
 * ID of a vendor model, with the ID of the data source type it belongs to.
 */
public class ApiVendorModelId {
    public long id;
    public long dsTypeId;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("dsTypeId", dsTypeId)
                .toString();
    }
}
