/*
 * Configures an IntegrationMetricsIterBase for the "qtree" object. It asks for node and vserver
 * names and uuids, the parent volume, and CIFS, internal and NFS operation counters.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class QtreeIntegrationBuilder extends IntegrationMetricsIterBase {
    public static final String PARENT_VOL = "parent_vol";
    public static final String CIFS_OPS = "cifs_ops";
    public static final String INTERNAL_OPS = "internal_ops";
    public static final String NFS_OPS = "nfs_ops";

    public QtreeIntegrationBuilder(PerfContext perfContext) {
        super(perfContext, "qtree", new String[] {
                "node_name", "node_uuid", "vserver_name", "vserver_uuid",
                PARENT_VOL,
                CIFS_OPS, INTERNAL_OPS, NFS_OPS
        });
    }
}
