/*
 * Polls a running process every 100 ms and destroys it when its overall timeout expires, when its
 * combined stdout and stderr byte count stops growing for the inactivity timeout, or when its data
 * source package is no longer active. The drains must be set before run starts, because run copies
 * them once and reads the output drain without a null check. destroyAndLog can also be called from
 * a drain thread, so the exit type, message and cancel flag are volatile. run counts down the
 * shared latch however it ends.
 */
package com.seldania.sanscreen.acquisition.process;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

class ProcessWatchDog implements Runnable {
	private static final Logger logger = Logger.getLogger(ProcessWatchDog.class);

	private static final long YIELD_TIME_MS = 100;
	private static final long MAX_WAIT_AFTER_DESTROY_MS = 5000;

	private final AcqProcessManager.AcqProcessRunner acqProcessRunner;
	private final com.seldania.sanscreen.acquisition.framework.datasource.Package basePackage;
	private final CountDownLatch latch;
	private final Process p;

	private volatile AcqProcessOutputDrain outDrain = null;
	private volatile AcqProcessOutputDrain errDrain = null;

	private volatile boolean cancel = false;
	private volatile AcqProcessManager.ExitType exitType;
	private volatile String errorMessage;

	ProcessWatchDog(AcqProcessManager.AcqProcessRunner acqProcessRunner, CountDownLatch latch, Process p) {
		this.acqProcessRunner = acqProcessRunner;
		this.basePackage = acqProcessRunner.getBasePackage();
		this.latch = latch;
		this.p = p;
		this.exitType = AcqProcessManager.ExitType.NORMAL;
	}

	void setOutDrain(AcqProcessOutputDrain outDrain) {
		this.outDrain = outDrain;
	}

	void setErrDrain(AcqProcessOutputDrain errDrain) {
		this.errDrain = errDrain;
	}

	public void cancel() {
		cancel = true;
	}

	public boolean isCancelled() {
		return cancel;
	}

	@Override
	public void run() {
		final long timeoutMs = acqProcessRunner.getTimeoutMs();
		final long inactivityTimeoutMs = acqProcessRunner.getInactivityTimeoutMs();
		final AcqProcessOutputDrain outDrain = this.outDrain;
		final AcqProcessOutputDrain errDrain = this.errDrain;

		try {
			long lastBytesRead = 0;
			long accumulatedTimeMs = 0;
			long stallDurationMs = 0;
			// Ends when cancel is set, either by destroyAndLog or by an interrupt below.
			while (!isCancelled()) {
				try {
					Thread.sleep(YIELD_TIME_MS);
				} catch (InterruptedException ie) {
					// An interrupt ends the loop, but only after this pass finishes its checks.
					cancel();
				}
				long bytesRead = outDrain.getBytesRead();

				if (errDrain != null) {
					bytesRead += errDrain.getBytesRead();
				}
				// Stall time grows while the summed byte count is unchanged and resets to zero on
				// any new byte.
				if (bytesRead == lastBytesRead) {
					stallDurationMs += YIELD_TIME_MS;
				} else {
					lastBytesRead = bytesRead;
					stallDurationMs = 0;
				}

				// Time is counted in sleep ticks rather than read from a clock: for example, a
				// 1500 ms timeout fires on the 15th pass.
				accumulatedTimeMs += YIELD_TIME_MS;

				boolean packageStopped = !AcqProcessManager.isPackageActive(basePackage);
				// A limit of zero or less disables its check.
				boolean timeoutExpired = (timeoutMs > 0) && (accumulatedTimeMs >= timeoutMs);
				boolean processStalled = (inactivityTimeoutMs > 0) && (stallDurationMs >= inactivityTimeoutMs);

				if (packageStopped || timeoutExpired || processStalled) {
					AcqProcessManager.ExitType exitType;
					// When several conditions hold, the overall timeout wins, then inactivity,
					// then package stop.
					if (timeoutExpired) {
						exitType = AcqProcessManager.ExitType.TIME_OUT;
					} else if (processStalled) {
						exitType = AcqProcessManager.ExitType.INACTIVITY_TIME_OUT;
					} else {
						exitType = AcqProcessManager.ExitType.PACKAGE_STOP;
					}
					// Process has timed out, stalled or its package was stopped
					destroyAndLog(exitType, null);
					return;
				}
			}
		} finally {
			latch.countDown();
		}
	}

	void destroyAndLog(AcqProcessManager.ExitType exitType, String errorMessage) {
		p.destroy();
		this.exitType = exitType;
		this.errorMessage = errorMessage;
		// Setting cancel stops the run loop when this is called from a drain thread.
		cancel();

		if (logger.isDebugEnabled()) {
			logger.debug("Process destroyed before completion with status " + exitType + (StringUtils.isEmpty(errorMessage) ? "" : " (" + errorMessage + ")" ) + ": "
					+ acqProcessRunner.getMaskedCommand());
		}

		// 5000 / 100 gives 50, and the pre-decrement runs the loop exactly 50 times, with counts
		// 49 down to 0.
		long waitLoopCount = MAX_WAIT_AFTER_DESTROY_MS / YIELD_TIME_MS;
		boolean exited = false;
		while (--waitLoopCount >= 0) {
			boolean interrupted = false;
			try {
				Thread.sleep(YIELD_TIME_MS);
			} catch (InterruptedException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Interrupted while waiting for process to exit");
				}
				interrupted = true;
			}
			try {
				p.exitValue();
				exited = true;
			} catch (IllegalThreadStateException e) {
				// A still-running process keeps the wait going unless the sleep was interrupted,
				// in which case waiting stops after this one check.
				if (!interrupted) {
					// keep waiting
					continue;
				}
			}
			break;
		}
		if (exited) {
			if (logger.isDebugEnabled()) {
				logger.debug("Process successfully destroyed: " + acqProcessRunner.getMaskedCommand());
			}
		} else {
			// Reached when the process has not exited after 50 checks, or when an interrupt cut
			// the wait short.
			logger.error("Failed to destroy process: " + acqProcessRunner.getMaskedCommand());
		}
	}

	public AcqProcessManager.ExitType getExitType() {
		return exitType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
