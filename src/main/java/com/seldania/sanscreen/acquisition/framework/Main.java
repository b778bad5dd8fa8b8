/*
 * Runs the acquisition process as a singleton with a three-state lifecycle or, when launched with
 * "stop", asks a running instance to end over a loopback socket. Startup first starts a stop
 * listener on the chosen port. The calling thread then starts the services, idles while the state
 * is RUNNING, and stops them once stop() moves the state to STOPPING. stop() interrupts the
 * waiting thread so it sees the change without finishing its one-second sleep. The exit level, 0
 * on a clean stop and 2 on any failure, becomes the process exit code.
 */
package com.seldania.sanscreen.acquisition.framework;

import com.soltevo.ci.sharedclients.au.v1.AuServiceApiSupplier;
import com.soltevo.ci.sharedclients.collector.v1.CollectorServiceApiSupplier;
import com.soltevo.ci.sharedclients.ingest.v2.IngestServiceApiSupplier;
import com.soltevo.ci.sharedclients.ingest.v2.OdataProcessorApiSupplier;
import com.soltevo.ci.sharedclients.ingest.v2.util.OdataProcessorDefault;
import com.soltevo.ci.sharedclients.monolith.MonolithApiSupplier;
import com.seldania.sanscreen.acquisition.framework.mgmt.InstallStateLogger;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.client.AuServiceV1Client;
import com.seldania.sanscreen.acquisition.framework.mgmt.client.CollectorServiceV1Client;
import com.seldania.sanscreen.acquisition.framework.mgmt.client.IngestServiceV2Client;
import com.seldania.sanscreen.acquisition.framework.mgmt.client.MonolithClient;
import com.seldania.sanscreen.acquisition.util.FileUtils;
import com.seldania.sanscreen.acquisition.util.SystemUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

public class Main {

	private static final Logger logger;
	/**
	 * Used when the sanscreen.acq.stop.port system property is absent; the starting and the
	 * stopping process must resolve the same port for the stop message to arrive.
	 */
	private static final int DEFAULT_STOP_PORT = 12123;
	static final String STOP_PORT_PROPERTY = "sanscreen.acq.stop.port";
	private static final Main INTSTANCE;
	/**
	 * Read timeout for the stop reply, 60000 ms; a slower reply raises SocketTimeoutException, an
	 * IOException, which gives exit code 3.
	 */
	private static final int STOP_SOCKET_TIMEOUT_MS = 60 * 1000;
	/**
	 * Starts as STOPPED and changes through compareAndSet, so run() and stop() called from
	 * different threads make one consistent transition.
	 */
	final AtomicReference<State> state = new AtomicReference<>(State.STOPPED);
	/**
	 * Stays -1 until run() or startUp sets it; volatile so other threads calling getExitLevel see
	 * the main thread's write.
	 */
	volatile int exitLevel = -1;
	/**
	 * Set when run() begins and null before then, which stop() must allow for.
	 */
	volatile Thread mainThread = null;


	static {
		// logger is assigned before INTSTANCE is built, and the constructor registers the client
		// classes, so registration happens once, when Main is first loaded.
		SystemUtil.isOntap();
		logger = Logger.getLogger(Main.class);
		INTSTANCE = new Main();
	}

	private Main() {
		initializeExternalServiceClients();
	}

	private static void initializeExternalServiceClients() {
		AuServiceApiSupplier.init(AuServiceV1Client.class);
		CollectorServiceApiSupplier.init(CollectorServiceV1Client.class);
		IngestServiceApiSupplier.init(IngestServiceV2Client.class);
		OdataProcessorApiSupplier.init(OdataProcessorDefault.class);
		MonolithApiSupplier.init(MonolithClient.class);
	}

	public static Main getInstance() {
		return INTSTANCE;
	}

	State getState() {
		return this.state.get();
	}

	public int getExitLevel() {
		return this.exitLevel;
	}

	private void setExitLevel(int exitLevel) {
		this.exitLevel = exitLevel;
	}

	public boolean isRunning() {
		return this.state.get() == State.RUNNING;
	}

	public boolean isStopped() {
		return this.state.get() == State.STOPPED;
	}

	public boolean isStopping() {
		return this.state.get() == State.STOPPING;
	}

	private static void restrictFilesPermissions() {
		FileUtils.restrictAcqFilePermissions(SystemUtil.getSeldaniaHome());
	}

	private static int startUp(int stopListenerPort) {

		// Permissions are restricted before the stop listener or any service starts.
		restrictFilesPermissions();

		Main mainInstance = Main.getInstance();

		StopListenerThread stopListener = new StopListenerThread(mainInstance, stopListenerPort);
		stopListener.start();

		// The hook only logs; it neither changes state nor stops services.
		Runtime.getRuntime().addShutdownHook(new Thread("Main Shutdown Hook") {

			@Override
			public void run() {
				logger.info("Shutting down by external request");
			}
		});

		try {
			mainInstance.run();
		} catch (Throwable e) {
			logger.error("Main - " + e.getMessage(), e);
			mainInstance.setExitLevel(2);
			if (SystemUtil.isLinux()) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e1) {
					// pass
				}
			}
		} finally {
			// softEnd runs on every path, whether run() returns normally or fails.
			stopListener.softEnd();
		}
		// Checked only when assertions are enabled; the message shows the listener's run state if
		// it has not ended.
		assert stopListener.isEnded() : stopListener.getRunState();

		return mainInstance.getExitLevel();
	}

	private void run() throws FrameworkException {
		this.mainThread = Thread.currentThread();
		try {
			logger.info("Main - Starting acquisition...");
			InstallStateLogger.logState(InstallStateLogger.InstallState.STARTING);
			// Only a STOPPED instance starts services; if fakeRun already set RUNNING, startup is
			// skipped and the loop below waits at once.
			if (this.state.compareAndSet(State.STOPPED, State.RUNNING)) {
				try {
					ServiceManager.getInstance().start();
				} catch (StopRequestException e) {
					logger.info("Main - Stopped while starting!");
					this.setExitLevel(0);
					return;
				} catch (FrameworkException e) {
					logger.error("Main - failed to start services: " + e.getMessage());
					// Rethrown so that startUp records exit level 2.
					throw e;
				}
				ServiceManager.getInstance().getLogsManager().sendServiceLogFileToServer();
				logger.info("Main - Acquisition is up and running!");
				InstallStateLogger.logState(InstallStateLogger.InstallState.AU_READY);
			}

			// Polls once a second; an interrupt from stop() cuts the sleep short, and the loop
			// ends once the state is no longer RUNNING.
			while (this.isRunning()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ignore) {
				}
			}

			logger.info("Main - Stopping acquisition...");
			// Log files are sent before the services stop and the remaining logs after; exit level
			// 0 is recorded last.
			ServiceManager.getInstance().getLogsManager().sendOutErrHprofGcLogFilesToServer();
			ServiceManager.getInstance().stop();
			logger.info("Main - Stopped!");
			ServiceManager.getInstance().sendRemainingLogs();
			this.setExitLevel(0);
		} finally {
			// Resets to STOPPED on every exit path, so a later stop() is ignored and a later run()
			// passes the compareAndSet again.
			this.state.set(State.STOPPED);
		}
	}

	void stop() {
		State currentState = this.state.get();
		switch (currentState) {
		case RUNNING:
			// compareAndSet lets only one of several concurrent stop calls interrupt the main
			// thread.
			if (this.state.compareAndSet(State.RUNNING, State.STOPPING)) {
				// it is possible that while starting the Main thread is not available
				Thread mainThread = this.mainThread;
				if (mainThread != null) {
					mainThread.interrupt();
				}
			}
			break;
		case STOPPING:
		case STOPPED:
			// ignore
			break;
		// Throws only for a State value beyond the three handled above.
		default:
			throw new IllegalStateException("Unexpected state: " + currentState);
		}
	}

	public static int sendStopMessage(int stopListenerPort) {
		String response = null;
		logger.info("Creating socket for sending stop message");
		try (Socket socket = new Socket(SocketUtils.LOOPBACK_ADDRESS, stopListenerPort)) {
			socket.setSoTimeout(STOP_SOCKET_TIMEOUT_MS);
			BufferedWriter writer = SocketUtils.createWriter(socket);
			logger.info("Sending stop message...");
			SocketUtils.writeMessage(writer, "Stop");

			BufferedReader lineReader = SocketUtils.createReader(socket);
			// One line is expected, holding the exit code of the stopped process, which becomes
			// this process's exit code.
			response = lineReader.readLine();
			logger.info("Received response code " + response);
			// A null response, when the peer closes without sending a line, also makes parseInt
			// throw NumberFormatException and gives code 4.
			return Integer.parseInt(response);
		} catch (ConnectException e) {
			// A refused connection means nothing listens on the stop port any more.
			if (e.getMessage() != null && e.getMessage().contains("Connection refused")) {
				logger.info("Main - Acquisition process has already stopped");
				return 0;
			} else {
				// Other connect failures give 5, other socket errors give 6, and remaining I/O
				// errors give 3. ConnectException is caught first because it is a SocketException,
				// which is itself an IOException.
				logger.error("Main - Failed to connect to the stop listener socket", e);
				return 5;
			}
		} catch (SocketException e) {
			// A reset connection means the process went away while answering.
			if (e.getMessage() != null && e.getMessage().contains("Connection reset")) {
				logger.info("Main - Acquisition process has already stopped");
				return 0;
			} else {
				logger.error("Main - Failed to read from the socket", e);
				return 6;
			}
		} catch (IOException e) {
			logger.error("Main - Failed to signal acquisition service to stop...", e);
			return 3;
		} catch (NumberFormatException e) {
			logger.error("Main - Failed to parse exit code: " + response);
			return 4;
		}
	}

	public static void main(String[] args) {
		System.exit(doMain(args));
	}

	/**
	 * @return process exit code
	 */
	static int doMain(String[] args) {
		// Integer.getInteger falls back to the default when the property is missing or is not a
		// number.
		int stopListenerPort = Integer.getInteger(STOP_PORT_PROPERTY, DEFAULT_STOP_PORT);

		int exitCode;

		String processId = getProcessId();
		logger.info("JVM Process ID = " + processId);

		// No argument or "start" in any case starts the process; "stop" sends the stop message;
		// anything else prints an error and returns -1.
		if (args.length != 0 && args[0].equalsIgnoreCase("start") == false) {
			if (args[0].equalsIgnoreCase("stop")) {
				logger.info("Stop is requested externally");
				exitCode = sendStopMessage(stopListenerPort);
				// On Linux the stopping process waits 2 seconds after the reply before exiting.
				if (SystemUtil.isLinux()) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
				}
			} else {
				System.out.println("Invalid option '" + args[0] + "'");
				exitCode = -1;
			}
		} else {
			InstallStateLogger.logStartTimestampWithProcessId(processId);
			exitCode = startUp(stopListenerPort);
		}
		logger.info("JVM Process ID " + processId + ", Exit Code = " + exitCode);
		return exitCode;
	}

	private static String getProcessId() {
		// The runtime name commonly has the form pid@host, so "4321@node1" yields "4321"; with no
		// "@", or one at index 0, the whole name is returned.
		final String name = ManagementFactory.getRuntimeMXBean().getName();
		final int index = name.indexOf("@");
		if (index <= 0) {
			return name;
		} else {
			return name.substring(0, index);
		}
	}

	public static void hardExit() {
		// Sends the log files, then exits with 0 at once, without stopping services or changing
		// state.
		ServiceManager.getInstance().getLogsManager().sendOutErrHprofGcLogFilesToServer();
		hardExit(0);
	}

	public static void hardExit(int exitCode) {
		System.exit(exitCode);
	}

	public static void fakeRun() {
		// Marks the singleton RUNNING without starting services; a later run() then skips startup
		// and only waits.
		getInstance().state.set(State.RUNNING);
	}

	enum State {
		RUNNING,
		STOPPING,
		STOPPED;
	}

}
