package com.soltevo.oci.util;

/**
 * System parameter names and defaults for Performance.
 */
public class PerformanceConstants {
	// Maximum age for inputs that are candidates in a manual export archive directory (days)
	public static final String PERFORMANCE_MANUAL_BACKUP_DAYS = "PERFORMANCE_MANUAL_BACKUP_DAYS";
	/**
	 * Default for PERFORMANCE_MANUAL_BACKUP_DAYS, in days.
	 */
	public static final int PERFORMANCE_MANUAL_BACKUP_DAYS_DEFAULT = 7; // 1 week default.

	// Maximum time to keep any performance tables in the database (days)
	public static final String PERFORMANCE_TABLES_LIFESPAN_DAYS = "PERFORMANCE_TABLES_LIFESPAN_DAYS";
	/**
	 * Default for PERFORMANCE_TABLES_LIFESPAN_DAYS, in days; 90 days is roughly three months.
	 */
	public static final int PERFORMANCE_TABLES_LIFESPAN_DAYS_DEFAULT = 90;
}
