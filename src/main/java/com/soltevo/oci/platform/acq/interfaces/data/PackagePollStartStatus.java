/*
 * Marks the start of a package poll, carrying only the data source name and id, package name and
 * start time.
 */
package com.soltevo.oci.platform.acq.interfaces.data;

public class PackagePollStartStatus extends PackagePollStatus {
    private static final long serialVersionUID = 1L;

public PackagePollStartStatus(String datasourceName, Long datasourceId, String packageName, long pollStartTime) {
        super(datasourceName, datasourceId, packageName, pollStartTime);
    }
}
