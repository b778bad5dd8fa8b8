package com.seldania.sanscreen.acquisition.framework.datasource.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This represents a request for audit entries of a specific data source and package.
 */
public class DataSourcePackageAuditRequest {

    /**
     * Both fields are annotated, so Jackson binds them directly. Absent values leave dataSourceId
     * at 0 and packageName null.
     */
    @JsonProperty
    private long dataSourceId;

    @JsonProperty
    private String packageName;


    public long getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(long dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
