/*
 * Bean describing one vendor model of a data source type: its compound id, vendor name, brand,
 * model name, description and documentation link, all set and read through plain accessors with no
 * checks.
 */
package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

/**
 * A vendor model of a data source type.
 */
public class DataSourceTypeVendorModel {
    /**
     * The id is a separate DataSourceTypeVendorModelId object, so a model is identified by its own
     * id together with its data source type id; a new instance holds null here.
     */
    private DataSourceTypeVendorModelId dataSourceTypeVendorModelId;
    private String vendorName;
    private String brand;
    private String modelName;
    private String modelDescription;
    private String docLink;

    public DataSourceTypeVendorModelId getDataSourceTypeVendorModelId() {
        return dataSourceTypeVendorModelId;
    }

    public void setDataSourceTypeVendorModelId(DataSourceTypeVendorModelId dataSourceTypeVendorModelId) {
        this.dataSourceTypeVendorModelId = dataSourceTypeVendorModelId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public String getDocLink() {
        return docLink;
    }

    public void setDocLink(String docLink) {
        this.docLink = docLink;
    }
}
