package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;

/**
 * A data source as the acquisition server holds it.
 */
@Data
public class DataSource {

    public enum Type {
        REGULAR,
        ETHERNET,
        ONTAP
    }

    private long id;
    private long auId;
    private String name;
    private Type type;
    private DataSourceTypeVendorModel vendorModel;
    private String status;
    private String statusExt;
    private long time;
    private long resumeTime;
    private int manual;
    private boolean active;
    private Set<DataSourceAttribute> attributes = new HashSet<>();
}
