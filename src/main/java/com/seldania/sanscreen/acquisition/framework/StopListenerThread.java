/*
 * Runs a thread that accepts connections on a server socket bound to the given port and waits for
 * one request; when the first line it reads is "Stop", it calls stop on the Main instance, polls
 * every 500 ms until that instance reports it has stopped, then replies with its exit level. An
 * atomic run state is shared by the listener and whichever thread calls softEnd or hardEnd, and it
 * decides which side wins a race. The listener moves from IDLE to ACTIVE while it handles a
 * connection, and always ends in ENDED.
 */
package com.seldania.sanscreen.acquisition.framework;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Listens to requests for Main to end
 */
class StopListenerThread extends Thread {

    private static final Logger logger = Logger.getLogger(StopListenerThread.class);


    /**
     * The exact first line a client must send; any other line is logged and the listener goes back
     * to accepting.
     */
    static final String STOP_MESSAGE = "Stop";
    /**
     * softEnd checks the wait after each 100 ms sleep, so with this default the force happens at
     * 5100 ms, the first total above 5000.
     */
    static final int DEFAULT_MAX_WAIT_TIME_MS = 5000;

    /**
     * IDLE is waiting in accept, ACTIVE is handling a connection, and ENDED is terminal; moves out
     * of IDLE use compareAndSet, so only one of the listener and an ender can claim it.
     */
    enum RunState {
        IDLE, ACTIVE, ENDED
    }

    private final Main mainInstance;

    private final int stopListenerPort;
    private final int maxWaitTimeMs;
    /**
     * Volatile so that enders on other threads see the socket published by run and can close it;
     * it is null before run binds and after any end.
     */
    private volatile ServerSocket stopListenerSocket = null;
    private final AtomicReference<RunState> runState = new AtomicReference<>(RunState.IDLE);


    StopListenerThread(Main mainInstance, int stopListenerPort) {
        this(mainInstance, stopListenerPort, DEFAULT_MAX_WAIT_TIME_MS);
    }

    StopListenerThread(Main mainInstance, int stopListenerPort, int maxWaitTimeMs) {
        super("Main End Request Listener");
        this.mainInstance = mainInstance;
        this.stopListenerPort = stopListenerPort;
        this.maxWaitTimeMs = maxWaitTimeMs;
    }


    public int getStopListenerPort() {
        return stopListenerPort;
    }

    RunState getRunState(){ return runState.get(); }

    public boolean isEnded() {
        return runState.get() == RunState.ENDED;
    }

    boolean isRunning() {
        return isAlive() && this.stopListenerSocket != null;
    }


    /**
     * Re-reads the state in a loop; if an ACTIVE listener drops back to IDLE after a non-Stop
     * message, the next pass ends it as idle.
     */
    public void softEnd() {
        while (true) {
            RunState currentRunState = runState.get();

            switch (currentRunState) {
                case IDLE:
                    // This can fail if the listener has just accepted a connection and moved to
                    // ACTIVE; the break re-reads the state.
                    if (runState.compareAndSet(RunState.IDLE, RunState.ENDED)) {
                        endNow();
                        logger.info("Main - Ended idle stop listener");
                        return;
                    }
                    break;

                case ACTIVE:
                    int waitTimeMs = 0;
                    while (runState.get() == RunState.ACTIVE) {
                        try {
                            Thread.sleep(100);
                            waitTimeMs += 100;
                        } catch (InterruptedException e) {
                            hardEnd();
                            logger.warn("Main - Forced stop listener to end after interruption");
                            return;
                        }
                        // With the 5000 ms default, the check fails at 5000 and passes at 5100,
                        // which forces the end.
                        if (waitTimeMs > maxWaitTimeMs) {
                            hardEnd();
                            logger.warn("Main - Forced stop listener to end after " + waitTimeMs + " ms");
                            return;
                        }
                    }

                    // If the state went back to IDLE instead, the break lets the outer loop
                    // re-evaluate.
                    if (runState.get() == RunState.ENDED) {
                        logger.info("Main - Stop listener completed successfully");
                        return;
                    }
                    break;

                case ENDED:
                    return;

                default:
                    throw new IllegalStateException("Unknown state: " + currentRunState);
            }
        }
    }

    public void hardEnd() {
        runState.set(RunState.ENDED);
        endNow();
    }

    private void endNow() {
        // ENDED must already be set, so the listener's compareAndSet calls fail and its loop stops
        // rather than taking another connection.
        assert getRunState() == RunState.ENDED : getRunState();

        try {
            // The interrupt wakes the listener from its 500 ms sleeps; closing the socket in the
            // finally makes a blocked accept throw.
            interrupt();
        } finally {
            IOUtils.closeQuietly(stopListenerSocket);
            this.stopListenerSocket = null;
        }
    }

    @Override
    public void run() {

        // Backlog of 16; try-with-resources closes the socket on any exit, even after endNow has
        // closed it.
        try (ServerSocket stopListenerSocket = new ServerSocket(this.stopListenerPort, 16, SocketUtils.LOOPBACK_ADDRESS)) {
            this.stopListenerSocket = stopListenerSocket;

            while (this.runState.get() != RunState.ENDED) {
                try (Socket socket = stopListenerSocket.accept()) {
                    // Fails when an ender has already set ENDED; the connection is then closed
                    // unanswered.
                    if (!this.runState.compareAndSet(RunState.IDLE, RunState.ACTIVE)) {
                        break;
                    }

                    BufferedReader lineReader = SocketUtils.createReader(socket);
                    String message = lineReader.readLine();
                    if (!STOP_MESSAGE.equals(message)) {
                        logger.warn("Main - received message other than Stop in the service stop listening socket [" + message + "]");
                        // This fails only if an ender set ENDED while the line was being read.
                        if (!this.runState.compareAndSet(RunState.ACTIVE, RunState.IDLE)) {
                            break;
                        }
                        continue;
                    }

                    logger.info("Main - Acquisition stop requested externally, pending...");

                    // If the polling below is interrupted, the wait is abandoned, but the current
                    // exit level is still written back.
                    this.mainInstance.stop();

                    while (!this.mainInstance.isStopped()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            logger.warn("Main - Interrupted while waiting for Acquisition to stop", e);
                            break;
                        }
                    }

                    BufferedWriter writer = SocketUtils.createWriter(socket);
                    // The reply is the exit level as decimal text.
                    SocketUtils.writeMessage(writer, Integer.toString(this.mainInstance.getExitLevel()));
                }
                // Reached once a Stop request has been answered, so the thread accepts no further
                // connections.
                break;
            }
        } catch (Exception e) {
            // A socket closed by endNow also lands here, through the exception thrown by accept.
            logger.error("Main - Failed to signal acquisition to stop: " + e.getMessage(), e);
        } finally {
            // Set on every exit path, so a softEnd waiting on ACTIVE sees ENDED and returns.
            this.runState.set(RunState.ENDED);
            this.stopListenerSocket = null;
            logger.info("Main - Stop listener thread exited!");
        }
    }
}
