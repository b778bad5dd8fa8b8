/*
 * Composite key pairing an entry's own id with the id of the data source type it belongs to;
 * equality, hashing and toString all use both longs.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.domain;

import java.util.Objects;

public class DataSourceTypeVendorModelId {

    private long id;

    private long dsTypeId;

    public DataSourceTypeVendorModelId() {
    }

    public DataSourceTypeVendorModelId(final long id, final long dsTypeId) {
        this.id = id;
        this.dsTypeId = dsTypeId;
    }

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataSourceTypeVendorModelId that = (DataSourceTypeVendorModelId) o;
        // Both parts must match: the pair id 3, dsTypeId 7 differs from id 3, dsTypeId 8.
        return id == that.id &&
               dsTypeId == that.dsTypeId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, dsTypeId);
    }

    @Override
    public String toString() {
        // Renders, for example, DataSourceTypeVendorModelId{id=3, dsTypeId=7}.
        return "DataSourceTypeVendorModelId{" +
                "id=" + id +
                ", dsTypeId=" + dsTypeId +
                '}';
    }
}
