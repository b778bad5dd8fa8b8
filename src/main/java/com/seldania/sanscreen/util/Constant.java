package com.seldania.sanscreen.util;

/**
 * Constants
 */
public class Constant {

	@Deprecated
	public static final String EMPTY_STRING = "";

	/**
	 * null id. used to identify no ID.<br/>
	 * TODO: implementations should be with "null" instead of id -1.
	 */
	@Deprecated
	public static final long NULL_ID = -1;
	/**
	 * null id. used to identify no ID.<br/>
	 * TODO: implementations should be with "null" instead of id -1.
	 */
	@Deprecated
	public static final Long LONG_NULL_ID = -1L;

	/**
	 * default storagePool capacity size, used to indicate an undetermined capacity
	 */
	@Deprecated
	public static final Long DEFAULT_CAPACITY_MB = -1L;
	/**
	 * The raw capacity uses 0 as its undetermined marker, not -1 like DEFAULT_CAPACITY_MB.
	 */
	public static final Long DEFAULT_RAW_CAPACITY_MB = 0L;

	/**
	 * This annotation applies to END_DATE even though it sits above the comment.
	 */
	@Deprecated
	/**
	 * Last event indicator
	 */
	public static final long END_DATE = 5000000000000L;

	/**
	 * Originator globaly identified by this unique value.
	 */
	@Deprecated
	public static final Long MERGE_ORIGINATOR = NULL_ID;

	/**
	 * A constant value is used to indicate no consistency group action is specified for a certain snapshot
	 */
	public static final int DEFAULT_ACTION_ORDER_INDEX = -1;

	/**
	 * Template id value indicating that the template is not known yet.
	 */
	public static final long NULL_TEMPLATE_ID = 0L;

	/**
	 * Value indicating that the last access time is not supported by the device
	 */
	public static final long LAST_KNOWN_ACCESS_TIME_NOT_SUPPORT_VALUE = -2L;
	/**
	 * Initial last access time value set on datasource initialization; to be ignored.
	 */
	public static final long LAST_KNOWN_ACCESS_TIME_DATASOURCE_INIT_VALUE = -1L;

	/**
	 * A constant value for span of time for the tracking log completions distribution map
	 */
	public static final int DISTRIBUTION_TIME_SPAN = 1000 * 90000;

	/**
	 * Value used as priority if it's absent or invalid in input
	 */
	@Deprecated
	public static final int SWITCH_DEFAULT_PRIORITY = 2;

	/**
	 * Value used as priority if it's absent or invalid in input
	 */
	public static final int LOGICAL_SWITCH_DEFAULT_PRIORITY = 128;

	/**
	 * Originator name
	 */
	public static final String UNKNOWN_ORIGINATOR_NAME = "Unknown";

	public static final String HTTPS_JNDI_BINDING_PREFIX = "Https";
	
	@Deprecated
	public static final float DEFAULT_STORAGEPOOL_DEDUPE_SAVINGS  = 0.0f;
	@Deprecated
	public static final float DEFAULT_STORAGEPOOL_COMPRESSION_SAVINGS = 0.0f;

	/**
	 * Holds only static members, so no instance is ever created.
	 */
	private Constant() {
		// get rid of initiation
	}

	// convenient static functions
	public static boolean isNullId(Long id) {
		// Calling equals on the constant returns false for a null id instead of throwing.
		return LONG_NULL_ID.equals(id);
	}

	/**
	 * Also true for null.
	 */
	public static boolean notNullId(Long id) {
		return !isNullId(id);
	}

	public static boolean isUndeterminedCapacity(long megabytes) {
		// The Long constant is unboxed, so this is a numeric comparison and only -1 matches.
		return DEFAULT_CAPACITY_MB == megabytes;
	}

	public static boolean isUndeterminedCapacity(Number megabytes) {
		// A null value counts as undetermined. Other values are cut to their long part, so 0.5
		// becomes 0.
		return megabytes == null || isUndeterminedCapacity(megabytes.longValue());
	}

	public static boolean isUndeterminedRawCapacity(long megabytes) {
		// A raw capacity of exactly 0 MB is reported as undetermined.
		return DEFAULT_RAW_CAPACITY_MB == megabytes;
	}

	public static boolean isUndeterminedRawCapacity(Number megabytes) {
		return megabytes == null || isUndeterminedRawCapacity(megabytes.longValue());
	}
}
