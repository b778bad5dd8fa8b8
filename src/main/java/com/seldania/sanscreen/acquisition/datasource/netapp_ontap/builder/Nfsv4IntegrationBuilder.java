/*
 * Defines the counter names for a performance object called "nfsv4" and hands them, with the
 * caller's PerfContext, to IntegrationMetricsIterBase in one constructor call. The names fall into
 * three groups: six summary counters, a "_total" counter for each of 38 operations, and an
 * "_avg_latency" counter for each of the same 38 operations, 82 names in all. The class declares
 * no methods or state beyond these constants, so everything done with the names after construction
 * happens in the base class.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class Nfsv4IntegrationBuilder extends IntegrationMetricsIterBase {

  /**
   * Summary counters not tied to one operation. LATENCY and TOTAL_OPS hold the same strings as the
   * matching constants in Nfsv4NodeIntegrationBuilder, but the three throughput names here use an
   * nfs4_ prefix where that class uses nfs41_, so a throughput value must be looked up with the
   * constants of the builder that asked for it.
   */
  public static final String LATENCY = "latency";
  public static final String TOTAL_OPS = "total_ops";
  /**
   * NFSV4_OPS is listed here and in Nfsv4NodeMetricsBuilder but is not among the names
   * Nfsv4NodeIntegrationBuilder requests for "nfsv4:node".
   */
  public static final String NFSV4_OPS = "nfsv4_ops";
  public static final String NFS4_READ_THROUGHPUT = "nfs4_read_throughput";
  public static final String NFS4_THROUGHPUT = "nfs4_throughput";
  public static final String NFS4_WRITE_THROUGHPUT = "nfs4_write_throughput";

  /**
   * One total per operation, and every name in this group has a partner in the _avg_latency group
   * below, for example ACCESS_TOTAL with ACCESS_AVG_LATENCY. The string value, not the Java
   * identifier, is what reaches the base constructor, so editing a value changes the counter name
   * asked for.
   */
  public static final String ACCESS_TOTAL = "access_total";
  public static final String CLOSE_TOTAL = "close_total";
  public static final String COMMIT_TOTAL = "commit_total";
  public static final String CREATE_TOTAL = "create_total";
  public static final String DELEGPURGE_TOTAL = "delegpurge_total";
  public static final String DELEGRETURN_TOTAL = "delegreturn_total";
  public static final String GETATTR_TOTAL = "getattr_total";
  public static final String GETFH_TOTAL = "getfh_total";
  public static final String LINK_TOTAL = "link_total";
  public static final String LOCK_TOTAL = "lock_total";
  public static final String LOCKT_TOTAL = "lockt_total";
  public static final String LOCKU_TOTAL = "locku_total";
  public static final String LOOKUP_TOTAL = "lookup_total";
  public static final String LOOKUPP_TOTAL = "lookupp_total";
  public static final String NULL_TOTAL = "null_total";
  public static final String NVERIFY_TOTAL = "nverify_total";
  /**
   * OPEN_CONFIRM, RELEASE_LOCK_OWNER, RENEW, SETCLIENTID and SETCLIENTID_CONFIRM exist only in
   * this class; Nfsv4NodeIntegrationBuilder declares none of them and has names such as
   * CREATE_SESSION_TOTAL and SEQUENCE_TOTAL instead.
   */
  public static final String OPEN_CONFIRM_TOTAL = "open_confirm_total";
  public static final String OPEN_DOWNGRADE_TOTAL = "open_downgrade_total";
  public static final String OPEN_TOTAL = "open_total";
  public static final String OPENATTR_TOTAL = "openattr_total";
  public static final String PUTFH_TOTAL = "putfh_total";
  public static final String PUTPUBFH_TOTAL = "putpubfh_total";
  public static final String PUTROOTFH_TOTAL = "putrootfh_total";
  public static final String READ_TOTAL = "read_total";
  public static final String READDIR_TOTAL = "readdir_total";
  public static final String READLINK_TOTAL = "readlink_total";
  public static final String RELEASE_LOCK_OWNER_TOTAL = "release_lock_owner_total";
  public static final String REMOVE_TOTAL = "remove_total";
  public static final String RENAME_TOTAL = "rename_total";
  public static final String RENEW_TOTAL = "renew_total";
  public static final String RESTOREFH_TOTAL = "restorefh_total";
  public static final String SAVEFH_TOTAL = "savefh_total";
  public static final String SECINFO_TOTAL = "secinfo_total";
  public static final String SETATTR_TOTAL = "setattr_total";
  public static final String SETCLIENTID_CONFIRM_TOTAL = "setclientid_confirm_total";
  public static final String SETCLIENTID_TOTAL = "setclientid_total";
  public static final String VERIFY_TOTAL = "verify_total";
  public static final String WRITE_TOTAL = "write_total";

  /**
   * Average-latency counters, one for each operation in the totals group. Pairs are not always
   * declared in the same relative order as their totals: here SETCLIENTID precedes
   * SETCLIENTID_CONFIRM and OPEN precedes OPEN_CONFIRM, the reverse of the totals group, and the
   * constructor array keeps each group's own order.
   */
  public static final String ACCESS_AVG_LATENCY = "access_avg_latency";
  public static final String CLOSE_AVG_LATENCY = "close_avg_latency";
  public static final String COMMIT_AVG_LATENCY = "commit_avg_latency";
  public static final String CREATE_AVG_LATENCY = "create_avg_latency";
  public static final String DELEGPURGE_AVG_LATENCY = "delegpurge_avg_latency";
  public static final String DELEGRETURN_AVG_LATENCY = "delegreturn_avg_latency";
  public static final String GETATTR_AVG_LATENCY = "getattr_avg_latency";
  public static final String GETFH_AVG_LATENCY = "getfh_avg_latency";
  public static final String LINK_AVG_LATENCY = "link_avg_latency";
  public static final String LOCK_AVG_LATENCY = "lock_avg_latency";
  public static final String LOCKT_AVG_LATENCY = "lockt_avg_latency";
  public static final String LOCKU_AVG_LATENCY = "locku_avg_latency";
  public static final String LOOKUP_AVG_LATENCY = "lookup_avg_latency";
  public static final String LOOKUPP_AVG_LATENCY = "lookupp_avg_latency";
  public static final String NULL_AVG_LATENCY = "null_avg_latency";
  public static final String NVERIFY_AVG_LATENCY = "nverify_avg_latency";
  public static final String OPEN_AVG_LATENCY = "open_avg_latency";
  public static final String OPEN_CONFIRM_AVG_LATENCY = "open_confirm_avg_latency";
  public static final String OPEN_DOWNGRADE_AVG_LATENCY = "open_downgrade_avg_latency";
  public static final String OPENATTR_AVG_LATENCY = "openattr_avg_latency";
  public static final String PUTFH_AVG_LATENCY = "putfh_avg_latency";
  public static final String PUTPUBFH_AVG_LATENCY = "putpubfh_avg_latency";
  public static final String PUTROOTFH_AVG_LATENCY = "putrootfh_avg_latency";
  public static final String READ_AVG_LATENCY = "read_avg_latency";
  public static final String READDIR_AVG_LATENCY = "readdir_avg_latency";
  public static final String READLINK_AVG_LATENCY = "readlink_avg_latency";
  public static final String RELEASE_LOCK_OWNER_AVG_LATENCY = "release_lock_owner_avg_latency";
  public static final String REMOVE_AVG_LATENCY = "remove_avg_latency";
  public static final String RENAME_AVG_LATENCY = "rename_avg_latency";
  public static final String RENEW_AVG_LATENCY = "renew_avg_latency";
  public static final String RESTOREFH_AVG_LATENCY = "restorefh_avg_latency";
  public static final String SAVEFH_AVG_LATENCY = "savefh_avg_latency";
  public static final String SECINFO_AVG_LATENCY = "secinfo_avg_latency";
  public static final String SETATTR_AVG_LATENCY = "setattr_avg_latency";
  public static final String SETCLIENTID_AVG_LATENCY = "setclientid_avg_latency";
  public static final String SETCLIENTID_CONFIRM_AVG_LATENCY = "setclientid_confirm_avg_latency";
  public static final String VERIFY_AVG_LATENCY = "verify_avg_latency";
  public static final String WRITE_AVG_LATENCY = "write_avg_latency";

  /**
  * Create a ZAPI object that fetch NFS4 integration metrics.
  */
  public Nfsv4IntegrationBuilder(PerfContext perfContext) {
    // Passes "nfsv4" and one array holding every constant above in declaration order: summary
    // names at positions 0 to 5, the 38 totals at 6 to 43 and the 38 average latencies at 44 to
    // 81, so 6 + 38 + 38 = 82 entries. A constant declared above is not requested unless it is
    // also added to this array; nothing here checks that the two stay in step.
    super(perfContext, "nfsv4", new String[]{
        LATENCY,
        TOTAL_OPS,
        NFSV4_OPS,
        NFS4_READ_THROUGHPUT,
        NFS4_THROUGHPUT,
        NFS4_WRITE_THROUGHPUT,
        ACCESS_TOTAL,
        CLOSE_TOTAL, 
        COMMIT_TOTAL,
        CREATE_TOTAL,
        DELEGPURGE_TOTAL,
        DELEGRETURN_TOTAL,
        GETATTR_TOTAL,
        GETFH_TOTAL,
        LINK_TOTAL,
        LOCK_TOTAL,
        LOCKT_TOTAL,
        LOCKU_TOTAL,
        LOOKUP_TOTAL,
        LOOKUPP_TOTAL,
        NULL_TOTAL,
        NVERIFY_TOTAL,
        OPEN_CONFIRM_TOTAL,
        OPEN_DOWNGRADE_TOTAL,
        OPEN_TOTAL,
        OPENATTR_TOTAL,
        PUTFH_TOTAL,
        PUTPUBFH_TOTAL,
        PUTROOTFH_TOTAL,
        READ_TOTAL,
        READDIR_TOTAL,
        READLINK_TOTAL,
        RELEASE_LOCK_OWNER_TOTAL,
        REMOVE_TOTAL,
        RENAME_TOTAL,
        RENEW_TOTAL,
        RESTOREFH_TOTAL,
        SAVEFH_TOTAL,
        SECINFO_TOTAL,
        SETATTR_TOTAL,
        SETCLIENTID_CONFIRM_TOTAL,
        SETCLIENTID_TOTAL,
        VERIFY_TOTAL,
        WRITE_TOTAL,
        ACCESS_AVG_LATENCY,
        CLOSE_AVG_LATENCY,
        COMMIT_AVG_LATENCY,
        CREATE_AVG_LATENCY,
        DELEGPURGE_AVG_LATENCY,
        DELEGRETURN_AVG_LATENCY,
        GETATTR_AVG_LATENCY,
        GETFH_AVG_LATENCY,
        LINK_AVG_LATENCY,
        LOCK_AVG_LATENCY,
        LOCKT_AVG_LATENCY,
        LOCKU_AVG_LATENCY,
        LOOKUP_AVG_LATENCY,
        LOOKUPP_AVG_LATENCY,
        NULL_AVG_LATENCY,
        NVERIFY_AVG_LATENCY,
        OPEN_AVG_LATENCY,
        OPEN_CONFIRM_AVG_LATENCY,
        OPEN_DOWNGRADE_AVG_LATENCY,
        OPENATTR_AVG_LATENCY,
        PUTFH_AVG_LATENCY,
        PUTPUBFH_AVG_LATENCY,
        PUTROOTFH_AVG_LATENCY,
        READ_AVG_LATENCY,
        READDIR_AVG_LATENCY,
        READLINK_AVG_LATENCY,
        RELEASE_LOCK_OWNER_AVG_LATENCY,
        REMOVE_AVG_LATENCY,
        RENAME_AVG_LATENCY,
        RENEW_AVG_LATENCY,
        RESTOREFH_AVG_LATENCY,
        SAVEFH_AVG_LATENCY,
        SECINFO_AVG_LATENCY,
        SETATTR_AVG_LATENCY,
        SETCLIENTID_AVG_LATENCY,
        SETCLIENTID_CONFIRM_AVG_LATENCY,
        VERIFY_AVG_LATENCY,
        WRITE_AVG_LATENCY
    });
  }
}
