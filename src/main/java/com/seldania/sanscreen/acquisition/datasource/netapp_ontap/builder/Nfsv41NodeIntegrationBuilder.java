/*
 * Supplies an IntegrationMetricsIterBase with the type string "nfsv4_1:node" and a list of 109
 * names, all declared below as public String constants. Its lone constructor forwards the context
 * it receives, the type string and a freshly built array that names every constant once. The list
 * matches Nfsv41IntegrationBuilder's in content and order except that "nfsv4_1_ops" is absent. As
 * a result it opens with five aggregate names before the 52 "_total" and 52 "_avg_latency" names.
 * Nothing in the class reads the constants after the constructor has run.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

/**
 * Instances differ only in the PerfContext handed to the constructor; the type string and the list
 * are fixed.
 */
public class Nfsv41NodeIntegrationBuilder extends IntegrationMetricsIterBase {
    /**
     * These are compile-time constants: their values are copied into each class that reads them,
     * so a changed value needs those classes rebuilt. Every constant here has a twin of the same
     * name and value in Nfsv41IntegrationBuilder.
     */
    public static final String LATENCY = "latency";
    public static final String TOTAL_OPS = "total_ops";
    /**
     * No "ops" constant sits between TOTAL_OPS and the throughput names here, so the three
     * throughput names take array indexes 2, 3 and 4, one lower than in the "nfsv4_1" list. Their
     * values keep the "nfs41" prefix, not "nfsv4_1".
     */
    public static final String NFS41_READ_THROUGHPUT = "nfs41_read_throughput";
    public static final String NFS41_THROUGHPUT = "nfs41_throughput";
    public static final String NFS41_WRITE_THROUGHPUT = "nfs41_write_throughput";
    /**
     * This is the first of the 52 "_total" names, and each prefix reappears once in the
     * "_avg_latency" run. The constructor lists every constant by hand, so a new name needs both a
     * declaration and an array entry; a constant declared without an entry is never passed to the
     * superclass.
     */
    public static final String ACCESS_TOTAL = "access_total";
    public static final String BACKCHANNEL_CTL_TOTAL = "backchannel_ctl_total";
    public static final String BIND_CONN_TO_SESSION_TOTAL = "bind_conn_to_session_total";
    public static final String CLOSE_TOTAL = "close_total";
    public static final String COMMIT_TOTAL = "commit_total";
    /**
     * Each run is sorted by string value, with "_" lower than any lowercase letter. That is why
     * "create_session_total" comes before "create_total" here, though "create_avg_latency" comes
     * before "create_session_avg_latency" further down.
     */
    public static final String CREATE_SESSION_TOTAL = "create_session_total";
    public static final String CREATE_TOTAL = "create_total";
    public static final String DELEGPURGE_TOTAL = "delegpurge_total";
    public static final String DELEGRETURN_TOTAL = "delegreturn_total";
    public static final String DESTROY_CLIENTID_TOTAL = "destroy_clientid_total";
    public static final String DESTROY_SESSION_TOTAL = "destroy_session_total";
    public static final String EXCHANGE_ID_TOTAL = "exchange_id_total";
    public static final String FREE_STATEID_TOTAL = "free_stateid_total";
    /**
     * By the same rule, "get_dir_delegation_total" sorts ahead of "getattr_total", "lock_total"
     * ahead of "lockt_total", and "set_ssv_total" ahead of "setattr_total".
     */
    public static final String GET_DIR_DELEGATION_TOTAL = "get_dir_delegation_total";
    public static final String GETATTR_TOTAL = "getattr_total";
    public static final String GETDEVICEINFO_TOTAL = "getdeviceinfo_total";
    public static final String GETDEVICELIST_TOTAL = "getdevicelist_total";
    public static final String GETFH_TOTAL = "getfh_total";
    public static final String LAYOUTCOMMIT_TOTAL = "layoutcommit_total";
    public static final String LAYOUTGET_TOTAL = "layoutget_total";
    public static final String LAYOUTRETURN_TOTAL = "layoutreturn_total";
    public static final String LINK_TOTAL = "link_total";
    public static final String LOCK_TOTAL = "lock_total";
    public static final String LOCKT_TOTAL = "lockt_total";
    public static final String LOCKU_TOTAL = "locku_total";
    public static final String LOOKUP_TOTAL = "lookup_total";
    public static final String LOOKUPP_TOTAL = "lookupp_total";
    public static final String NULL_TOTAL = "null_total";
    public static final String NVERIFY_TOTAL = "nverify_total";
    /**
     * OPEN_DOWNGRADE_TOTAL before OPEN_TOTAL is the second such swap; the latency run orders the
     * same pair the other way.
     */
    public static final String OPEN_DOWNGRADE_TOTAL = "open_downgrade_total";
    public static final String OPEN_TOTAL = "open_total";
    public static final String OPENATTR_TOTAL = "openattr_total";
    public static final String PUTFH_TOTAL = "putfh_total";
    public static final String PUTPUBFH_TOTAL = "putpubfh_total";
    public static final String PUTROOTFH_TOTAL = "putrootfh_total";
    /**
     * The value "read_total", like "write_total", "read_avg_latency" and "write_avg_latency", also
     * appears in the five-name list of Nfsv41NodeMetricsBuilder under the same type string
     * "nfsv4_1:node". Those four names therefore reach two different superclasses.
     */
    public static final String READ_TOTAL = "read_total";
    public static final String READDIR_TOTAL = "readdir_total";
    public static final String READLINK_TOTAL = "readlink_total";
    public static final String RECLAIM_COMPLETE_TOTAL = "reclaim_complete_total";
    public static final String REMOVE_TOTAL = "remove_total";
    public static final String RENAME_TOTAL = "rename_total";
    public static final String RESTOREFH_TOTAL = "restorefh_total";
    public static final String SAVEFH_TOTAL = "savefh_total";
    /**
     * SECINFO is the third swap. Counting CREATE and OPEN, the k-th "_total" and k-th
     * "_avg_latency" names carry different prefixes at six of the 52 positions, so pairing the
     * runs must go by prefix, not by index.
     */
    public static final String SECINFO_NO_NAME_TOTAL = "secinfo_no_name_total";
    public static final String SECINFO_TOTAL = "secinfo_total";
    public static final String SEQUENCE_TOTAL = "sequence_total";
    public static final String SET_SSV_TOTAL = "set_ssv_total";
    public static final String SETATTR_TOTAL = "setattr_total";
    public static final String TEST_STATEID_TOTAL = "test_stateid_total";
    public static final String VERIFY_TOTAL = "verify_total";
    public static final String WANT_DELEGATION_TOTAL = "want_delegation_total";
    /**
     * This is the last "_total" name, at array index 56, which is 5 + 51.
     */
    public static final String WRITE_TOTAL = "write_total";
    /**
     * The 52 "_avg_latency" names fill indexes 57 to 108 and are sorted by value like the run
     * above.
     */
    public static final String ACCESS_AVG_LATENCY = "access_avg_latency";
    public static final String BACKCHANNEL_CTL_AVG_LATENCY = "backchannel_ctl_avg_latency";
    public static final String BIND_CONN_TO_SESSION_AVG_LATENCY = "bind_conn_to_session_avg_latency";
    public static final String CLOSE_AVG_LATENCY = "close_avg_latency";
    public static final String COMMIT_AVG_LATENCY = "commit_avg_latency";
    public static final String CREATE_AVG_LATENCY = "create_avg_latency";
    public static final String CREATE_SESSION_AVG_LATENCY = "create_session_avg_latency";
    public static final String DELEGPURGE_AVG_LATENCY = "delegpurge_avg_latency";
    public static final String DELEGRETURN_AVG_LATENCY = "delegreturn_avg_latency";
    public static final String DESTROY_CLIENTID_AVG_LATENCY = "destroy_clientid_avg_latency";
    public static final String DESTROY_SESSION_AVG_LATENCY = "destroy_session_avg_latency";
    public static final String EXCHANGE_ID_AVG_LATENCY = "exchange_id_avg_latency";
    public static final String FREE_STATEID_AVG_LATENCY = "free_stateid_avg_latency";
    public static final String GET_DIR_DELEGATION_AVG_LATENCY = "get_dir_delegation_avg_latency";
    public static final String GETATTR_AVG_LATENCY = "getattr_avg_latency";
    public static final String GETDEVICEINFO_AVG_LATENCY = "getdeviceinfo_avg_latency";
    public static final String GETDEVICELIST_AVG_LATENCY = "getdevicelist_avg_latency";
    public static final String GETFH_AVG_LATENCY = "getfh_avg_latency";
    public static final String LAYOUTCOMMIT_AVG_LATENCY = "layoutcommit_avg_latency";
    public static final String LAYOUTGET_AVG_LATENCY = "layoutget_avg_latency";
    public static final String LAYOUTRETURN_AVG_LATENCY = "layoutreturn_avg_latency";
    public static final String LINK_AVG_LATENCY = "link_avg_latency";
    public static final String LOCK_AVG_LATENCY = "lock_avg_latency";
    public static final String LOCKT_AVG_LATENCY = "lockt_avg_latency";
    public static final String LOCKU_AVG_LATENCY = "locku_avg_latency";
    public static final String LOOKUP_AVG_LATENCY = "lookup_avg_latency";
    public static final String LOOKUPP_AVG_LATENCY = "lookupp_avg_latency";
    public static final String NULL_AVG_LATENCY = "null_avg_latency";
    public static final String NVERIFY_AVG_LATENCY = "nverify_avg_latency";
    /**
     * "open_avg_latency" sorts ahead of "open_downgrade_avg_latency" because "a" is lower than "d"
     * after "open_".
     */
    public static final String OPEN_AVG_LATENCY = "open_avg_latency";
    public static final String OPEN_DOWNGRADE_AVG_LATENCY = "open_downgrade_avg_latency";
    public static final String OPENATTR_AVG_LATENCY = "openattr_avg_latency";
    public static final String PUTFH_AVG_LATENCY = "putfh_avg_latency";
    public static final String PUTPUBFH_AVG_LATENCY = "putpubfh_avg_latency";
    public static final String PUTROOTFH_AVG_LATENCY = "putrootfh_avg_latency";
    public static final String READ_AVG_LATENCY = "read_avg_latency";
    public static final String READDIR_AVG_LATENCY = "readdir_avg_latency";
    public static final String READLINK_AVG_LATENCY = "readlink_avg_latency";
    public static final String RECLAIM_COMPLETE_AVG_LATENCY = "reclaim_complete_avg_latency";
    public static final String REMOVE_AVG_LATENCY = "remove_avg_latency";
    public static final String RENAME_AVG_LATENCY = "rename_avg_latency";
    public static final String RESTOREFH_AVG_LATENCY = "restorefh_avg_latency";
    public static final String SAVEFH_AVG_LATENCY = "savefh_avg_latency";
    /**
     * In the same way, "secinfo_avg_latency" precedes "secinfo_no_name_avg_latency".
     */
    public static final String SECINFO_AVG_LATENCY = "secinfo_avg_latency";
    public static final String SECINFO_NO_NAME_AVG_LATENCY = "secinfo_no_name_avg_latency";
    public static final String SEQUENCE_AVG_LATENCY = "sequence_avg_latency";
    public static final String SET_SSV_AVG_LATENCY = "set_ssv_avg_latency";
    public static final String SETATTR_AVG_LATENCY = "setattr_avg_latency";
    public static final String TEST_STATEID_AVG_LATENCY = "test_stateid_avg_latency";
    public static final String VERIFY_AVG_LATENCY = "verify_avg_latency";
    public static final String WANT_DELEGATION_AVG_LATENCY = "want_delegation_avg_latency";
    /**
     * This is the final constant and the final element, at index 108; 5 + 52 + 52 gives the 109
     * entries.
     */
    public static final String WRITE_AVG_LATENCY = "write_avg_latency";

    /**
     * Allocates the array anew on each call. With five leading names, index k of the totals run is
     * at 5 + k and index k of the latency run at 57 + k. For k = 5, that puts CREATE_SESSION_TOTAL
     * at 10 and CREATE_AVG_LATENCY at 62.
     */
    public Nfsv41NodeIntegrationBuilder(PerfContext perfContext) {
        // The context goes to the superclass untouched, null or not, since nothing here reads it.
        // The literal "nfsv4_1:node" is the same text that Nfsv41NodeMetricsBuilder passes to its
        // own superclass.
        super(perfContext,
                "nfsv4_1:node",
                new String[] {
                        LATENCY,
                        TOTAL_OPS,
                        NFS41_READ_THROUGHPUT,
                        NFS41_THROUGHPUT,
                        NFS41_WRITE_THROUGHPUT,
                        ACCESS_TOTAL,
                        BACKCHANNEL_CTL_TOTAL,
                        BIND_CONN_TO_SESSION_TOTAL,
                        CLOSE_TOTAL,
                        COMMIT_TOTAL,
                        CREATE_SESSION_TOTAL,
                        CREATE_TOTAL,
                        DELEGPURGE_TOTAL,
                        DELEGRETURN_TOTAL,
                        DESTROY_CLIENTID_TOTAL,
                        DESTROY_SESSION_TOTAL,
                        EXCHANGE_ID_TOTAL,
                        FREE_STATEID_TOTAL,
                        GET_DIR_DELEGATION_TOTAL,
                        GETATTR_TOTAL,
                        GETDEVICEINFO_TOTAL,
                        GETDEVICELIST_TOTAL,
                        GETFH_TOTAL,
                        LAYOUTCOMMIT_TOTAL,
                        LAYOUTGET_TOTAL,
                        LAYOUTRETURN_TOTAL,
                        LINK_TOTAL,
                        LOCK_TOTAL,
                        LOCKT_TOTAL,
                        LOCKU_TOTAL,
                        LOOKUP_TOTAL,
                        LOOKUPP_TOTAL,
                        NULL_TOTAL,
                        NVERIFY_TOTAL,
                        OPEN_DOWNGRADE_TOTAL,
                        OPEN_TOTAL,
                        OPENATTR_TOTAL,
                        PUTFH_TOTAL,
                        PUTPUBFH_TOTAL,
                        PUTROOTFH_TOTAL,
                        READ_TOTAL,
                        READDIR_TOTAL,
                        READLINK_TOTAL,
                        RECLAIM_COMPLETE_TOTAL,
                        REMOVE_TOTAL,
                        RENAME_TOTAL,
                        RESTOREFH_TOTAL,
                        SAVEFH_TOTAL,
                        SECINFO_NO_NAME_TOTAL,
                        SECINFO_TOTAL,
                        SEQUENCE_TOTAL,
                        SET_SSV_TOTAL,
                        SETATTR_TOTAL,
                        TEST_STATEID_TOTAL,
                        VERIFY_TOTAL,
                        WANT_DELEGATION_TOTAL,
                        WRITE_TOTAL,
                        ACCESS_AVG_LATENCY,
                        BACKCHANNEL_CTL_AVG_LATENCY,
                        BIND_CONN_TO_SESSION_AVG_LATENCY,
                        CLOSE_AVG_LATENCY,
                        COMMIT_AVG_LATENCY,
                        CREATE_AVG_LATENCY,
                        CREATE_SESSION_AVG_LATENCY,
                        DELEGPURGE_AVG_LATENCY,
                        DELEGRETURN_AVG_LATENCY,
                        DESTROY_CLIENTID_AVG_LATENCY,
                        DESTROY_SESSION_AVG_LATENCY,
                        EXCHANGE_ID_AVG_LATENCY,
                        FREE_STATEID_AVG_LATENCY,
                        GET_DIR_DELEGATION_AVG_LATENCY,
                        GETATTR_AVG_LATENCY,
                        GETDEVICEINFO_AVG_LATENCY,
                        GETDEVICELIST_AVG_LATENCY,
                        GETFH_AVG_LATENCY,
                        LAYOUTCOMMIT_AVG_LATENCY,
                        LAYOUTGET_AVG_LATENCY,
                        LAYOUTRETURN_AVG_LATENCY,
                        LINK_AVG_LATENCY,
                        LOCK_AVG_LATENCY,
                        LOCKT_AVG_LATENCY,
                        LOCKU_AVG_LATENCY,
                        LOOKUP_AVG_LATENCY,
                        LOOKUPP_AVG_LATENCY,
                        NULL_AVG_LATENCY,
                        NVERIFY_AVG_LATENCY,
                        OPEN_AVG_LATENCY,
                        OPEN_DOWNGRADE_AVG_LATENCY,
                        OPENATTR_AVG_LATENCY,
                        PUTFH_AVG_LATENCY,
                        PUTPUBFH_AVG_LATENCY,
                        PUTROOTFH_AVG_LATENCY,
                        READ_AVG_LATENCY,
                        READDIR_AVG_LATENCY,
                        READLINK_AVG_LATENCY,
                        RECLAIM_COMPLETE_AVG_LATENCY,
                        REMOVE_AVG_LATENCY,
                        RENAME_AVG_LATENCY,
                        RESTOREFH_AVG_LATENCY,
                        SAVEFH_AVG_LATENCY,
                        SECINFO_AVG_LATENCY,
                        SECINFO_NO_NAME_AVG_LATENCY,
                        SEQUENCE_AVG_LATENCY,
                        SET_SSV_AVG_LATENCY,
                        SETATTR_AVG_LATENCY,
                        TEST_STATEID_AVG_LATENCY,
                        VERIFY_AVG_LATENCY,
                        WANT_DELEGATION_AVG_LATENCY,
                        WRITE_AVG_LATENCY});
    }
}
