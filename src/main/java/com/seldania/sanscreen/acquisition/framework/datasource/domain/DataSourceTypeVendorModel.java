/*
 * Records one vendor and model entry that belongs to a data source type, identified by a composite
 * DataSourceTypeVendorModelId, and keeps the set of data sources linked to it. addDataSource and
 * removeDataSource update both sides of that link, so each data source points back at this entry
 * while it is in the set. The owning type, the version and the data source set are marked
 * JsonIgnore, which leaves them out of Jackson JSON output. Equality and hashing use the id, the
 * descriptive names and the version.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Describe parameters of defined datasource 
 */
public class DataSourceTypeVendorModel {

    private DataSourceTypeVendorModelId dataSourceTypeVendorModelId;

    @JsonIgnore
    private DataSourceType dataSourceType;

    private String vendorName;

    private String brand;

    private String modelName;

    private String modelDescription;

    private String docLink;

    @JsonIgnore
    private long version;

    /**
     * Starts empty rather than null, so addDataSource works on a freshly built object;
     * setDataSources can replace the whole set.
     */
    @JsonIgnore
    private Set<DataSource> dataSources = new HashSet<>();

    public DataSourceTypeVendorModel() {
    }

    public DataSourceTypeVendorModel(final DataSourceTypeVendorModelId dataSourceTypeVendorModelId, final String vendorName,
                                     final String brand, final String modelName,
                                     final String modelDescription) {
        // Delegates with no documentation link.
        this(dataSourceTypeVendorModelId, vendorName, brand, modelName, modelDescription, null);
    }

    public DataSourceTypeVendorModel(final DataSourceTypeVendorModelId dataSourceTypeVendorModelId, final String vendorName,
                                     final String brand, final String modelName,
                                     final String modelDescription, final String docLink) {
        this.dataSourceTypeVendorModelId = dataSourceTypeVendorModelId;
        this.vendorName = vendorName;
        this.brand = brand;
        this.modelName = modelName;
        this.modelDescription = modelDescription;
        this.docLink = docLink;
    }

    public DataSourceTypeVendorModelId getDataSourceTypeVendorModelId() {
        return dataSourceTypeVendorModelId;
    }

    public void setDataSourceTypeVendorModelId(DataSourceTypeVendorModelId dataSourceTypeVendorModelId) {
        this.dataSourceTypeVendorModelId = dataSourceTypeVendorModelId;
    }

    public DataSourceType getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(DataSourceType dataSourceType) {
        this.dataSourceType = dataSourceType;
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

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getDocLink() {
        return docLink;
    }

    public void setDocLink(String docLink) {
        this.docLink = docLink;
    }

    public Set<DataSource> getDataSources() {
        return dataSources;
    }

    public void setDataSources(Set<DataSource> dataSources) {
        this.dataSources = dataSources;
    }

    /**
     * Sets the back-reference before adding, so the data source and this entry agree on their
     * link.
     */
    public void addDataSource(DataSource ds) {
        ds.setVendorModel(this);
        this.dataSources.add(ds);
    }

    /**
     * Removes the data source first, then clears its back-reference to null.
     */
    public void removeDataSource(DataSource ds) {
        this.dataSources.remove(ds);
        ds.setVendorModel(null);
    }

    /**
     * docLink, dataSourceType and dataSources are not compared, so two entries differing only in
     * those are equal. Version is compared, so the same entry at two versions is not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataSourceTypeVendorModel that = (DataSourceTypeVendorModel) o;
        return Objects.equals(dataSourceTypeVendorModelId, that.dataSourceTypeVendorModelId) &&
               version == that.version &&
                Objects.equals(vendorName, that.vendorName) &&
                Objects.equals(brand, that.brand) &&
                Objects.equals(modelName, that.modelName) &&
                Objects.equals(modelDescription, that.modelDescription);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(dataSourceTypeVendorModelId, vendorName, brand, modelName, modelDescription, version);
    }
}
