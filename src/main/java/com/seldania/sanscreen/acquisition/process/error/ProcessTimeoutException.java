/*
 * Reports a process timeout with whole-second messages and an enhanced error detail built from a
 * template name and the timeout and command parameters.
 */
package com.seldania.sanscreen.acquisition.process.error;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.process.AcqProcess;

public class ProcessTimeoutException extends ProcessFrameworkException {
	private final long timeoutMillis;

	public ProcessTimeoutException(String command, long timeoutMillis, AcqProcess.Result result) {
		// Built from the result alone, then type, log message and detail are set through setters.
		super(result);
		this.timeoutMillis = timeoutMillis;
		this.setType(DataSourceErrorType.PROCESS_TIMEOUT);
		// Integer division truncates: 90500 ms shows as 90 seconds, and anything under 1000 ms
		// shows 0.
		this.setLogMessage("External command timed out after " + timeoutMillis / 1000 + " seconds: " + command);

		EnhancedErrorDetail eed = new EnhancedErrorDetail("processTimedOut.html", null);
		eed.addParam("timeout", Long.toString(timeoutMillis / 1000));
		eed.addParam("command", command);
		eed.setGuiMessage("External command timed out after " + timeoutMillis / 1000 + " seconds: " + command);
		this.setEnhancedErrorDetail(eed);

	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}
}
