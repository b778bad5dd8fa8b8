package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

import lombok.Data;

/**
 * A vendor model of a data source type.
 */
@Data
public class DataSourceTypeVendorModel {
    private DataSourceTypeVendorModelId dataSourceTypeVendorModelId;
    private String vendorName;
    private String brand;
    private String modelName;
    private String modelDescription;
    private String docLink;
}
