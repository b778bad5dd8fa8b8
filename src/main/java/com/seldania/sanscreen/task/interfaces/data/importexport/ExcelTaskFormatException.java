/*
 * Carries a row-error collection and uses its rendered text as the message; getMessage needs the
 * errors passed in to be non-null.
 */
package com.seldania.sanscreen.task.interfaces.data.importexport;

public class ExcelTaskFormatException extends ExcelTaskException {

	private static final long serialVersionUID = 1L;

	private ExcelTaskFormatErrors errors;

	public ExcelTaskFormatException(ExcelTaskFormatErrors errors) {
		this.errors = errors;
	}

	public ExcelTaskFormatErrors getErrors() {
		return this.errors;
	}

	public String getMessage() {
		return errors.toString();
	}
}
