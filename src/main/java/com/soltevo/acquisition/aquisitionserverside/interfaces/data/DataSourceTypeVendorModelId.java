/*
 * Pairs a model id with the id of its data source type as two longs, both 0 on a new instance
 * until their setters run.
 */
package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

/**
 * ID of a vendor model, with the ID of its data source type.
 */
public class DataSourceTypeVendorModelId {
    private long id;
    private long dsTypeId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDsTypeId() {
        return dsTypeId;
    }

    public void setDsTypeId(long dsTypeId) {
        this.dsTypeId = dsTypeId;
    }
}
