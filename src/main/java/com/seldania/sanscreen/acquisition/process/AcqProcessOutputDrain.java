/*
 * Copies a process's output stream line by line into a buffered output stream, counts the bytes it
 * reads, and hands each line to an optional consumer along with the input pipe. It runs on its own
 * thread, and the watchdog polls getBytesRead from another thread to detect stalls. When the
 * consumer throws a FatalOutputException, the drain asks that watchdog to destroy the process.
 * However the loop ends, it closes both streams and counts down the shared latch, if one was
 * given.
 */
package com.seldania.sanscreen.acquisition.process;

import com.seldania.sanscreen.acquisition.process.error.FatalOutputException;
import com.seldania.sanscreen.acquisition.util.stream.ByteLine;
import com.seldania.sanscreen.acquisition.util.stream.ByteLineReader;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class AcqProcessOutputDrain implements Runnable {
	private static final Logger logger = Logger.getLogger(AcqProcessOutputDrain.class);

	private final ProcessWatchDog processWatchDog;

	private final ByteLineReader lineReader;
	private final OutputStream output;
	private final CountDownLatch latch;
	private final AcqProcessOutputConsumer outputConsumer;
	private final AcqProcessInputPipe inputPipe;
	/**
	 * Atomic because the watchdog thread reads it while this thread adds to it.
	 */
	private final AtomicLong bytesReadCounter = new AtomicLong(0);

	public AcqProcessOutputDrain(ProcessWatchDog processWatchDog, CountDownLatch latch, OutputStream output,
			InputStream input, Charset charset, AcqProcessInputPipe inputPipe, AcqProcessOutputConsumer outputConsumer,
			int bufferSize) {
		this.processWatchDog = processWatchDog;
		this.output = new BufferedOutputStream(output, bufferSize);
		this.lineReader = new ByteLineReader(input, bufferSize, charset);
		this.latch = latch;
		this.outputConsumer = outputConsumer;
		this.inputPipe = inputPipe;
	}

	public long getBytesRead() {
		return bytesReadCounter.get();
	}

	/**
	 * Drain an InputStream
	 */
	@Override
	public void run() {
		if (logger.isDebugEnabled()) {
			logger.debug("Activating a " + AcqProcessOutputDrain.class.getSimpleName() + ". Buffer size: "
					+ this.lineReader.getLine().getCapacity() + " bytes.");
		}

		long lineCount = 0;
		try {
			final ByteLineReader lineReader = this.lineReader;
			// Fetched once before the loop and read after every readLine, so it holds the current
			// line on each pass.
			final ByteLine line = lineReader.getLine();
			final AcqProcessOutputConsumer outputConsumer = this.outputConsumer;
			final AcqProcessInputPipe inputPipe = this.inputPipe;

			while (lineReader.readLine()) {
				line.write(output);
				lineCount++;
				bytesReadCounter.addAndGet(line.totalLength());
				if (((lineCount % 1000) == 0) && Thread.interrupted()) {
					return;
				}

				if (outputConsumer != null) {
					outputConsumer.receiveLine(line, inputPipe);
				}
			}
		} catch (FatalOutputException e) {
			// Destroys the process and records OUTPUT_ERROR with the exception message before
			// logging.
			processWatchDog.destroyAndLog(AcqProcessManager.ExitType.OUTPUT_ERROR, e.getMessage());
			logger.error("Process output error", e);
		} catch (Throwable t) {
			// Other failures are only logged, and the process is not destroyed here.
			logger.error("Error draining " + AcqProcessOutputDrain.class.getSimpleName() + ".", t);
		} finally {
			IOUtils.closeQuietly(lineReader);
			IOUtils.closeQuietly(output);
			if (latch != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Latch being used in " + AcqProcessOutputDrain.class.getSimpleName()
							+ ". Count before decrementing: " + latch.getCount());
				}
				// Counted down on every exit path, so a thread waiting on the latch is released.
				latch.countDown();
			}

			if (logger.isDebugEnabled()) {
				long bytesRead = lineReader.getBytesRead();
				// Bytes per line uses integer division: for example, 2500 bytes over 1000 lines
				// logs 2. Zero lines logs 0 instead of dividing by zero.
				logger.debug("Ending a " + AcqProcessOutputDrain.class.getSimpleName() + " thread.  Bytes read: "
						+ bytesRead + ".  Bytes per line: " + ((lineCount > 0) ? (bytesRead / lineCount) : 0));
			}
		}
	}
}
