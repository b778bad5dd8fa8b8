package com.soltevo.acquisition.aquisitionserverside.interfaces.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One message of a data source audit on the acquisition server.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DataSourceAuditDetail {
    private long auditId;
    private String deviceKey;
    private String type;
    private String message;
    private String enhancedErrorDetail;
}
