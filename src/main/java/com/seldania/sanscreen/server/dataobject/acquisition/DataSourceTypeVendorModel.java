/*
 * Holds one vendor and model entry for a data source type and converts to and from the older
 * DataSourceVendorModel form. The legacy constructor and getDataSourceVendorModel map fields in
 * opposite directions, so a round trip keeps dsTypeId, vendorName, modelName and modelDescription
 * but loses id, brand and docLink. Equality and hashing use the same six fields, which leaves
 * docLink out of both.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import java.io.Serializable;

public class DataSourceTypeVendorModel implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Stays 0 after the no-arg and legacy-based constructors; only the full constructor or setId
     * gives it a value.
     */
    private long id;    
    private long dsTypeId;
    private String vendorName;
    /**
     * Has no setter, so only the full constructor can set it; both legacy conversions leave it
     * null.
     */
    private String brand;
    private String modelName;
    private String modelDescription;
    /**
     * Left out of equals and hashCode, so two entries that differ only in docLink compare equal
     * and hash alike.
     */
    private String docLink;

    public DataSourceTypeVendorModel() {
    }
    
    // builds from the older vendor model; id, brand and docLink are left unset
    public DataSourceTypeVendorModel(DataSourceVendorModel oldVersion) {
        // The mapping is crossed: the legacy model value goes to modelName, and the legacy
        // modelName goes to modelDescription. getDataSourceVendorModel passes them back in the
        // same positions.
        this.dsTypeId = oldVersion.getDataSourceType();
        this.vendorName = oldVersion.getVendor();
        this.modelName = oldVersion.getModel();
        this.modelDescription = oldVersion.getModelName();
    }
    
    // converts back to the older vendor model, without brand
    public DataSourceVendorModel getDataSourceVendorModel() {
        return new DataSourceVendorModel(this.dsTypeId, this.vendorName, null, this.modelName, this.modelDescription);
    }

    public DataSourceTypeVendorModel(long id, long dsTypeId, String vendorName, String brand, 
                                     String modelName, String modelDescription, String docLink) {
        super();
        this.id = id;
        this.dsTypeId = dsTypeId;
        this.vendorName = vendorName;
        this.brand = brand;
        this.modelName = modelName;
        this.modelDescription = modelDescription;
        this.docLink = docLink;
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

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getBrand() {
        return brand;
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
    
    @Override
    public String toString() {
        // 200 is only the starting capacity; the builder grows if the strings are longer, and null
        // fields print as "null".
        StringBuilder str = new StringBuilder(200);
        str.append("{id=").append(this.id)
            .append(" dsTypeId=").append(this.getDsTypeId())
            .append(" vendorName=").append(this.getVendorName())
            .append(" brand=").append(this.getBrand())
            .append(" modelName=").append(this.getModelName())
            .append(" modelDescription=").append(this.getModelDescription())
            .append(" docLink=").append(this.getDocLink())
            .append('}');
        return str.toString();
    }    
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class match rather than instanceof, so an instance of a subclass never
        // equals a plain instance.
        if (o == null || getClass() != o.getClass()) return false;

        DataSourceTypeVendorModel that = (DataSourceTypeVendorModel) o;

        if (id != that.id) return false;
        if (dsTypeId != that.dsTypeId) return false;
          
        if (modelDescription != null ? !modelDescription.equals(that.modelDescription) : that.modelDescription != null) return false;
        if (modelName != null ? !modelName.equals(that.modelName) : that.modelName != null) return false;
        if (brand != null ? !brand.equals(that.brand) : that.brand != null) return false;
        if (vendorName != null ? !vendorName.equals(that.vendorName) : that.vendorName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XOR of its high and low halves. Then each field is
        // mixed in with multiplier 29. Example: id=1, dsTypeId=2, all strings null gives 1, then
        // 29*1+2=31, then 899, 26071, 756059 and 21925711.
        int result = (int) (id ^ (id >>> 32));
        result = 29 * result + (int) (dsTypeId ^ (dsTypeId >>> 32));
        result = 29 * result + (vendorName != null ? vendorName.hashCode() : 0);
        result = 29 * result + (brand != null ? brand.hashCode() : 0);
        result = 29 * result + (modelName != null ? modelName.hashCode() : 0);
        result = 29 * result + (modelDescription != null ? modelDescription.hashCode() : 0);
        return result;
    }    
    
}
