/*
 * Shared list of string keys that name stored parameters, so code that reads or writes a parameter
 * refers to one constant instead of repeating the text.
 */
package com.soltevo.oci.platform.util;

public class ParamKey {
    /**
     * The stored key is the string value, not the constant name; most values match their names,
     * but HISTORY_PURGE_RETENTION_PERIOD and HISTORY_PURGE_MAXIMUM_DAY do not.
     */
    public static final String DEMO_PARAM = "DEMO";
    public static final String SKIP_FLICKERING_ATTRIBUTES = "SKIP_FLICKERING_ATTRIBUTES";
    public static final String RULE_GENERATION = "RULE_GENERATION";
    public static final String ASUP_LICENSING_DEV_INITIAL_MIN_TO_RUN = "ASUP_LICENSING_DEV_INITIAL_MIN_TO_RUN";
    public static final String ASUP_LICENSING_ENABLED = "ASUP_LICENSING_ENABLED";
    public static final String ASUP_LICENSING_DEV_ENABLED = "ASUP_LICENSING_DEV_ENABLED";
    public static final String ASUP_LICENSING_LAST_ATTEMPT_TIME = "ASUP_LICENSING_LAST_ATTEMPT_TIME";
    public static final String ASUP_LICENSING_SEQ_NO = "ASUP_LICENSING_SEQ_NO";
    public static final String ASUP_LICENSING_ADDRESS = "ASUP_LICENSING_ADDRESS";
    public static final String ASUP_LICENSING_COPY_DIR_PATH = "ASUP_LICENSING_COPY_DIR_PATH";
    public static final String ASUP_LICENSING_USER_AGENT = "ASUP_LICENSING_USER_AGENT";
    public static final String LOGIN_WARNING_MESSAGE_ENABLED = "LOGIN_WARNING_MESSAGE_ENABLED";
    public static final String LOGIN_WARNING_MESSAGE = "LOGIN_WARNING_MESSAGE";

    /**
     * Keys are grouped by feature. Changing a value changes which stored parameter is read, while
     * renaming a constant only touches Java code.
     */
    public static final String REPORT_DS_ALERT_WAIT_TIME = "REPORT_DS_ALERT_WAIT_TIME";
    public static final String REPORT_DS_ALERT_WAIT_TIME_FOR_SINGLE_POLL = "REPORT_DS_ALERT_WAIT_TIME_FOR_SINGLE_POLL";
    public static final String REPORT_DS_ALERT_NUM_OF_ATTEMPTS = "REPORT_DS_ALERT_NUM_OF_ATTEMPTS";
    public static final String AUDIT_LOG_LIMIT = "AUDIT_LOG_LIMIT";

    public static final String LICENSE_CAPACITY_WARNING_THRESHOLD = "LICENSE_CAPACITY_WARNING_THRESHOLD";
    public static final String LICENSE_EXPIRATION_WARNING_THRESHOLD = "LICENSE_EXPIRATION_WARNING_THRESHOLD";

    /**
     * This key and the ones down to USER_DEFINED_HELP_LINKS lack final, so any code can reassign
     * them at run time and later readers see the new text. They are also not compile-time
     * constants and cannot serve as switch case labels.
     */
    public static String PERFORMANCE_RESTORE_RESERVED_FREE_DISK_SPACE_PERCENTAGE = "PERFORMANCE_RESTORE_RESERVED_FREE_DISK_SPACE_PERCENTAGE";
    public static String PERFORMANCE_RESTORE_RESERVED_EXTRA_DISK_SPACE_BYTES = "PERFORMANCE_RESTORE_RESERVED_EXTRA_DISK_SPACE_BYTES";
    public static String PERFORMANCE_RESTORE_ELASTIC_ARCHIVE_SIZE_MULTIPLIER = "PERFORMANCE_RESTORE_ELASTIC_ARCHIVE_SIZE_MULTIPLIER";
    public static String PERFORMANCE_ARCHIVE_IS_ENABLED = "PERFORMANCE_ARCHIVE_IS_ENABLED";
    public static String PERFORMANCE_ARCHIVE_LOCATION = "PERFORMANCE_ARCHIVE_LOCATION";
    public static String PERFORMANCE_ARCHIVE_LAST_RUN_STATUS = "PERFORMANCE_ARCHIVE_LAST_RUN_STATUS";
    public static String PERFORMANCE_ARCHIVE_LAST_RUN_TIME = "PERFORMANCE_ARCHIVE_LAST_RUN_TIME";
    public static String PERFORMANCE_ARCHIVE_LAST_RUN_DURATION = "PERFORMANCE_ARCHIVE_LAST_RUN_DURATION";

    public static String INTEGRATION_PERFORMANCE_ARCHIVE_INCLUDE_ALL = "INTEGRATION_PERFORMANCE_ARCHIVE_INCLUDE_ALL";
    public static String INTEGRATION_BACKUP_INCLUDE_ALL = "INTEGRATION_BACKUP_INCLUDE_ALL";
    public static String INTEGRATION_EXCLUDED_INTEGRATION_IDS = "INTEGRATION_EXCLUDED_INTEGRATION_IDS";
    public static String USER_DEFINED_HELP_LINKS = "USER_DEFINED_HELP_LINKS";

    /**
     * These final String keys are compile-time constants that get inlined into the classes using
     * them, so changing a value requires recompiling those classes.
     */
    public static final transient String SAVE_ORIGIN_HISTORY = "SAVE_ORIGIN_HISTORY";
    public static final String HISTORY_PURGE_ENABLED = "HISTORY_PURGE_ENABLED";
    /**
     * The value ends in _IN_DAYS, which the constant name lacks; a lookup by literal text must use
     * the value.
     */
    public static final String HISTORY_PURGE_RETENTION_PERIOD = "HISTORY_PURGE_RETENTION_PERIOD_IN_DAYS";
    /**
     * The value spells out MAXIMUM_DAYS_TO_PURGE_EACH_TIME, which differs from the constant name.
     */
    public static final String HISTORY_PURGE_MAXIMUM_DAY = "HISTORY_PURGE_MAXIMUM_DAYS_TO_PURGE_EACH_TIME";
}
