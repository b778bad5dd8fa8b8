/*
 * Reports unexpected data from a device, using one message for both the GUI and the log.
 */
package com.seldania.sanscreen.acquisition.process.error;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.process.AcqProcess;

public class ProcessOutputException extends ProcessFrameworkException {
	public ProcessOutputException(String command, String message, AcqProcess.Result result) {
		// Wraps the message as Command [command] failed with error: message before delegating.
		this("Command [" + command + "] failed with error: " + message, result);
	}

	public ProcessOutputException(String message, AcqProcess.Result result) {
		super(result, DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
	}
}
