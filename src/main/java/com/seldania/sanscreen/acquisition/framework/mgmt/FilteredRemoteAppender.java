package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.seldania.acqutil.CyclicArray;
import com.seldania.sanscreen.remotelogger.client.RemoteFileSender;
import com.seldania.sanscreen.remotelogger.server.sessions.RemoteLoggerSessionEjbHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.impl.MementoMessage;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.status.StatusLogger;
import org.apache.logging.log4j.util.StringMap;

/**
 * Reads log events, groups them into batches, and sends the batches to the server via the remote logger session.
 *
 */
@Plugin(name="FilteredRemoteAppender", category="Core", elementType="appender", printObject=true)
public class FilteredRemoteAppender extends AbstractAppender {

    /**
     * Initial delay and interval of the periodic log-sending task
     */
    private static final int SEND_LOG_TASK_DELAY_MILLIS = 10000; // 10 seconds
    /**
     * The timer first fires 10 seconds after construction and then every second.
     */
    private static final int SEND_LOG_TASK_PERIOD_MILLIS = 1000; // 1 second

    /**
     * Maximal nr of log events that we allow to remain unsent on AU for when the Server is unavailable.
     * Any new log events received after this Queue limit has been reached will replace older unsent log events.
     */
    private static final int LOG_QUEUE_LENGTH = 5000;

    /**
     * Buffer of at most LOG_QUEUE_LENGTH events. All access to it is synchronized on the array
     * itself.
     */
    private final CyclicArray<LogEvent> eventQueue;
    /**
     * Send log events to server if number of log events in queue is greater than or equal to this
     */
    private final int queueSize;
    private final boolean sendDebugLog;
    /**
     * The number of milliseconds when a log event can stay in queue before sending it to the server.
     */
    private final int maxMillisInQueue;

    private long lastLogSentTimeMillis;
    private String auUuid;
    private final String reporter;

    /**
     * Holds the most recently created appender. It is volatile so threads calling getInstance see
     * the published reference.
     */
    private static volatile FilteredRemoteAppender instance;

    public FilteredRemoteAppender(
        final String name,
        final String reporter,
        final String queueSize,
        final String maxMillisInQueue,
        final Filter filter,
        final Layout<? extends Serializable> layout,
        final String sendDebugLog)
    {
        super(name, filter, layout);
        this.reporter = reporter;

        // Integer.parseInt throws NumberFormatException for a missing or non-numeric attribute,
        // which fails appender creation.
        this.queueSize = Integer.parseInt(queueSize);
        // Anything other than "true" (case-insensitive), including null, gives false.
        this.sendDebugLog = Boolean.parseBoolean(sendDebugLog);
        eventQueue = new CyclicArray<LogEvent>(LOG_QUEUE_LENGTH);
        this.maxMillisInQueue = Integer.parseInt(maxMillisInQueue);
        this.lastLogSentTimeMillis = System.currentTimeMillis();

        TimerTask sendAllTimerTask = new TimerTask() {
            @Override
            public void run() {
                sendAll(false);
            }
        };

        // Periodically check if the log events needs to be sent to the server
        Timer timer = new Timer(true);
        // Each appender instance starts its own timer, which checks whether a batch is due.
        timer.schedule(sendAllTimerTask, SEND_LOG_TASK_DELAY_MILLIS, SEND_LOG_TASK_PERIOD_MILLIS);
    }

    @PluginFactory
    public static FilteredRemoteAppender createAppender(
        @PluginAttribute("name") String name,
        @PluginAttribute("reporter") String reporter,
        @PluginAttribute("queueSize") String queueSize,
        @PluginAttribute("maxMillisInQueue") String maxMillisInQueue,
        @PluginAttribute("sendDebugLog") String sendDebugLog,
        @PluginElement("Layout") Layout layout,
        @PluginElement("Filters") Filter filter
        )
    {
        // When no Layout element is configured, the default pattern layout is used.
        if (layout == null) {
            layout = PatternLayout.createDefaultLayout();
        }

        instance = new FilteredRemoteAppender(name, reporter, queueSize, maxMillisInQueue, filter, layout, sendDebugLog);
        return instance;
    }

    public static FilteredRemoteAppender getInstance() {
        return instance;
    }

    /**
     * Is not synchronized and may be called simultaneously from several threads. So if we need to protect or buffer events
     * they should get added to some synchronized Queue, list or array.
     */
    @Override
    public void append(LogEvent event) {
        // In log4j2 a higher intLevel means less severe (INFO is 400, DEBUG 500). This drops DEBUG
        // and TRACE unless sendDebugLog is set.
        if (event.getLevel().intLevel() > Level.INFO.intLevel() && !this.sendDebugLog) {
            // Do not send DEBUG messages to the server
            return;
        }

        // Convert from mutable to immutable class of the message attribute
        LogEvent loggingEvent = Log4jLogEvent.
                newBuilder().
                setLoggerName(event.getLoggerName()).
                setMarker(event.getMarker()).
                setLoggerFqcn(event.getLoggerFqcn()).
                setLevel(event.getLevel()).
                setMessage(getImmutableMessage(event)).
                setThrown(event.getThrown()).
                setThrownProxy(event.getThrownProxy()).
                setContextStack(event.getContextStack()).
                setContextData((StringMap)event.getContextData()).
                setThreadName(event.getThreadName()).
                setSource(event.getSource()).
                setTimeMillis(event.getTimeMillis()).
                build();

        // The append() call may add log events to the Queue at the same time as the sendAll() tries to drain it
        synchronized (this.eventQueue) {
            this.eventQueue.add(loggingEvent);
        }
    }

    /**
     * The formatted text is captured now, so later changes to the parameter objects do not alter
     * what is sent.
     */
    private MementoMessage getImmutableMessage(LogEvent event) {
        // Convert into an immutable Message (with formatted message, format and parameters) since the event's logging message
        // may be changing after this call returns.
        Message message = event.getMessage();
        return new MementoMessage(
                message.getFormattedMessage(), message.getFormat(), message.getParameters());
    }

    public void send(String fileName, byte[] fileContent) throws RemoteException {
        // Passing false requires an initialized CommunicationManager. Otherwise the file is
        // skipped silently.
        RemoteLoggerSessionEjbHttpClient remoteLoggerSession = getRemoteLoggerSession(/*ignore init validation*/ false);
        if (remoteLoggerSession != null) {
            remoteLoggerSession.logFile(fileName, fileContent);
        }
    }

    public void sendFileHttp(File file, boolean secure, String... destFileName) throws IOException {
        RemoteFileSender remoteFileSender = new RemoteFileSender();
        remoteFileSender.sendFile(file, destFileName);
    }

    /**
     * Sends the batched log events to the server.
     *
     * @param logRemaining If true, then the log events are sent to the server even if they
     * are not timed out.
     */
    public void sendAll(boolean logRemaining) {
        // A flush (logRemaining true) also bypasses the initialization check.
        RemoteLoggerSessionEjbHttpClient remoteLoggerSession = getRemoteLoggerSession(logRemaining);
        if (remoteLoggerSession == null) {
            // If the Communication Manager or the RemoteLoggerSession are not yet initialized then
            // we do not send any log to the server; the events stay in the queue.
            return;
        }

        long timeElapsedSinceLastLogWasSent = System.currentTimeMillis() - lastLogSentTimeMillis;
        // A batch is sent when the queue is non-empty and one of three holds: a flush was
        // requested, the size has reached queueSize, or maxMillisInQueue has passed since the last
        // successful send. For example, with queueSize 100 and maxMillisInQueue 30000, ten events
        // wait up to about 30 seconds.
        if (!this.eventQueue.isEmpty() && (logRemaining || (this.eventQueue.size() >= this.queueSize) || timeElapsedSinceLastLogWasSent >= maxMillisInQueue)) {
            List<LogEvent> loggingEvents = null;

            synchronized (this.eventQueue) {
                // Copying and clearing happen under one lock, so an event appended concurrently
                // lands in either this batch or the next, never in neither.
                loggingEvents = new ArrayList<LogEvent>(this.eventQueue);
                this.eventQueue.clear();
            }

            try {
                if (this.auUuid == null) {
                    // The unit UUID is fetched lazily and cached. A failure here goes to the catch
                    // below and requeues the batch.
                    this.auUuid = ServiceManager.getInstance().getAcquisitionUnitManager().getAcquisitionUnit().getUuid();
                }
                byte[] binaryEvents = this.serialize(loggingEvents);
                remoteLoggerSession.log(this.auUuid, this.reporter, binaryEvents);
                // The timestamp is updated only on success. After a failure the time condition
                // stays met, so each timer tick retries.
                this.lastLogSentTimeMillis = System.currentTimeMillis();
            }
            catch (Exception e) {
                synchronized (this.eventQueue) {
                    // Send failed, add unsent log events back to the queue
                    this.eventQueue.addAll(loggingEvents);
                }
                StatusLogger.getLogger().error("Failed to send a logging event to the server", e);
            }
        }
    }

    /**
     * @param data the log events to be converted into a byte array
     * @return A byte array representing the serialized data
     * @throws IOException
     */
    private byte[] serialize(final List<LogEvent> data) throws IOException {
        // The whole list is written with Java serialization, so the list and every event in it
        // must be Serializable.
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(byteStream)) {
            out.writeObject(data);
            return byteStream.toByteArray();
        }
    }

    /**
     * Gets the RemoteLoggerSession stub from the CommunicationManager.
     *
     * @param ignoreInitValidation - if true, does not require the Communication Manager to be initialized.
     * @return the facade can be used for sending log event messages to the Server, or null if it is not
     * initialized yet or the run is standalone (a standalone poller has no server),
     */
    public static RemoteLoggerSessionEjbHttpClient getRemoteLoggerSession(boolean ignoreInitValidation) {
        // Null when the ServiceManager has no CommunicationManager yet.
        final CommunicationManager communicationManager = ServiceManager.getInstance().getCommunicationManager();
        // If the Communication Manager is not yet initialized, then we do not send any log to the server,
        // unless the init validation is ignored.
        return (communicationManager != null && !ServiceManager.getInstance().isStandalone()
                && (communicationManager.isInitialized() || ignoreInitValidation)) ? communicationManager.getRemoteLoggerSession() : null;
    }
}
