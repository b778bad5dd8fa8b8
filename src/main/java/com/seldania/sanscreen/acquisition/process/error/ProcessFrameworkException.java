/*
 * Base for process failures: a data source error that also carries the process result, whose exit
 * code exitCode reports.
 */
package com.seldania.sanscreen.acquisition.process.error;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.process.AcqProcess;

public class ProcessFrameworkException extends DataSourceErrorException {
	private final AcqProcess.Result result;

	/**
	 * Sets no type or messages, and subclasses such as ProcessTimeoutException fill them in
	 * through setters.
	 */
	public ProcessFrameworkException(AcqProcess.Result result) {
		super();
		this.result = result;
	}

	public ProcessFrameworkException(AcqProcess.Result result, DataSourceErrorType type, String guiMessage, String logMessage) {
		// Delegates with a null cause.
		this(result, type, guiMessage, logMessage, null);
	}

	public ProcessFrameworkException(AcqProcess.Result result, DataSourceErrorType type, String guiMessage, String logMessage, Throwable cause) {
		super(type, guiMessage, logMessage, cause);
		this.result = result;
	}

	public AcqProcess.Result getResult() {
		return result;
	}

	public int exitCode() {
		return result.exitCode();
	}
}
