/*
 * Names the counters collected for the "smb2:node" object and passes them, with the PerfContext,
 * to the IntegrationMetricsIterBase constructor as one array; the class has no methods of its own.
 * The constants fall into four groups: six unprefixed totals and session figures, thirty
 * per-operation _ops counts, two _failed counts, and thirty per-operation _latency values. The
 * string values, not the Java names, are what reach the base class, so renaming a Java constant
 * leaves the request unchanged while editing a string changes which counter is named.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class Smb2NodeIntegrationBuilder extends IntegrationMetricsIterBase {
	// TODO: make these pkg-private
	public static final String OP_COUNT = "op_count";
	public static final String OPS = "ops";
	/**
	 * These four names have no _latency or _failed counterpart in this class.
	 */
	public static final String CONNECTED_SHARES = "connected_shares";
	public static final String ESTABLISHED_SESSIONS = "established_sessions";
	public static final String OPEN_FILES = "open_files";
	public static final String SIGNED_SESSIONS = "signed_sessions";
	/**
	 * The thirty per-operation counts from here to write_ops each have a _latency twin below with
	 * the same prefix and in the same order, for example lock_ops and lock_latency.
	 */
	public static final String CANCEL_OPS = "cancel_ops";
	public static final String CHANGE_NOTIFY_OPS = "change_notify_ops";
	public static final String CLOSE_OPS = "close_ops";
	public static final String CREATE_OPS = "create_ops";
	public static final String ECHO_OPS = "echo_ops";
	public static final String FLUSH_OPS = "flush_ops";
	/**
	 * Each of the six ioctl_fsctl variants is counted under its own name rather than as one ioctl
	 * total.
	 */
	public static final String IOCTL_FSCTL_DFS_GET_REFERRALS_OPS = "ioctl_fsctl_dfs_get_referrals_ops";
	public static final String IOCTL_FSCTL_OFFLOAD_READ_OPS = "ioctl_fsctl_offload_read_ops";
	public static final String IOCTL_FSCTL_OFFLOAD_WRITE_OPS = "ioctl_fsctl_offload_write_ops";
	public static final String IOCTL_FSCTL_PIPE_PEEK_OPS = "ioctl_fsctl_pipe_peek_ops";
	public static final String IOCTL_FSCTL_PIPE_TRANSCEIVE_OPS = "ioctl_fsctl_pipe_transceive_ops";
	public static final String IOCTL_FSCTL_SET_SPARSE_OPS = "ioctl_fsctl_set_sparse_ops";
	public static final String LOCK_OPS = "lock_ops";
	public static final String LOGOFF_OPS = "logoff_ops";
	public static final String NEGOTIATE_OPS = "negotiate_ops";
	public static final String OPLOCK_BREAK_OPS = "oplock_break_ops";
	public static final String PIPE_CLOSE_OPS = "pipe_close_ops";
	public static final String PIPE_CREATE_OPS = "pipe_create_ops";
	public static final String PIPE_READ_OPS = "pipe_read_ops";
	public static final String PIPE_WRITE_OPS = "pipe_write_ops";
	public static final String QUERY_DIRECTORY_OPS = "query_directory_ops";
	public static final String QUERY_INFO_OPS = "query_info_ops";
	public static final String READ_CLASS_OPS = "read_class_ops";
	/**
	 * read_ops and write_ops use the same strings as the constants of the same name in
	 * Smb2NodeMetricsBuilder, which also names the "smb2:node" object.
	 */
	public static final String READ_OPS = "read_ops";
	public static final String SESSION_SETUP_OPS = "session_setup_ops";
	public static final String SET_INFO_OPS = "set_info_ops";
	public static final String TREE_CONNECT_OPS = "tree_connect_ops";
	public static final String TREE_DISCONNECT_OPS = "tree_disconnect_ops";
	public static final String WRITE_CLASS_OPS = "write_class_ops";
	public static final String WRITE_OPS = "write_ops";

	/**
	 * Only the two offload ioctls have a _failed count; no other operation here does.
	 */
	public static final String IOCTL_FSCTL_OFFLOAD_READ_OPS_FAILED = "ioctl_fsctl_offload_read_ops_failed";
	public static final String IOCTL_FSCTL_OFFLOAD_WRITE_OPS_FAILED = "ioctl_fsctl_offload_write_ops_failed";

	/**
	 * Unlike Smb2NodeMetricsBuilder, no _base name is listed next to any latency here.
	 */
	public static final String CANCEL_LATENCY = "cancel_latency";
	public static final String CHANGE_NOTIFY_LATENCY = "change_notify_latency";
	public static final String CLOSE_LATENCY = "close_latency";
	public static final String CREATE_LATENCY = "create_latency";
	public static final String ECHO_LATENCY = "echo_latency";
	public static final String FLUSH_LATENCY = "flush_latency";
	public static final String IOCTL_FSCTL_DFS_GET_REFERRALS_LATENCY = "ioctl_fsctl_dfs_get_referrals_latency";
	public static final String IOCTL_FSCTL_OFFLOAD_READ_LATENCY = "ioctl_fsctl_offload_read_latency";
	public static final String IOCTL_FSCTL_OFFLOAD_WRITE_LATENCY = "ioctl_fsctl_offload_write_latency";
	public static final String IOCTL_FSCTL_PIPE_PEEK_LATENCY = "ioctl_fsctl_pipe_peek_latency";
	public static final String IOCTL_FSCTL_PIPE_TRANSCEIVE_LATENCY = "ioctl_fsctl_pipe_transceive_latency";
	public static final String IOCTL_FSCTL_SET_SPARSE_LATENCY = "ioctl_fsctl_set_sparse_latency";
	public static final String LOCK_LATENCY = "lock_latency";
	public static final String LOGOFF_LATENCY = "logoff_latency";
	public static final String NEGOTIATE_LATENCY = "negotiate_latency";
	public static final String OPLOCK_BREAK_LATENCY = "oplock_break_latency";
	public static final String PIPE_CLOSE_LATENCY = "pipe_close_latency";
	public static final String PIPE_CREATE_LATENCY = "pipe_create_latency";
	public static final String PIPE_READ_LATENCY = "pipe_read_latency";
	public static final String PIPE_WRITE_LATENCY = "pipe_write_latency";
	public static final String QUERY_DIRECTORY_LATENCY = "query_directory_latency";
	public static final String QUERY_INFO_LATENCY = "query_info_latency";
	public static final String READ_CLASS_LATENCY = "read_class_latency";
	public static final String READ_LATENCY = "read_latency";
	public static final String SESSION_SETUP_LATENCY = "session_setup_latency";
	public static final String SET_INFO_LATENCY = "set_info_latency";
	public static final String TREE_CONNECT_LATENCY = "tree_connect_latency";
	public static final String TREE_DISCONNECT_LATENCY = "tree_disconnect_latency";
	public static final String WRITE_CLASS_LATENCY = "write_class_latency";
	public static final String WRITE_LATENCY = "write_latency";

	/**
	 * Public, while the two MetricsIterBase builders in this package have package-private
	 * constructors.
	 */
	public Smb2NodeIntegrationBuilder(PerfContext perfContext) {
		// The array follows the declaration order and holds all 68 constants once each: 6 + 30 + 2
		// + 30. A constant declared above but left out of this array is never passed to the base
		// class, so a new counter needs both a declaration and an entry here.
		super(perfContext, "smb2:node",
				new String[] {
						OP_COUNT, OPS,
						CONNECTED_SHARES, ESTABLISHED_SESSIONS,
						OPEN_FILES, SIGNED_SESSIONS,
						CANCEL_OPS, CHANGE_NOTIFY_OPS, CLOSE_OPS, CREATE_OPS,
						ECHO_OPS, FLUSH_OPS,
						IOCTL_FSCTL_DFS_GET_REFERRALS_OPS, IOCTL_FSCTL_OFFLOAD_READ_OPS,
						IOCTL_FSCTL_OFFLOAD_WRITE_OPS, IOCTL_FSCTL_PIPE_PEEK_OPS,
						IOCTL_FSCTL_PIPE_TRANSCEIVE_OPS, IOCTL_FSCTL_SET_SPARSE_OPS,
						LOCK_OPS, LOGOFF_OPS, NEGOTIATE_OPS, OPLOCK_BREAK_OPS,
						PIPE_CLOSE_OPS, PIPE_CREATE_OPS, PIPE_READ_OPS, PIPE_WRITE_OPS,
						QUERY_DIRECTORY_OPS, QUERY_INFO_OPS, READ_CLASS_OPS, READ_OPS,
						SESSION_SETUP_OPS, SET_INFO_OPS, TREE_CONNECT_OPS,
						TREE_DISCONNECT_OPS, WRITE_CLASS_OPS, WRITE_OPS,

						IOCTL_FSCTL_OFFLOAD_READ_OPS_FAILED, IOCTL_FSCTL_OFFLOAD_WRITE_OPS_FAILED,

						CANCEL_LATENCY, CHANGE_NOTIFY_LATENCY, CLOSE_LATENCY, CREATE_LATENCY,
						ECHO_LATENCY, FLUSH_LATENCY, IOCTL_FSCTL_DFS_GET_REFERRALS_LATENCY,
						IOCTL_FSCTL_OFFLOAD_READ_LATENCY, IOCTL_FSCTL_OFFLOAD_WRITE_LATENCY,
						IOCTL_FSCTL_PIPE_PEEK_LATENCY, IOCTL_FSCTL_PIPE_TRANSCEIVE_LATENCY,
						IOCTL_FSCTL_SET_SPARSE_LATENCY, LOCK_LATENCY, LOGOFF_LATENCY,
						NEGOTIATE_LATENCY, OPLOCK_BREAK_LATENCY, PIPE_CLOSE_LATENCY,
						PIPE_CREATE_LATENCY, PIPE_READ_LATENCY, PIPE_WRITE_LATENCY,
						QUERY_DIRECTORY_LATENCY, QUERY_INFO_LATENCY, READ_CLASS_LATENCY,
						READ_LATENCY, SESSION_SETUP_LATENCY, SET_INFO_LATENCY,
						TREE_CONNECT_LATENCY, TREE_DISCONNECT_LATENCY,
						WRITE_CLASS_LATENCY, WRITE_LATENCY
				});
	}
}
