/*
 * Holds the standard output, error output and exit code of one executed command, set at
 * construction and returned unchanged by the getters.
 */
package com.seldania.sanscreen.acquisition.ssh.client.impl;

import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;

public class ExecutionResult implements CommandResult {

	private String output;
	private String errorOutput;
	private int exitCode;
	
	public ExecutionResult(String output, String errorOutput, int exitCode) {

		this.output = output;
		this.errorOutput = errorOutput;
		this.exitCode = exitCode;
	}
	
	@Override
	public String getOutput() {
		return output;
	}

	@Override
	public String getErrOutput() {
		return errorOutput;
	}

	@Override
	public int getExitCode() {
		return exitCode;
	}
}
