/*
 * Serializable base for poll status events, holding the data source name and id, package name and
 * poll start time, all fixed at construction. Its package-private constructor means only classes
 * in this package, such as the start and complete statuses, can extend it.
 */
package com.soltevo.oci.platform.acq.interfaces.data;

import java.io.Serializable;

public abstract class PackagePollStatus implements Serializable {
    private static final long serialVersionUID = 1L;

public static final String NETAPP_FOUNDATION = "netappfoundation";
public static final String NETAPP_STORAGEPERFORMANCE = "netappstorageperformance";

    private final String datasourceName;
    /**
     * Boxed Long, so a null id is accepted and returned as null.
     */
    private final Long datasourceId;
    private final String packageName;
    private final long pollStartTime;

    /**
     * Stores each value as given with no checks.
     */
    PackagePollStatus(String datasourceName, Long datasourceId, String packageName, long pollStartTime) {
        this.datasourceName = datasourceName;
        this.datasourceId = datasourceId;
        this.packageName = packageName;
        this.pollStartTime = pollStartTime;
    }

    public String getDatasourceName() {
        return datasourceName;
    }

    public Long getDatasourceId() {
        return datasourceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPollStartTime() {
        return pollStartTime;
    }
}
