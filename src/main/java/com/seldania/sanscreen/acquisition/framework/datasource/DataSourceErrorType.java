/*
 * Pairs each error category with a fixed readable text and a log4j Level. DataSourceErrorException
 * prints the text in brackets in its log and buffer output and logs at this level, attaching the
 * stack trace only for ERROR or FATAL.
 */
package com.seldania.sanscreen.acquisition.framework.datasource;

import org.apache.log4j.Level;

/**
 * Type of error that occurred. Also contains the generic message for the error
 * type and an associated {@link Level}
 */
public enum DataSourceErrorType {
	INITIALIZING("Error initializing", Level.ERROR),
	CONNECTING("Error connecting",	Level.ERROR),
	INVALID_LOGIN_CREDENTIALS("Invalid login credentials",	Level.ERROR),
	VERSION_MISMATCH("Version mismatch",	Level.ERROR),
	RETRIEVE_DATA_FROM_DEVICE("Error retrieving data",	Level.ERROR),
	UNEXPECTED_DATA_FROM_DEVICE("Unexpected data retrieved",	Level.ERROR),
	INCONSISTENT_DATA("Inconsistent data retrieved",	Level.ERROR),
	EXECUTING_EXTERNAL_RECORDING_UTILITY("Failed to execute external utility",	Level.ERROR),
	INTERNAL_ERROR("Internal error",	Level.ERROR),
	TIMEOUT_ERROR("Timeout",	Level.ERROR),
	LICENSE_ERROR("Licensing problem",	Level.ERROR),
	FAILED_TO_SEND_TO_SERVER("Failed to update server",	Level.ERROR),
  	/**
  	 * The four WARN entries here and below (PACKAGE_DEPENDENCY, CONFIGURATION,
  	 * PROCESS_DATASOURCE_STOP, POLL_DATASOURCE_STOP) are logged without a stack trace; every other
  	 * entry is ERROR.
  	 */
  	PACKAGE_DEPENDENCY("Package dependency",	Level.WARN),
	CONFIGURATION("Configuration error",	Level.WARN),
	PARTIAL_SUCCESS("Partial Success",	Level.ERROR),
	FULL_FAILURE("All devices failed",	Level.ERROR),
	PROCESS_TIMEOUT("External process run timed out",	Level.ERROR),
	PROCESS_DATASOURCE_STOP("External process destroyed due to a DataSource stop.",	Level.WARN),
	POLL_DATASOURCE_STOP("Poll interrupted due to a DataSource stop.",	Level.WARN),
	DECRYPTION("Decryption Failure",	Level.ERROR);

	private String message;
	private Level reportLevel;

	DataSourceErrorType(String message, Level reportLevel) {
		this.message = message;
		this.reportLevel = reportLevel;
	}

	public String getMessage() {
		return message;
	}

	/**
	 *
	 * @return reportLevel - Severity of the error reported
	 */
	public Level getReportLevel() {
		// printToLog compares this value by identity with Level.ERROR and Level.FATAL, which works
		// because the constants hold those same shared Level instances.
		return reportLevel;
	}
}
