/*
 * Marks a process that ended with a non-zero exit value, carrying only its result with no error
 * type or messages.
 */
package com.seldania.sanscreen.acquisition.process.error;

import com.seldania.sanscreen.acquisition.process.AcqProcess;

public class NonZeroExitValueException extends ProcessFrameworkException {
	public NonZeroExitValueException(AcqProcess.Result result) {
		super(result);
	}
}
