package com.seldania.sanscreen.acquisition.util.stream;

import java.util.Objects;

/**
 * The Class {@code ExecResult} represents the results from executing a system process.
 */
public class ExecResult {

	// ********************* Static Fields *****************************************

	public static final ExecResult EMPTY = new ExecResult(InputSource.EMPTY, 0, InputSource.EMPTY, 0, 0);

	// ********************* Fields *****************************************

	private final InputSource out;
	private final InputSource err;
	private final long outSize;
	private final long errSize;
	private final int exitStatus;

	// ********************* Constructor Methods *****************************************

	public ExecResult(InputSource out, long outSize) {
		// Stdout-only result: stderr is EMPTY, its size is 0 and the exit status is 0.
		this(out, outSize, InputSource.EMPTY, 0, 0);
	}

	/**
	 * Sizes are stored as given and not checked against the sources. A null source throws
	 * NullPointerException.
	 */
	public ExecResult(InputSource out, long outSize, InputSource err, long errSize, int exitStatus) {
		this.out = Objects.requireNonNull(out);
		this.outSize = outSize;
		this.err = Objects.requireNonNull(err);
		this.errSize = errSize;
		this.exitStatus = exitStatus;
	}

	// ********************* API Methods *****************************************

	/**
	 * Gets the input source for the stdout from the command.
	 */
	public InputSource getOut() {
		return out;
	}

	/**
	 * Gets the number of bytes in the stdout.
	 */
	public long getOutSize() {
		return outSize;
	}

	/**
	 * Gets the input source for the stderr from the command.
	 */
	public InputSource getErr() {
		return err;
	}

	/**
	 * Gets the number of bytes in the stderr.
	 */
	public long getErrSize() {
		return errSize;
	}

	/**
	 * Gets the exit code status from the executed command.
	 */
	public int getExitStatus() {
		return exitStatus;
	}
}
