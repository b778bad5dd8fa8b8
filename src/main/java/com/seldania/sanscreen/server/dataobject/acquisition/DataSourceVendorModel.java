/*
 * Serializable vendor and model entry for a data source type. The entry is filled by the
 * five-argument constructor, or left at its defaults by the empty one, and is then read through
 * getters. It has no setters.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import java.io.Serializable;

/**
 * A vendor model a data source type supports, in its older form (see DataSourceTypeVendorModel):
 * the data source type id, the vendor, the model and the model's display name.
 */
public class DataSourceVendorModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The data source type id as a primitive, so an entry built with the empty constructor reads 0
     * rather than null.
     */
    private long dataSourceType;
    private String vendor;
    private String brand;
    private String model;
    private String modelName;

    /**
     * The empty constructor leaves the strings null and the id at 0.
     */
    public DataSourceVendorModel() {
    }

    public DataSourceVendorModel(long dataSourceType, String vendor, String brand, String model, String modelName) {
        this.dataSourceType = dataSourceType;
        this.vendor = vendor;
        this.brand = brand;
        this.model = model;
        this.modelName = modelName;
    }

    public long getDataSourceType() {
        return dataSourceType;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public String getModelName() {
        return modelName;
    }
}
