package com.seldania.sanscreen.acquisition.ssh.client;

/**
 * An interface that provides results for commands executed using SSH. 
 *
 */
public interface CommandResult {
	/**
	 * Returns the output from <tt>stdout</tt>, if any.
	 */
	public String getOutput();
	public String getErrOutput();
	/**
	 * The test utilities treat any non-zero value as an invalid result.
	 */
	public int getExitCode();
}
