package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

import lombok.Data;

/**
 * ID of a vendor model, with the ID of its data source type.
 */
@Data
public class DataSourceTypeVendorModelId {
    private long id;
    private long dsTypeId;
}
