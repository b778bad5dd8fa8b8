/*
 * Runs external commands for a data-source package on a shared cached thread pool and writes each
 * run into the package's current recording sample. scheduleNewAcqProcess registers this manager as
 * a library MBean and submits an AcqProcessRunner. The runner either starts the real process, with
 * drain, input-pipe and watchdog threads joined by one CountDownLatch, or, when the package
 * configuration is simulating, replays exit state, runtime and output from a recorded sample. Real
 * runs report to the singleton's synchronized counters through start and stop callbacks, which the
 * MBean getters expose. The watchdog's exit type decides whether call() returns an
 * AcqProcess.Result or throws.
 */
package com.seldania.sanscreen.acquisition.process;

import com.seldania.acqutil.process.NamedThreadFactory;
import com.seldania.acqutil.process.TemporaryThread;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceStatus;
import com.seldania.sanscreen.acquisition.framework.datasource.Package;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.process.error.NonZeroExitValueException;
import com.seldania.sanscreen.acquisition.process.error.ProcessOutputException;
import com.seldania.sanscreen.acquisition.process.error.ProcessPackageStopException;
import com.seldania.sanscreen.acquisition.process.error.ProcessTimeoutException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * The private constructor and single INSTANCE mean every runner reports to one shared set of
 * counters.
 */
final class AcqProcessManager implements AcqProcessManagerMBean {
	private final static Logger logger = Logger.getLogger (AcqProcessManager.class);

	private static final AcqProcessManager INSTANCE = new AcqProcessManager ();

	/**
	 * A cached pool has no thread limit, so each scheduled runner holds one pool thread for its
	 * whole run, while its helper threads are separate TemporaryThreads.
	 */
	private final static ExecutorService RUN_POOL = Executors
		.newCachedThreadPool (new NamedThreadFactory (
			"APM",
			false));

	/**
	 * incrementAndGet makes the first runner's id 1; the id appears in toString and in the
	 * watchdog thread name.
	 */
	private final static AtomicInteger runnerIdGen = new AtomicInteger (0);

	/**
	 * Only call() assigns IO_ERROR, from its IOException path; the other values come from the
	 * watchdog or from a replayed recording.
	 */
	enum ExitType {
		TIME_OUT, INACTIVITY_TIME_OUT, PACKAGE_STOP, OUTPUT_ERROR, IO_ERROR, NORMAL,
	}

	/**
	 * The error message is optional and is stored in the recording under the _errorDesc key when
	 * present.
	 */
	static class ExitInfo {
		public final ExitType exitType;
		public final String   errorMessage;

		public ExitInfo(ExitType exitType, String errorMessage) {
			this.exitType = exitType;
			this.errorMessage = errorMessage;
		}
	}

	private AcqProcessManager() {

	}

	protected static AcqProcessManager instance() {
		return INSTANCE;
	}

	/**
	 * Registration happens on every call, before submission; Future.get returns the runner's
	 * Result or wraps whatever call() throws in an ExecutionException.
	 */
	protected Future<AcqProcess.Result> scheduleNewAcqProcess(AcqProcess.Builder acqProcessBuilder) {
		registerMBean (acqProcessBuilder.basePackage ());
		return RUN_POOL.submit (new AcqProcessRunner (acqProcessBuilder));
	}

	private void registerMBean(Package basePackage) {
		basePackage
			.getDataSource ()
			.registerLibraryMBean (this,
				basePackage);
	}

	//
	// MBEAN STUFF
	//
	private int    totalProcessCount              = 0;
	/**
	 * All counters below are read and written only inside synchronized methods of the singleton.
	 */
	private int    totalCurrentProcessCount       = 0;
	private int    totalOpenThreadCount           = 0;
	private int    totalTimedOutProcesses         = 0;
	private int    totalPackageStoppedProcesses   = 0;
	private long   totalProcessRuntime            = 0;
	/**
	 * Integer division, e.g. three normal runs totalling 1000 ms give an average of 333.
	 */
	private long   averageProcessRuntime          = 0;  // = totalProcessRuntime / totalProcessCount
	private static final String LIBRARY_NAME      = "process_framework_library";

	public String getLibraryName() {
		return LIBRARY_NAME;
	}

	@Override
	public synchronized int getTotalCurrentProcessCount() {
		return totalCurrentProcessCount;
	}

	@Override
	public synchronized int getTotalProcessCount() {
		return totalProcessCount;
	}

	@Override
	public synchronized int getTotalTimedOutProcesses() {
		return totalTimedOutProcesses;
	}

	@Override
	public synchronized int getTotalOpenThreadCount ()
	{
		return totalOpenThreadCount;
	}
	
	@Override
	public synchronized int getTotalPackageStoppedProcesses() {
		return totalPackageStoppedProcesses;
	}

	@Override
	public synchronized long getAverageProcessRuntime() {
		return averageProcessRuntime;
	}

	/**
	 * Called only after pb.start() succeeds, with the same threadCount later passed to
	 * runnerStopCallback so the open-thread total returns to its earlier value.
	 */
	private synchronized void runnerStartCallback(int threadCount) {
		totalCurrentProcessCount++;
		totalOpenThreadCount += threadCount;
	}

	/**
	 * The current and thread counts are undone even for a null exit type; only NORMAL runs add to
	 * totalProcessCount and the average, so timed-out and stopped runs are counted separately.
	 */
	private synchronized void runnerStopCallback(int threadCount, ExitType exitReason, long runtime) {
		totalCurrentProcessCount--;
		totalOpenThreadCount -= threadCount;
		if (exitReason == null) return;
		switch (exitReason) {

		case NORMAL:
			totalProcessCount ++;
			totalProcessRuntime += runtime;
			// totalProcessCount was just incremented, so the division branch is always taken here.
			averageProcessRuntime = (totalProcessCount != 0)
				? (totalProcessRuntime / totalProcessCount)
				: averageProcessRuntime;
			break;
		case TIME_OUT:
			totalTimedOutProcesses++;
			break;
		case PACKAGE_STOP:
			totalPackageStoppedProcesses++;
			break;
		default:
			break;
		}
	}

	/** Utility method for checking if a package is being stopped or not.
	 *
	 * @return 	Returns the value of: "Not stopped and status != Stopping".
	 */
	static boolean isPackageActive(Package basePackage) {
		final BaseDataSource dataSource = basePackage.getDataSource ();
		return (!(dataSource.isStopped ()||
			(dataSource.getStatus() == DataSourceStatus.Stopping)));
	}


	/**
	 * One runner is built per schedule call; the constructor copies every builder setting, and
	 * call() is the only entry point.
	 */
	static final class AcqProcessRunner implements Callable<AcqProcess.Result> {

		private final ProcessBuilder                   pb;
		private final File                             outputFile;
		private final File                             errorFile;
		private final Package                          basePackage;
		private final long                             timeoutMs;
		private final long                             inactivityTimeoutMs;
		private final int                              runnerId;
		private final boolean                          simulated;
		private final String                           recordingKey;
		private final String                           recordingSuffix;
		private final boolean                          throwOnNonZero;
		private final Set<Integer>                     maskParameters;
		private final boolean                          drainError;
		private final AcqProcessOutputConsumer         outConsumer;
		private final AcqProcessOutputConsumer         errConsumer;
		private final int                              bufferSize;
		private final boolean                          inputPipeEnabled;
 		private final Charset                          charset;

		/**
		 * Lazily built by getMaskedCommand and cached; two threads racing would both compute the
		 * same string.
		 */
		private volatile String                        maskedCommand                 = null;

		/**
		 * How long executeProcess waits for helper threads to count down after the process has
		 * exited.
		 */
		private final static long LATCH_TIMEOUT = 10;
		private final static TimeUnit LATCH_TIMEOUT_UNIT = TimeUnit.SECONDS;
		/**
		 * Stays null unless a real run ends NORMAL or a replayed sample holds an exit code.
		 */
		private volatile Integer                       exitValue                     = null;
		/**
		 * -1 until a run or a replay sets it.
		 */
		private volatile long                          runtime                       = -1;

		private AcqProcessRunner(AcqProcess.Builder builder) {
			this.pb = new ProcessBuilder (builder.command ());
			if (builder.directory () != null) this.pb.directory (builder.directory ());
			this.pb.redirectErrorStream (builder.redirectErrorStream ());
			this.pb
				.environment ()
				.putAll (builder.environment ());

			this.timeoutMs = builder.timeoutMs ();
			this.inactivityTimeoutMs = builder.inactivityTimeoutMs();
			this.basePackage = builder.basePackage ();
			this.runnerId = runnerIdGen.incrementAndGet();
			this.recordingKey = builder.recordingKey();
			this.recordingSuffix = builder.recordingFileSuffix();
			this.throwOnNonZero = builder.exceptionNonZeroReturnCode();
			// Stderr gets its own drain, thread and file only when it is not merged into stdout.
			this.drainError = !this.pb.redirectErrorStream();
			this.maskParameters = builder.maskParameters();
			// Read once here, so a later configuration change does not affect this runner.
			this.simulated = basePackage.getConfiguration().isSimulating();
			this.outConsumer = builder.outConsumer();
			this.errConsumer = builder.errConsumer();
			this.bufferSize = builder.bufferSize();
			this.inputPipeEnabled = builder.inputPipeEnabled();
			this.charset = builder.charset();
			// The output file sits in the package's sample log directory, labelled
			// "<suffix>_<key>", e.g. "cmd_ls" for suffix "cmd" and key "ls".
			final String outFileName =
				RecordingSample.formatFileName(
					ServiceManager
						.getInstance()
						.getLogsManager()
						.getDataSourceSampleLogDirectory(basePackage),
					basePackage.getConfiguration(),
					DataSourceOutputFileType.recording,
					recordingSuffix + "_" + recordingKey,
					"txt");
			this.outputFile = new File(outFileName);
			// Without a separate stderr drain errorFile stays null, and the Result carries that
			// null.
			if (this.drainError) {
				final String errorFileName =
					RecordingSample.formatFileName(
						ServiceManager
							.getInstance()
							.getLogsManager()
							.getDataSourceSampleLogDirectory(basePackage),
						basePackage.getConfiguration(),
						DataSourceOutputFileType.recording,
						recordingSuffix + "_" + recordingKey + "_error",
						"txt");
				this.errorFile = new File(errorFileName);
			}
			else this.errorFile = null;
		}

		@Override
		public AcqProcess.Result call() throws DataSourceErrorException, FrameworkException, IOException {

			if (logger.isDebugEnabled())
				debug("Starting an AcqProcessRunner: " + getMaskedCommand());

			// do not start anything if the package is stopping
			if (!AcqProcessManager.isPackageActive(this.basePackage)) {
				if (logger.isDebugEnabled()) {
					debug("Ending a AcqProcessRunner.  Package was stopped before process began.");
				}
				throw new ProcessPackageStopException(getMaskedCommand(), null);
			}

			final RecordingSample rsample = basePackage
				.getRecordingSession ()
				.getCurrentSample ();

			// The command is recorded before execution, so it is present even when execution
			// throws.
			setCommandLineInRecording(rsample);

			final ExitInfo exitInfo;
			try {
				exitInfo = simulated ? executeProcessFromSimulation() : executeProcess();
				rsample.getDescription().setProperty (getProcessTerminateStateKey(), exitInfo.exitType.name());
				if (exitInfo.errorMessage != null) {
					rsample.getDescription().setProperty(getProcessErrorDescKey(), exitInfo.errorMessage);
				}
			} catch (IOException ioe) {
				rsample.getDescription().setProperty(getProcessErrorDescKey(), ioe.getMessage());
				rsample.getDescription().setProperty (getProcessTerminateStateKey(), ExitType.IO_ERROR.name());
				throw ioe;
			}

			if(logger.isDebugEnabled()){
				debug ("Exit type: " + exitInfo.exitType.name());
			}

			// exitValue may be null here, e.g. for timeouts, where only NORMAL real runs read it.
			final AcqProcess.Result results = new AcqProcess.Result (exitValue,
				outputFile,
				errorFile,
				runtime,
				simulated);

			// Files are registered under the same suffix and key that executeProcessFromSimulation
			// uses to find them again.
			rsample.addRecordingFileWithDescritpion (outputFile.getAbsolutePath (),
				recordingSuffix,
				recordingKey);

			if (drainError) {
				assert errorFile != null;
				rsample.addRecordingFileWithDescritpion (errorFile.getAbsolutePath (),
					recordingSuffix + "_error",
					recordingKey);
			}

			// Stored as a decimal string; the simulation path parses it back with Long.valueOf.
			rsample.getDescription ().setProperty (getRuntimeKey(), Long.toString(runtime));

			switch (exitInfo.exitType) {
				case NORMAL:
					rsample.getDescription ().setProperty (getExitCodeKey(), exitValue.toString ());
					// The non-zero check runs after everything is recorded, so the recording stays
					// complete when this throws.
					if (this.throwOnNonZero && (exitValue != null) && (exitValue != 0)) {
						throw new NonZeroExitValueException (results);
					}
					return results;
				case TIME_OUT:
					// Both timeout kinds throw ProcessTimeoutException, told apart only by which
					// limit is passed.
					throw new ProcessTimeoutException (getMaskedCommand(), this.timeoutMs, results);
				case PACKAGE_STOP:
					throw new ProcessPackageStopException (getMaskedCommand(), results);
				case INACTIVITY_TIME_OUT:
					throw new ProcessTimeoutException (getMaskedCommand(), this.inactivityTimeoutMs, results);
				case OUTPUT_ERROR:
					throw new ProcessOutputException(
						getMaskedCommand(),
						exitInfo.errorMessage,
						results);
				default:
					// IO_ERROR has no case here; it is reported through the IOException path above
					// instead.
					throw new IllegalArgumentException("Unrecognized ExitType: " + exitInfo.exitType.name());
			}
		}

		/**
		 * Appends one "runtime<TAB>masked command<CR><LF>" line, e.g. "1520\tls -l ********", to
		 * the sample's command_times log for this key. Only executeProcess calls it, so replayed
		 * runs add no lines. Any IOException is swallowed, so logging cannot fail a run.
		 */
		private void logCommandRunTime() {
			FileWriter commandTimeLog = null;
			try {
				final RecordingSample rsample = basePackage
					.getRecordingSession ()
					.getCurrentSample ();
				String commandTimeFileName = rsample
					.getDescription()
					.getProperty(getCommandTimeKey("command_times", recordingKey));
				if (commandTimeFileName != null) {
					// A file path is already stored for this key, so open it in append mode.
					commandTimeLog = new FileWriter(commandTimeFileName, true);
				} else {
					// No path stored yet: create a new log file in the sample and register it
					// under "command_times" and the key.
					DSFileWriter dsfw = rsample.createTextualOutputFile(
						basePackage.getConfiguration(),
						DataSourceOutputFileType.log,
						getCommandTimeKey("command_times", recordingKey),
						"log");
					rsample.addFileDescription(
						dsfw.getFileName(),
						"command_times",
						recordingKey);
					commandTimeLog = new FileWriter(dsfw.getFileName());
				}
				commandTimeLog.write (runtime + "\t" + getMaskedCommand() + "\r\n");
			} catch (IOException ioe) {
				try {
					if (commandTimeLog != null) commandTimeLog.close();
				} catch (IOException ex) { /* do nothing */ }
			} finally {
				try {
					if (commandTimeLog != null) commandTimeLog.close();
				} catch (IOException ex) { /* do nothing */ }
			}
		}

		/**
		 * e.g. prefix "command_times" and key "ls" give "command_times-ls".
		 */
		private String getCommandTimeKey(String keyPrefix, String key) {
			return keyPrefix + "-" + key;
		}

		Package getBasePackage() {
			return this.basePackage;
		}

		long getTimeoutMs() {
			return this.timeoutMs;
		}

		long getInactivityTimeoutMs() {
			return this.inactivityTimeoutMs;
		}

		/**
		 * These keys all take the form "<suffix>-<key>_<name>", e.g. "cmd-ls_exitCode"; note the
		 * hyphen, unlike the underscore in file labels.
		 */
		private String getExitCodeKey() {
			return this.recordingSuffix + "-" + this.recordingKey + "_exitCode";
		}

		private String getCommandKey() {
			return this.recordingSuffix + "-" + this.recordingKey + "_command";
		}

		private String getRuntimeKey() {
			return this.recordingSuffix + "-" + this.recordingKey + "_runtime";
		}

		private String getProcessTerminateStateKey() {
			return this.recordingSuffix + "-" + this.recordingKey + "_terminateState";
		}

		private String getProcessErrorDescKey() {
			return this.recordingSuffix + "-" + this.recordingKey + "_errorDesc";
		}

		/**
		 * Replays a run from the description and files that call() wrote during an earlier real
		 * run. It sets no counters and writes no command-time log.
		 */
		private ExitInfo executeProcessFromSimulation() throws IOException, FrameworkException {
			final DSSessionFileReader.Sample sample = basePackage.getConfiguration().getCurrentSimulationSample();
			final Properties props = sample.getDescription();
			final String terminateStateStr = props.getProperty(getProcessTerminateStateKey());
			// Requires the terminate-state property to hold an ExitType name; valueOf rejects
			// anything else.
			final ExitType terminateState =  ExitType.valueOf(terminateStateStr);
			final String errorMsg = props.getProperty(getProcessErrorDescKey());
			// A recorded IO failure is reproduced as an IOException with the recorded message,
			// which call() then records again.
			if (terminateState == ExitType.IO_ERROR) {
				throw new IOException(errorMsg);
			}

			final String exitString = props.getProperty(getExitCodeKey());
			if (exitString != null) {
				this.exitValue = Integer.valueOf(exitString);
			}
			// Unlike the exit code, the runtime property must be present and numeric.
			this.runtime = Long.valueOf(props.getProperty(getRuntimeKey()));

			final InputStream sampleStream = sample.getStreamByDescription(
				DataSourceOutputFileType.recording,
				this.recordingSuffix,
				this.recordingKey
				);
			if (sampleStream == null) {
				final String msg = "Unable to find recording for command: " + getMaskedCommand() + ", recording suffix: " + this.recordingSuffix + ", recording key: " + this.recordingKey;
				throw new FrameworkException(msg);
			}
			// Copies the recorded stdout into this run's outputFile, so callers read the same file
			// either way.
			FileUtils.copyInputStreamToFile(
				sampleStream,
				this.outputFile
				);

			// The stderr recording is looked up under the "_error" suffix that call() registered
			// it with.
			if (this.drainError) {
				final InputStream errorStream = sample.getStreamByDescription(
					DataSourceOutputFileType.recording,
					this.recordingSuffix + "_error",
					this.recordingKey
					);
				assert errorStream != null;
				FileUtils.copyInputStreamToFile(
					errorStream,
					this.errorFile
					);
			}
			return new ExitInfo(terminateState, errorMsg);
		}

		private ExitInfo executeProcess() throws IOException {
			// One latch count per holder: the watchdog, the stdout drain and this runner's own
			// countDown after waitFor, plus one each for a stderr drain and an input pipe. For
			// example, separate stderr with the input pipe on gives 5, and the same number feeds
			// the open-thread counters.
			int threadCount = 3;
			if (!this.pb.redirectErrorStream())
				threadCount++;
			if (this.inputPipeEnabled)
				threadCount++;
			final CountDownLatch latch = new CountDownLatch (threadCount);
			// Taken before pb.start(), so runtime includes process startup.
			final long start = System.currentTimeMillis ();
			// If start() throws, no callback has run yet and the counters stay unchanged; call()
			// records the IOException as IO_ERROR.
			final Process process = pb.start();
			AcqProcessManager.instance().runnerStartCallback(threadCount);

			if (logger.isDebugEnabled())
				debug ("Process started.  Latch count: " + latch.getCount());

			// The watchdog is built first because the drains take it as an argument; the drains
			// are attached back to it before its thread starts.
			final ProcessWatchDog watchdog = new ProcessWatchDog(this,
				latch,
				process);

			final AcqProcessInputPipe inputPipe;
			final Thread inputPipeThread;
			if (this.inputPipeEnabled){
				// The pipe writes to the process's stdin and is handed to both drains, so output
				// consumers can answer the process.
				inputPipe = new AcqProcessInputPipe(latch, process.getOutputStream(), this.charset);
				inputPipeThread = new TemporaryThread(inputPipe, "ProcessInputPipe");
				inputPipeThread.start();
			}
			else {
				inputPipe = null;
				inputPipeThread = null;
			}

			final AcqProcessOutputDrain outDrain = new AcqProcessOutputDrain(watchdog,
				latch,
				new FileOutputStream(outputFile),
				process.getInputStream(),
				this.charset,
				inputPipe,
				this.outConsumer,
				this.bufferSize);
			final Thread outThread = new TemporaryThread(outDrain, "ProcessOutDrain");
			outThread.start();

			final AcqProcessOutputDrain errDrain;
			final Thread errThread;
			if (drainError) {
				errDrain = new AcqProcessOutputDrain(watchdog,
					latch,
					new FileOutputStream(errorFile),
					process.getErrorStream(),
					this.charset,
					inputPipe,
					this.errConsumer,
					this.bufferSize);
				errThread = new TemporaryThread(errDrain, "ProcessErrDrain");
				errThread.start();
			}
			else {
				errDrain = null;
				errThread = null;
			}

			// The drains are attached before the watchdog thread starts, so it sees them from its
			// first run.
			watchdog.setOutDrain(outDrain);
			watchdog.setErrDrain(errDrain);
			Thread watchdogThread = new TemporaryThread(watchdog, "ProcessWatchDog" + this.runnerId);
			watchdogThread.start();

			boolean finished = false;

			while (!finished) {
				try {
					// Interrupts are cleared and the wait resumes, so this loop ends only once the
					// process has exited.
					process.waitFor();
					finished = true;
				} catch (InterruptedException ie) {
					Thread.interrupted();
					if (logger.isDebugEnabled()) {
						debug("Interrupted waiting for the process.  Will continue waiting: " + ie);
					}
				}
			}

			this.runtime = System.currentTimeMillis() - start;
			this.logCommandRunTime();

			// The process is gone, so the watchdog and input pipe are stopped before waiting on
			// the latch.
			watchdog.cancel();
			watchdogThread.interrupt();

			if (this.inputPipeEnabled){
				inputPipe.cancel();
				inputPipeThread.interrupt();
			}

			// The runner's own count, taken only after the process has exited.
			latch.countDown();

			if (logger.isDebugEnabled())
				debug ("Process done,  runtime: " + runtime + ";  latch count now: "
					+ latch.getCount ());

			boolean latchOpen = false;
			try {
				// Gives the drains up to ten seconds to finish; an interrupt is treated the same
				// as a timeout.
				latchOpen = latch.await(LATCH_TIMEOUT, LATCH_TIMEOUT_UNIT);
			} catch(InterruptedException ie) {
				if (logger.isDebugEnabled())
					debug ("Interrupted waiting for latch to open.");
			}
			// Threads still holding the latch are cancelled or interrupted so none outlive the
			// run.
			if (!latchOpen) {
				if (logger.isDebugEnabled ())
					debug("CountDownLatch was still open.  Cleaning up threads.");

				watchdog.cancel();
				watchdogThread.interrupt();
				outThread.interrupt();
				if (this.drainError)
					errThread.interrupt();
				if (this.inputPipeEnabled) {
					assert inputPipe != null;
					inputPipe.cancel();
					inputPipeThread.interrupt();
				}
			}
			cleanUp (process);

			// The exit type comes from the watchdog, and exitValue is read only for NORMAL.
			final ExitType exitType = watchdog.getExitType();
			if (exitType == ExitType.NORMAL) {
				this.exitValue = process.exitValue();
			}
			// The stop callback runs before the null check below, so the counters stay balanced
			// even when that check throws.
			AcqProcessManager.instance().runnerStopCallback(threadCount, exitType, runtime);

			if(logger.isDebugEnabled()){
				debug ("WatchDog exit type: " + ((exitType != null) ? exitType.name() : null) );
			}

			if (watchdog.getExitType() == null) {
				throw new IllegalStateException (
					"Internal error.  Exit type for process runner is undefined.");
			}

			return new ExitInfo(exitType, watchdog.getErrorMessage());
		}

		private void setCommandLineInRecording(RecordingSample sample) {
			final Properties description = sample.getDescription();
			description.setProperty (getCommandKey(), getMaskedCommand());
		}

		/**
		 * Mask positions are zero-based indices into the full command list, the program being
		 * index 0. For example, ["tool","-p","x"] with mask {2} gives "tool -p ********"; trim
		 * removes the trailing space.
		 */
		String getMaskedCommand() {
			if (this.maskedCommand == null) {
				final List<String> command = pb.command ();
				int count = 0;
				final StringBuilder commandStr = new StringBuilder ();
				for (String s : command) {
					if (!this.maskParameters.contains(count)) {
						commandStr.append (s).append (" ");
					} else {
						commandStr.append("******** ");
					}
					count++;
				}
				this.maskedCommand = commandStr.toString().trim();
			}
			return this.maskedCommand;
		}

		/**
		 * Closes all three process streams, then destroys the process; this runs on both the
		 * normal and the forced-cleanup path.
		 */
		private void cleanUp(Process process) {
			IOUtils.closeQuietly (process.getInputStream ());
			IOUtils.closeQuietly (process.getErrorStream ());
			IOUtils.closeQuietly (process.getOutputStream ());
			process.destroy ();
		}

		private void debug(String debug) {
			// Each debug line is prefixed with this runner's toString, e.g. "AcqProcessRunner (7)
			// ".
			logger.debug (this.toString () + debug);
		}

		@Override
		public String toString() {
			return "AcqProcessRunner (" + this.runnerId + ") ";
		}
	}
}
