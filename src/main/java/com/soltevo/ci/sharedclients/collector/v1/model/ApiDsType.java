/*
 * Data class with a public id and vendor model list; firstVendorModel treats a null list and an
 * empty list alike.
 */
package com.soltevo.ci.sharedclients.collector.v1.model;

import com.google.common.base.MoreObjects;

import java.util.List;

/**
 * A data source type with its vendor models.
 */
public class ApiDsType {
    public long id;
    public List<ApiVendorModel> vendorModels;

    /**
     * @return the first vendor model, or null when the type has none
     */
    public ApiVendorModel firstVendorModel() {
        // The null test comes first, so isEmpty is never called on a null list.
        return vendorModels == null || vendorModels.isEmpty() ? null : vendorModels.get(0);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("vendorModels", vendorModels)
                .toString();
    }
}
