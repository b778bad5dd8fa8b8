/*
 * Reports a command that was destroyed because its data source package stopped.
 */
package com.seldania.sanscreen.acquisition.process.error;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.process.AcqProcess;

public class ProcessPackageStopException extends ProcessFrameworkException {
public ProcessPackageStopException(String command, AcqProcess.Result result) {
	// The GUI message omits the command, and only the log message appends it.
	super(result, DataSourceErrorType.PROCESS_DATASOURCE_STOP, "External command was destroyed because the running Data Source package was stopped.",
			"External command was destroyed because the running Data Source package was stopped: " + command);
	}
}
