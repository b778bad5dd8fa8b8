/*
 * Formats the warning once for both texts of the parent, and keeps the unformatted format and its
 * arguments beside them.
 */
package com.seldania.sanscreen.acquisition.framework.datasource;

/**
 * A problem a package reports as a warning: its format and arguments are counted by
 * {@link WarningsPackage}, and its message is the formatted text.
 */
public class WarningException extends DataSourceErrorException {

	private final String format;
	private final Object[] args;

	public WarningException(String format, Object... args) {
		// Formats twice with the same arguments, so both strings get the same text, e.g. ("Skipped
		// %d volumes", 3) gives "Skipped 3 volumes"; a null or malformed format throws from the
		// constructor.
		super(DataSourceErrorType.PARTIAL_SUCCESS, String.format(format, args), String.format(format, args));
		this.format = format;
		this.args = args;
	}

	public String getFormat() {
		return format;
	}

	public Object[] getArgs() {
		// Returns the array passed in, not a copy.
		return args;
	}
}
