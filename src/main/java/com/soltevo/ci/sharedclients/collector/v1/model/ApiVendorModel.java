/*
 * Wraps a single ApiVendorModelId field; toString renders it through Guava's toStringHelper, so
 * the output depends on that type's own toString.
 */
package com.soltevo.ci.sharedclients.collector.v1.model;

import com.google.common.base.MoreObjects;

@SuppressWarnings("WeakerAccess")
public class ApiVendorModel {
    public ApiVendorModelId dataSourceTypeVendorModelId;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dataSourceTypeVendorModelId", dataSourceTypeVendorModelId)
                .toString();
    }
}
