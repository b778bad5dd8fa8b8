package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

import lombok.Data;

/**
 * An audit of one package's poll on the acquisition server.
 */
@Data
public class DataSourceAudit {
    private long id;
    private long dataSourceId;
    private String packageName;
    private String type;
    private String status;
}
