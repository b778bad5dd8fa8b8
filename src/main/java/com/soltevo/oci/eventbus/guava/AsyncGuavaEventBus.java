/*
 * Delivers events to registered handlers on a thread pool through Guava's AsyncEventBus, and drops
 * ordinary events once the executor's queue passes a configurable threshold. post reads the queue
 * length before dispatching and decides from it whether to enqueue. Once startup is initialized,
 * checkStatus compares that same length with warning and full levels and emits a status event only
 * when the level changes. The last reported level sits in a static field shared by every instance.
 * The handler set lets shutdown, which also runs from a JVM shutdown hook, unregister everything
 * before stopping the pool.
 */
package com.soltevo.oci.eventbus.guava;

import com.google.common.eventbus.AsyncEventBus;
import com.soltevo.oci.eventbus.EventBus;
import com.soltevo.oci.eventbus.EventBusLogHelper;
import com.soltevo.oci.eventbus.EventBusStatusEvent;
import com.soltevo.oci.eventbus.events.Event;
import com.soltevo.oci.platform.common.interfaces.session.SessionFactory;
import com.soltevo.oci.platform.common.param.PluginParam;
import com.soltevo.oci.profiler.Profiler;
import com.soltevo.oci.profiler.ProfilerRegistry;
import com.soltevo.oci.server.startup.StartupState;
import com.soltevo.sanscreen.server.framework.Param;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AsyncGuavaEventBus implements EventBus {

    private final Logger logger = LogManager.getLogger(AsyncGuavaEventBus.class);

    /**
     * Fallback for both core and max pool size; for example, 16 threads on 8 processors.
     */
    private final static int DEFAULT_THREAD_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2;
    private final static String THREAD_POOL_CORE_SIZE_PARAM = "EVENT_BUS_THREAD_POOL_CORE_SIZE";
    private final static String THREAD_POOL_MAX_SIZE_PARAM = "EVENT_BUS_THREAD_POOL_MAX_SIZE";
    /**
     * Seconds an idle thread above the core size waits before ending.
     */
    private final static int THREAD_POOL_KEEP_ALIVE_TIME = 30;

    private final static String QUEUE_SIZE_MAX_PARAM = "EVENT_BUS_THRESHOLD";
    /**
     * Queue length above which non-Event objects, and Events with priority 0 or less, are dropped.
     */
    private final static int QUEUE_SIZE_MAX_DEFAULT = 2000;

    /**
     * Levels are fractions of the max queue size; for example, warn 0.75 of 2000 gives 1500.
     */
    private final static float QUEUE_SIZE_NORMAL_DEFAULT = 0.5f;
    private final static float QUEUE_SIZE_WARN_DEFAULT = 0.75f;
    private final static float QUEUE_SIZE_FULL_DEFAULT = 1.0f;

    private final static String QUEUE_SIZE_NORMAL_PARAM = "EVENT_BUS_QUEUE_NORMAL_PERCENT";
    private final static String QUEUE_SIZE_WARN_PARAM   = "EVENT_BUS_QUEUE_WARN_PERCENT";
    private final static String QUEUE_SIZE_FULL_PARAM   = "EVENT_BUS_QUEUE_FULL_PERCENT";

    /**
     * Last level reported, holding the normal, warn or full fraction. It is compared by value to
     * suppress repeat status events, and each new instance's constructor resets it.
     */
    static private float queueSizeStatus;

    private final ThreadPoolExecutor executor;
    private final com.google.common.eventbus.EventBus eventBus;
    /**
     * Tracks registered handlers so shutdown can unregister all of them.
     */
    private Set<Object> handlers = new HashSet<>();

    public AsyncGuavaEventBus () {
        try {
            // Starting at the normal level means the first post below the warn level sends no
            // status event.
            queueSizeStatus = Param.getInstance().getFloat(QUEUE_SIZE_NORMAL_PARAM, QUEUE_SIZE_NORMAL_DEFAULT);
            executor = initExecutor();
            eventBus = new AsyncEventBus(executor);

            // At JVM exit, unregisters handlers and stops the pool of this instance.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    AsyncGuavaEventBus.this.shutdown();
                }
            });
        } catch (Exception e) {
            logger.fatal("Failed to start event bus");
            // Any failure reading parameters or building the executor is rethrown unchecked, so no
            // instance is left partly built.
            throw new IllegalStateException(e);
        }
    }

    public void register(Object handler) {
        eventBus.register(handler);
        handlers.add(handler);
    }

    public void unregister(Object handler) {
        eventBus.unregister(handler);
        handlers.remove(handler);
    }

    /**
     * Unregisters every tracked handler, then shutdownNow interrupts running deliveries and leaves
     * queued events undelivered.
     */
    public void shutdown() {
        handlers.forEach(eventBus::unregister);
        handlers.clear();
        executor.shutdownNow();
    }

    @Override
    public boolean post(Object event) {
        EventBusLogHelper.post(event, logger);

        // Read before this event is added, so it counts only events already waiting.
        int curQueueSize = executor.getQueue().size();

        // LOG METRICS
        Profiler profiler = ProfilerRegistry.getProfiler();
        if (profiler.isEnabled()) {
            profiler.log("eventbus.size", curQueueSize); // event bus queue size
            profiler.log("eventbus.threads", executor.getActiveCount());
        }

        // Read on every post, so a changed parameter takes effect without a restart.
        int maxQueueSize = Param.getInstance().getInt(AsyncGuavaEventBus.QUEUE_SIZE_MAX_PARAM, AsyncGuavaEventBus.QUEUE_SIZE_MAX_DEFAULT);

        boolean eventPosted = false;
        // An Event with priority above 0 bypasses the limit; anything else is enqueued only while
        // the queue holds at most the max. With max 2000 and 2001 waiting, a priority-0 Event is
        // dropped and false is returned, while a priority-1 Event is still posted.
        if ((event instanceof Event && ((Event)event).getPriority() > 0) || curQueueSize <= maxQueueSize) {
            eventBus.post(event);
            eventPosted = true;
        }

        // do not check EventBus's status till finished in initialization
        if (StartupState.INSTANCE.isInitialized()) {
            // Runs whether or not the event was posted, using the same length read before posting.
            checkStatus(event, curQueueSize, maxQueueSize);
        }

        return eventPosted;
    }

    /**
     * Moves the static level between normal, warn and full, and sends one EventBusStatusEvent on
     * each transition.
     */
    private void checkStatus(Object event, int curQueueSize, int maxQueueSize) {
        PluginParam param = Param.getInstance();
        if (curQueueSize <= maxQueueSize) {
            // If the limit is not yet passed, and status is not normal yet and has changed
            float queueSizeWarn = param.getFloat(QUEUE_SIZE_WARN_PARAM, QUEUE_SIZE_WARN_DEFAULT);
            // if queue size is more than appointed warnPercent and our current status is not warning
            if (curQueueSize > maxQueueSize * queueSizeWarn && queueSizeStatus != queueSizeWarn) {
                // With max 2000 and warn 0.75, a length of 1600 passes 1500 and reports
                // utilization 0.8 once. Later posts in that range send nothing while the level
                // stays at warn, and falling back from full into this range reports WARNING again.
                logger.warn("Event queue size: " +  executor.getQueue().size() + " out of " + maxQueueSize);
                queueSizeStatus = queueSizeWarn;

                double utilization = (double)curQueueSize / (double)maxQueueSize;

                EventBusStatusEvent.send(
                        "EventBus is in use",
                        "Server not catching up when attempting to process event bus data",
                        utilization,
                        EventBusStatusEvent.Status.WARNING);
            } else if (curQueueSize <= maxQueueSize * queueSizeWarn && queueSizeStatus != param.getFloat(QUEUE_SIZE_NORMAL_PARAM, QUEUE_SIZE_NORMAL_DEFAULT)) {
                // The queue is back at or below the warn level after a warning or full state, so
                // an OK event reports the recovery.
                queueSizeStatus = param.getFloat(QUEUE_SIZE_NORMAL_PARAM, QUEUE_SIZE_NORMAL_DEFAULT);
                double utilization = (double)curQueueSize / (double)maxQueueSize;

                EventBusStatusEvent.send(
                        "EventBus is in use",
                        "",
                        utilization,
                        EventBusStatusEvent.Status.OK);
            }
        } else {
            // Logged on every post over the limit, not only on transitions.
            logger.error("Event queue full: " + executor.getQueue().size() + ", skipped event: " + event);
            // Sent once on entering the full state, carrying the full fraction (1.0 by default)
            // instead of the measured utilization.
            if (queueSizeStatus < param.getFloat(QUEUE_SIZE_FULL_PARAM, QUEUE_SIZE_FULL_DEFAULT)) {
                queueSizeStatus = param.getFloat(QUEUE_SIZE_FULL_PARAM, QUEUE_SIZE_FULL_DEFAULT);
                EventBusStatusEvent.send(
                        "EventBus is full",
                        "Server not catching up when attempting to process event bus data",
                        queueSizeStatus,
                        EventBusStatusEvent.Status.ERROR);
            }
        }

    }

    private ThreadPoolExecutor initExecutor() throws Exception {
        PluginParam param = Param.getInstance();
        int coreThreadPoolSize = param.getInt(THREAD_POOL_CORE_SIZE_PARAM, DEFAULT_THREAD_POOL_SIZE);
        int maxThreadPoolSize =  param.getInt(THREAD_POOL_MAX_SIZE_PARAM, DEFAULT_THREAD_POOL_SIZE);
        // The queue has no capacity bound. ThreadPoolExecutor starts threads beyond the core size
        // only when its queue refuses a task, so the pool stays at core size and the queue grows;
        // only post's threshold limits it.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

        ThreadFactory threadFactory = SessionFactory.getSystemThreadFactory();

        // Threads come from the system thread factory.
        return new ThreadPoolExecutor(
                coreThreadPoolSize, maxThreadPoolSize, THREAD_POOL_KEEP_ALIVE_TIME, TimeUnit.SECONDS, queue, threadFactory);
    }

}
