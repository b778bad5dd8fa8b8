package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

import lombok.Data;

/**
 * One named attribute of a data source; encrypted attributes hold their value encrypted with the
 * acquisition unit's key.
 */
@Data
public class DataSourceAttribute {
    private String name;
    private String value;
}
