/*
 * Runs one data source's packages through start, polling, testing and stop, and passes status and
 * sample events on to registered listeners. Packages and listeners are registered while the data
 * source is stopped. start then registers JMX beans, starts the simulation controller and every
 * package, and moves to StandBy. Each poll enters through run(String, boolean), which uses the
 * currentlyPolling map to block overlapping polls of one package. It then nests wrappers that set
 * profiling, the thread name, the recording session, a per-sample log appender, the package
 * context and the package class loader around the package's pollNow. During polls the volatile
 * status flips between Aqcuiring and StandBy without telling lifecycle listeners, while
 * changeStatus tells them and every change lands in a bounded status history.
 */
package com.seldania.sanscreen.acquisition.framework.datasource;

import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceTestResult;
import com.soltevo.oci.profiler.Profiler;
import com.soltevo.oci.profiler.ProfilerRegistry;
import com.seldania.acqutil.CyclicArray;
import com.seldania.commons.agent.MemAgent;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.config.DataSourceConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageLibraryMBean;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationController;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationException;
import com.seldania.sanscreen.acquisition.framework.mgmt.ProfilingManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.scheduler.SchedulerTask;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSession;
import com.seldania.sanscreen.acquisition.sessions.AcquisitionUnitException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Implements its own MBean interface so registerMBeans can put this object on the platform MBean
 * server. currentlyPolling is touched only inside synchronized(this) blocks. The listener and
 * package collections are filled by methods that refuse, or assert against, a started data source.
 */
public class BaseDataSource implements BaseDataSourceMBean {

    /**
     * Outcome handed to finishedSample listeners. runNotifyListeners starts from FAILED, so any
     * exception thrown before a result comes back is reported as a failed poll.
     */
    public enum PollStatus {
        FAILED,
        SUCCESSFUL
    }

    private static final Logger logger = Logger.getLogger(BaseDataSource.class);

    /**
     * Notified in insertion order on start, on stop and on every changeStatus call. stop clears
     * it, so listeners must be added again before the next start.
     */
    private final List<DataSourceLifeCycleListener> lifeCycleListeners = new LinkedList<DataSourceLifeCycleListener>();
    /**
     * Keyed by package name. A package with no entry gets no sample callbacks, and every notifier
     * below tests the looked-up list for null before iterating.
     */
    private final Map<String, List<DataSourceSampleListener>> sampleListeners = new LinkedHashMap< String, List<DataSourceSampleListener> >();
    private final DataSourceConfiguration configuration;
    /**
     * LinkedHashMap, so packages are started, stopped, tested and registered as MBeans in the
     * order they were registered.
     */
    private final Map<String, Package> packages = new LinkedHashMap<String, Package>(10);
    /**
     * Maps library name to ObjectName. putIfAbsent keeps the first ObjectName stored for a library
     * name, and unregisterMBeans unregisters every stored value.
     */
    private final ConcurrentMap<String, ObjectName> libraryMBeans = new ConcurrentHashMap<String, ObjectName>();

    /**
     * Volatile so that a write from a polling thread is seen by readers on other threads, such as
     * callers of getStatus and isStopped.
     */
    private volatile DataSourceStatus status = DataSourceStatus.Stopped;
    /**
     * Created with capacity 30; addToStatusHistory prefixes each entry with a timestamp.
     */
    private final CyclicArray<String> statusHistory = new CyclicArray<String>(30);
    /**
     * Maps a package name to the number of poll requests skipped while that package's poll runs; a
     * key is present exactly while a poll of that package is in progress.
     */
    private final Map<String, Integer> currentlyPolling = new HashMap< String, Integer >();
    /**
     * Epoch milliseconds until which isPostponed returns true; -1 means not postponed.
     */
    private long resumeTime = -1;

    private SimulationController simulationController;
    private boolean performanceForcedPolledByFoundation = false;
    private boolean performanceForcedPolledByPerformance = false;
    public boolean isPerformanceForcedPolledByFoundation() { return performanceForcedPolledByFoundation; }
    public void setPerformanceForcedPolledByFoundation(boolean performanceForcedPolledByFoundation) { this.performanceForcedPolledByFoundation = performanceForcedPolledByFoundation; }
    public boolean isPerformanceForcedPolledByPerformance() { return performanceForcedPolledByPerformance; }
    public void setPerformanceForcedPolledByPerformance(boolean performanceForcedPolledByPerformance) { this.performanceForcedPolledByPerformance = performanceForcedPolledByPerformance; }

    /**
     * Leaves simulationController null, so start and stop skip every simulation step.
     */
    public BaseDataSource(DataSourceConfiguration configuration) {
        this.configuration = configuration;
    }

    public BaseDataSource(DataSourceConfiguration configuration, SimulationController simulationController) {
        this.configuration = configuration;
        this.simulationController = simulationController;
    }

    public final DataSourceConfiguration getConfiguration() {
        return configuration;
    }

    public SimulationController getSimulationController() {
        return simulationController;
    }

    //
    // Acquisition life-cycle management
    //

    public final void addDataSourceLifeCycleListener(DataSourceLifeCycleListener listener) {
        // Listeners must be registered before start, because start walks this list to announce the
        // data source is starting.
        if (status.isStarted())
            throw new IllegalStateException("Cannot add listener after data source is started");

        lifeCycleListeners.add(listener);
    }

    public final void addDataSourceSampleListener(String packageName, DataSourceSampleListener listener) {
        if (status.isStarted())
            throw new IllegalStateException("Cannot add listener after data source is started");

        // Creates the per-package list the first time a listener is added for that package name.
        List<DataSourceSampleListener> listenersForPackage = sampleListeners.get(packageName);
        if( listenersForPackage == null ) {
        	listenersForPackage = new LinkedList<DataSourceSampleListener>();
        	sampleListeners.put(packageName, listenersForPackage);
        }
        listenersForPackage.add(listener);
    }

    // Adds the listener at the given position in the package's listener list
    public final void addDataSourceSampleListener(String packageName, int index, DataSourceSampleListener listener) {
        // Same started-state guard as the append variant.
        if (status.isStarted())
            throw new IllegalStateException("Cannot add listener after data source is started");

        List<DataSourceSampleListener> listenersForPackage = sampleListeners.get(packageName);
        if( listenersForPackage == null ) {
            listenersForPackage = new LinkedList<DataSourceSampleListener>();
            sampleListeners.put(packageName, listenersForPackage);
        }
        // Follows List.add(int, E): 0 puts the listener first, and an index above the current size
        // throws IndexOutOfBoundsException, so on a newly created list only 0 is accepted.
        listenersForPackage.add(index, listener);
    }

    /**
     * If a package fails to start, reportError records the failure and silently sets status to
     * StandBy, and start returns false; packages after the failing one are not started. Other
     * errors propagate as FrameworkException with status left at Starting.
     */
    public final boolean start() throws FrameworkException {
        status = DataSourceStatus.Starting;
        // registerMBeans only logs its own failures, so bean registration problems never stop the
        // start.
        registerMBeans();

        /*
         * Start resources used by polling operation
         */
        if (simulationController != null) {
            try {
                simulationController.start();
            } catch (SimulationException e) {
                throw new FrameworkException("Failed to start simulation controller", e);
            }
        }

        /*
         * Notify listeners that data source is starting
         */
        for (DataSourceLifeCycleListener dataSourceLifeCycleListener : lifeCycleListeners) {
            dataSourceLifeCycleListener.dataSourceStarting( this );
        }

        /*
         * Start all registered packages of this data source
         */
        for (Package aPackage : packages.values()) {
            if( logger.isDebugEnabled() )
                logger.debug(getDataSourceName() + " - Starting package " + aPackage.getPackageName());

			// A package that is not a PollingPackage aborts start with an exception, even though
			// the packages before it in the map have already been started.
			if (!(aPackage instanceof PollingPackage)) {
				throw new FrameworkException("Non polling packages are not supported yet!");
			}
			
			PollingPackage pollingPackage = (PollingPackage) aPackage;
            try {
                pollingPackage.start();
            } catch (FrameworkException | DataSourceErrorException e) {
                // Rewraps the failure as an INITIALIZING error so sample listeners of that package
                // receive it through sampleFailed.
                reportError(new DataSourceErrorException(DataSourceErrorType.INITIALIZING, "Data source failed to start", e.getMessage(), e), pollingPackage);
                return false;    // Bubble
            }
        }

        /*
         * Change the data source status to stand-by and notify the listeners
         */
        changeStatus(DataSourceStatus.StandBy, "Stand-by");

        // Reached only once every package has started and changeStatus has told lifecycle
        // listeners about StandBy.
        return true;
    }

    public final void stop() {

        // Uses the loader that loaded this class for the whole shutdown; the finally restores the
        // caller's loader even when a step throws.
        ClassLoader previousClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            /*
             * Change the status and notify listeners
             */
            changeStatus( DataSourceStatus.Stopping, "Stopping" );

            /*
             * cancel any active polling
             */
            List<String> pollingPackageNames;
            // Copies the keys under the lock, so the cancel loop calls listeners without holding
            // the monitor and poll threads can still remove their own entries.
            synchronized (this) {
                pollingPackageNames = new ArrayList<String>(currentlyPolling.keySet());
            }
            for (String packageName : pollingPackageNames) {
                List<DataSourceSampleListener> listenersForPackage = sampleListeners.get(packageName);
                if (listenersForPackage == null) {
                    continue;
                }
                for (DataSourceSampleListener dataSourceSampleListener : listenersForPackage) {
                    try {
                        // Each listener is cancelled on its own, so a FrameworkException from one
                        // is logged and the others are still told.
                        dataSourceSampleListener.canceledSample(this, (PollingPackage) getPackage(packageName));
                    } catch (FrameworkException e) {
                        logger.error( getDataSourceName() + " - Data source failed to cancel sampling for package" + packageName, e);
                    }
                }
            }

            // Listeners are dropped right after cancellation, so a poll that finishes later on
            // another thread finds no listeners for finishedSample or sampleFailed.
            sampleListeners.clear();

            /*
             * Notify listeners that data source is stopping
             */
            for (DataSourceLifeCycleListener dataSourceLifeCycleListener : lifeCycleListeners) {
                try {
                    dataSourceLifeCycleListener.dataSourceStopping( this );
                } catch (FrameworkException e) {
                    logger.error( getDataSourceName() + " - Data source failed during stopping: " + e.getMessage(), e);
                }
            }

            // Cleared before the closing changeStatus call, so the Stopping change reaches the
            // listeners but the Stopped change reaches none.
            lifeCycleListeners.clear();

            /*
             * Stop the packages
             */
            for (Package aPackage : packages.values()) {
                try {
                    if (logger.isDebugEnabled())
                        logger.debug(getDataSourceName() + " - Stopping package " + aPackage.getPackageName());

                    // Any Throwable from one package is logged, so the remaining packages still
                    // stop.
                    aPackage.stop();
                } catch (Throwable e) {
                    logger.error( getDataSourceName() + " - Failed to stop package " + aPackage.getPackageName(), e );
                }
            }

            // Must run while packages is still filled, because each package bean name is built
            // from the packages in the map; packages.clear follows.
            unregisterMBeans();

            /*
             * Stop resources used by polling operation
             */
            if (simulationController != null) {
                try {
                    simulationController.stop();
                } catch (SimulationException e) {
                    // the simulation controller is not critical, don't bubble the exception
                    logger.warn( "Simulation stop threw exception", e );
                }
            }

            // After this, registerPackage must be called again before another start has anything
            // to run.
            packages.clear();

            /*
             * Change the status and notify listeners
             */
            changeStatus( DataSourceStatus.Stopped, "Stopped" );
        } finally {
            Thread.currentThread().setContextClassLoader(previousClassLoader);
        }
    }

    //
    // Acquisition APIs
    //

    public final void run(String packageName) {
        run( packageName, false );
    }

    /**
     * Ways out: an unknown package is logged and ignored, a poll already running for the same
     * package is counted and skipped, and a package whose shouldSkipPoll is true is skipped.
     * Otherwise the poll runs, and its currentlyPolling entry is removed in the finally.
     */
    public final void run(String packageName, boolean isForced) {
        // getPackage asserts the package exists, so with assertions enabled an unknown name fails
        // there before the null check below.
        PollingPackage aPackage = getPackage(packageName);
        if (aPackage == null) {
            logger.error( getDataSourceName() + " - Unknown package to run: " + packageName );
            return;
        }

        synchronized (this) {
            if (currentlyPolling.containsKey(packageName)) {
                // Counts skipped requests. The entry starts at 0 when the poll begins, so the
                // tenth skip makes it 10 and triggers a thread dump, and so do skips 20, 30 and so
                // on.
                currentlyPolling.compute(packageName, (key, val) -> val != null ? val + 1 : 1);
                if (currentlyPolling.get(packageName) % 10 == 0) {
                    logger.error("Ten consecutive polls skipped due to already performing a poll. Initiating thread dump.");
                    StringBuffer threadDump = new StringBuffer(System.lineSeparator());
                    threadDump.append("A data source thread is presumably stuck.");
                    ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
                    // Passing true twice includes locked monitors and ownable synchronizers, which
                    // helps show what a stuck poll thread is waiting on.
                    for (ThreadInfo threadInfo : threadMXBean.dumpAllThreads(true, true)) {
                        threadDump.append(threadInfo.toString());
                    }
                    logger.error(threadDump);
                }
                logger.info(getDataSourceName() + " - Data source is already performing a poll of " + packageName);
                return;
            }
            // Checked under the same lock as the running test, so the skip decision and marking
            // the poll as running happen together for any other run call.
            if (aPackage.shouldSkipPoll()) {
                logger.info(getDataSourceName() + " - Data source is skipping a poll of " + packageName);
                return;
            }
            // Marks the poll as running with zero skips. From here on every path reaches the
            // finally that removes the entry.
            currentlyPolling.put(packageName, 0);
        }

        try {
            /*
             * If we are simulating this package - open a simulation sample for
             * this package
             */
            if( aPackage.isSimulating() ) {
                // A simulated package needs an open simulation sample before polling; if opening
                // fails, the poll is abandoned.
                try {
                    aPackage.openSimulationSample();
                } catch (FrameworkException e) {
                    logger.info(getDataSourceName() + " - Exception opening simulation sample for " + packageName);
                    // This return still goes through the finally, which closes the simulation
                    // sample and clears the currentlyPolling entry.
                    return;
                }
            }

            runWithProfiler(aPackage, isForced);

        } finally {
            if( aPackage.isSimulating() ) {
                aPackage.closeSimulationSample();
            }

			// Logs when the next foundation poll is due, only for scheduled polls that have a poll
			// property. The value is treated as seconds and divided by 60 with integer division:
			// 900 gives 15 minutes and 90 gives 1.
			if ("foundation".equalsIgnoreCase(aPackage.getPackageName()) && aPackage.getConfiguration().getProperties()
					.containsKey("poll") && !isForced) {
                String pollStr = aPackage.getConfiguration().getProperty("poll", "0");
                logger.info("Next poll schedules for data source " + aPackage.getDataSource().getDataSourceName() +
						" and foundation package is in " + (Integer.parseInt(pollStr) / 60) + " minutes");
            }

            // Removed under the lock, so the next run call for this package can start a new poll.
            synchronized (this) {
                currentlyPolling.remove(packageName);
            }
        }
    }

    /**
     * Outermost of a chain of wrappers. Each run* method below sets up one piece of per-poll
     * state, calls the next, and undoes its state in a finally, so cleanup happens in reverse
     * order even when an inner step throws.
     */
    private void runWithProfiler(PollingPackage aPackage, boolean isForced) {
        logger.info(aPackage.getLogPrefix() + " - Started acquisition");
        Profiler profiler = ProfilerRegistry.getCloudInsightsProfiler();
        // Joins type, package and data source name with dots; for example type T, package
        // foundation and name ds1 give T.foundation.ds1.
        String profilerKeyPrefix = configuration.getDataSourceType() + "." + aPackage.getPackageName() + '.' + getDataSourceName();
        long startTimeMs = System.currentTimeMillis();
        try {
            runInitThreadName(aPackage, isForced, profiler, profilerKeyPrefix);
        } finally {
            // Timed here, so the logged duration includes every inner setup and cleanup step, not
            // only pollNow.
            long dtMs = System.currentTimeMillis() - startTimeMs;
            logger.info(aPackage.getLogPrefix() + " - Finished acquisition (" + dtMs + " ms)");
            profiler.log(profilerKeyPrefix + ".poll_time_ms", dtMs);
        }
    }

    private void runInitThreadName(PollingPackage aPackage, boolean isForced, Profiler profiler, String profilerKeyPrefix) {
        String originalThreadName = Thread.currentThread().getName();
        try {
            // Appends the data source and package to the thread name, for example worker/ds1
            // [foundation], so log lines from this poll can be told apart; the finally restores
            // the name.
            Thread.currentThread().setName(originalThreadName + "/" + getDataSourceName() + " [" + aPackage.getPackageName() +"]");
            runInitRecordingSession(aPackage, isForced, profiler, profilerKeyPrefix);
        } finally {
            Thread.currentThread().setName(originalThreadName);
        }
    }

    private void runInitRecordingSession(PollingPackage aPackage, boolean isForced, Profiler profiler, String profilerKeyPrefix) {
        try {
            // The recording session sample spans the whole poll, and cleanupSample runs in the
            // finally even if the poll throws.
            aPackage.getRecordingSession().initializeSample();
            runInitLog(aPackage, isForced, profiler, profilerKeyPrefix);
        } finally {
            aPackage.getRecordingSession().cleanupSample();
        }
    }

    private void runInitLog(PollingPackage aPackage, boolean isForced, Profiler profiler, String profilerKeyPrefix) {
        // Read after runInitThreadName renamed the thread, so the appender is keyed by the
        // per-poll name and the finally removes it with the same key.
        String threadName = Thread.currentThread().getName();
        try {
            try {
                if( aPackage.getRecordingSession().isSampling() ) {
                    // A private log file is made only while the recording session is sampling, and
                    // a null file means no appender is added.
                    DSFileWriter sampleLogFile = aPackage.getRecordingSession().createSampleLogFile();
                    if (sampleLogFile != null) {
                        ServiceManager.getInstance().getLogsManager().addSampleAppender(threadName, sampleLogFile);
                    }
                }
            } catch (IOException e) {
                // Failing to create the log file is logged, and the poll goes on without a private
                // log.
                logger.error(aPackage.getLogPrefix() + " - Failed to create private sample log file", e);
            }
            runNotifyListeners(aPackage, isForced, profiler, profilerKeyPrefix);
        } finally {
            ServiceManager.getInstance().getLogsManager().removeSampleAppender(threadName);
        }
    }

    private void runNotifyListeners(PollingPackage aPackage, boolean isForced, Profiler profiler, String profilerKeyPrefix) {
        // Stays FAILED unless runInitClassLoader returns, so an exception from context setup or
        // startingAcquisition still reports a failed sample.
        BaseDataSource.PollStatus publishStatus = BaseDataSource.PollStatus.FAILED;
        try {
            // Sets the package context that package code reads during the poll; the finally
            // removes it so it does not outlive this poll on a pooled thread.
            PackageContext.initialize(aPackage);
            PackageContext.setForcedAcquisition(isForced);
            // Runs before the class loader switch and can throw, because sample listener
            // exceptions are not caught there.
            startingAcquisition(aPackage);
            publishStatus = runInitClassLoader(aPackage, profiler, profilerKeyPrefix);
            // Remove current log appender from logger
            ServiceManager.getInstance().getLogsManager().removeSampleAppender(Thread.currentThread().getName());
        } finally {

            // Always called, so listeners get finishedSample even when starting the acquisition
            // failed.
            finishedAcquisition(aPackage, publishStatus);
            PackageContext.remove();
        }
    }

    /**
     * Runs the poll under the package's own class loader and restores the previous loader in the
     * finally, whatever the outcome.
     */
    private PollStatus runInitClassLoader(PollingPackage aPackage, Profiler profiler, String profilerKeyPrefix) {
        ClassLoader previousClassLoader = Thread.currentThread().getContextClassLoader();
        logger.info("Switching classloader and running poll. ClassLoaderHandoff");
        try {
            // Code that loads classes through the context class loader during the poll then finds
            // them in the package's loader.
            Thread.currentThread().setContextClassLoader( aPackage.getConfiguration().getMetaData().getPackageClassLoader() );

            return run(aPackage, profiler, profilerKeyPrefix);

        } finally {
            Thread.currentThread().setContextClassLoader( previousClassLoader );
            logger.info("Poll complete. Returned to original classloader. ClassLoaderHandoff");
        }
    }

    /**
     * Innermost step. It polls and tells listeners on success; it reports any failure and turns it
     * into FAILED; and in the finally it records memory and timing stats whatever the outcome.
     */
    private PollStatus run(PollingPackage aPackage, Profiler profiler, String profilerKeyPrefix) {
        ProfilingManager profilingManager = ServiceManager.getInstance().getProfilingManager();

        // Identity fields are filled now and measurements in the finally, then the object goes to
        // the profiling manager and the profiler.
        ProfilingManager.DataSourceProfilingStats profilingStats = SchedulerTask.getProfilingStats();
        // Set some stats and print to log
        profilingStats.setId(getDataSourceID());
        profilingStats.setDataSourceType(getConfiguration().getDataSourceType());
        profilingStats.setDataSourceName(getDataSourceName());
        profilingStats.setPackageName(aPackage.getPackageName());

        // start profiling stats
        long startThreadAllocatedBytes = profilingManager.getThreadAllocatedBytes();
        // Start values for this thread's counters; the finally subtracts them, so the figures
        // cover only work done on this thread during the poll.
        long startThreadCpuTimeMs = profilingManager.getThreadCpuTimeMs();
        long start = System.currentTimeMillis();

        try {
            // Checked before pollNow, so a failure here is handled by the catch blocks like a
            // failed poll.
            aPackage.checkNonDecryptableProperties();
            aPackage.pollNow();

            /*
             *  Inform the listeners about the successful sample.
             */
            List<DataSourceSampleListener> listenersForPackage = sampleListeners.get(aPackage.getPackageName());
            // If a sampleSuccessful listener throws, the catch blocks below turn it into a
            // reported failure and FAILED, even though pollNow succeeded.
            if( listenersForPackage != null ) {
                for (DataSourceSampleListener sampleListener : listenersForPackage) {
                    sampleListener.sampleSuccessful( this, aPackage );
                }
            }

            return PollStatus.SUCCESSFUL;

        } catch (DataSourceErrorException e) {
            // Already a data source error, so it is reported as it is.
            reportError(e, aPackage);
            return PollStatus.FAILED;
        } catch (FrameworkException fe) {
            // A FrameworkException whose cause is an AcquisitionUnitException with the
            // duplicate-device message gets the duplicate data source error page; any other
            // FrameworkException goes to the general handler.
            Throwable cause = fe.getCause();
            if(isDuplicateDatasourceException(cause)) {
                handleDuplicateDatasource(aPackage, (AcquisitionUnitException) cause);
            }
            else {
                handleThrowable(aPackage, fe);
            }
            return PollStatus.FAILED;
        } catch ( Throwable t) {
            // Also covers Errors and runtime exceptions, so the poll always ends with a result
            // rather than an exception.
            handleThrowable(aPackage, t);
            return PollStatus.FAILED;
        } finally {
            // Runs before the end time is read, so time spent measuring memory counts toward the
            // task execution time.
            saveMemStats(aPackage, profiler, profilerKeyPrefix);

            // get profiling info after finishing all the work
            long end = System.currentTimeMillis();
            long endThreadAllocatedBytes = profilingManager.getThreadAllocatedBytes();
            long endThreadCpuTimeMs = profilingManager.getThreadCpuTimeMs();

            // get and print profiling stats
            profilingStats.setSamplingTime(end);
            // Integer division to seconds: a 2999 ms poll records 2.
            profilingStats.setTaskExecutionTime((end - start) / 1000); // in seconds
            // Difference of this thread's allocation counter across the poll, in bytes.
            profilingStats.setAllocatedBytes(endThreadAllocatedBytes - startThreadAllocatedBytes);
            profilingStats.setCpuTimeMs(endThreadCpuTimeMs - startThreadCpuTimeMs);

            profilingManager.addDataSourceProfilingStats(profilingStats);
            saveDSProfilingStats(profilingStats, profiler);
        }
    }

    /**
     * Logs nothing unless the profiler is enabled. Keys look like
     * DataSource.foundation.T.42.cpuTimeMs, built from package name, data source type and ID.
     */
    private void saveDSProfilingStats(ProfilingManager.DataSourceProfilingStats profilingStats, Profiler profiler) {
        if (profiler.isEnabled()) {
            String keyPrefix = "DataSource." + profilingStats.getPackageName() + ".";
            keyPrefix += profilingStats.getDataSourceType() + ".";
            keyPrefix += profilingStats.getId();
            long timestampMillis = System.currentTimeMillis();
            profiler.log(timestampMillis, keyPrefix + ".samplingTimeMs", profilingStats.getSamplingTime());
            profiler.log(timestampMillis, keyPrefix + ".taskExecutionTimeSeconds", profilingStats.getTaskExecutionTime());
            profiler.log(timestampMillis, keyPrefix + ".taskQueueWaitTimeSeconds", profilingStats.getTaskQueueWaitTime());
            profiler.log(timestampMillis, keyPrefix + ".taskUpdateServerTimeSeconds", profilingStats.getTaskUpdateServerTime());
            // Integer division twice: 5,000,000 bytes gives 4882 KB and then 4 MB.
            profiler.log(timestampMillis, keyPrefix + ".allocatedMemoryMB", (profilingStats.getAllocatedBytes() / 1024 / 1024));
            profiler.log(timestampMillis, keyPrefix + ".cpuTimeMs", profilingStats.getCpuTimeMs());
        }
    }

    /**
     * Does nothing unless MemAgent is initialized. It measures the deep size of the package and
     * logs it under the profiler key. When a stats directory is available, it also gathers
     * per-class instance counts and writes them to a CSV file.
     */
    private static void saveMemStats(PollingPackage aPackage, Profiler profiler, String profilerKeyPrefix) {
        if (!MemAgent.isInitialized()) {
            return;
        }

        long t0 = System.currentTimeMillis();
        Collection<Class<?>> ignoredClasses = toCollection(PackageConfiguration.class, BaseDataSource.class, RecordingSession.class);
        // Passes the profiler key prefix as the folder name, so with mem.stats.dir set to /tmp/ms
        // the files go to /tmp/ms/T.foundation.ds1.
        File memStatsDir = getMemStatsDir(profilerKeyPrefix);
        Map<String, MemAgent.Count> instanceCountsByClassName;
        // A counts map is passed to deepSize only when there is a directory to write into;
        // otherwise null is passed.
        if (memStatsDir != null) {
            instanceCountsByClassName = new TreeMap<>();
        } else {
            instanceCountsByClassName = null;
        }
        long sizeBytes = MemAgent.deepSize(aPackage, null, ignoredClasses, instanceCountsByClassName);
        profiler.log(profilerKeyPrefix + ".resident_mem_bytes", sizeBytes);
        // TreeMap orders rows by class name, so identical counts give byte-identical files, which
        // deleteCurrentFileIfIdentical relies on.
        if (instanceCountsByClassName != null && !instanceCountsByClassName.isEmpty()) {
            // The millisecond timestamp in the name gives each poll its own file.
            File memStatsFile = new File(memStatsDir, "instance_counts_" + System.currentTimeMillis() + ".csv");
            writeInstanceCounts(memStatsFile, instanceCountsByClassName);
        }
        // Logs how long the memory measurement and file handling took, using the package context
        // prefix that is still set at this point.
        logger.info(PackageContext.getLogPrefix() + " - Saved memory stats in " + (System.currentTimeMillis() - t0) + " ms");
    }

    /**
     * Wraps the varargs in a new ArrayList, so the result is a mutable collection.
     */
    private static Collection<Class<?>> toCollection(Class<?>... classes) {
        return new ArrayList<>(Arrays.asList(classes));
    }

    /**
     * Returns null when mem.stats.dir is unset or empty, or when the folder neither exists nor can
     * be created; a failed mkdirs is logged only at debug level.
     */
    private static File getMemStatsDir(String packageName) {
        String name = System.getProperty("mem.stats.dir");
        if (StringUtils.isNotEmpty(name)) {
            File memStatsDir = new File(name, packageName);
            if (!memStatsDir.exists()) {
                boolean created = memStatsDir.mkdirs();
                if (!created && logger.isDebugEnabled()) {
                    logger.debug("Failed to create memory stats directory: " + memStatsDir.getAbsolutePath());
                }
            }
            if (memStatsDir.isDirectory()) {
                return memStatsDir;
            }
        }
        return null;
    }

    /**
     * Finds the newest existing file before writing, so the new file can't be compared with
     * itself. Writes one line per class as name, count. If the new file then matches the previous
     * one, it is deleted, so only files where counts changed are kept.
     */
    private static void writeInstanceCounts(File file, Map<String, MemAgent.Count> instanceCountsByClassName) {
        File previousFile = findMostRecentFile(file.getParentFile());
        BufferedWriter writer = null;
        try {
            // Writes UTF-8 explicitly instead of relying on the platform default charset.
            writer = new BufferedWriter(new FileWriterWithEncoding(file, StandardCharsets.UTF_8));
            for (Map.Entry<String, MemAgent.Count> entry : instanceCountsByClassName.entrySet()) {
                writer.write(entry.getKey());
                writer.write(", ");
                writer.write(Integer.toString(entry.getValue().getValue()));
                writer.newLine();
            }
        } catch (IOException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to write instance counts: " + e.getMessage());
            }
        } finally {
            // Closed before the comparison below, so the buffered contents are on disk when the
            // files are compared.
            IOUtils.closeQuietly(writer);
        }
        // Runs even if writing failed, in which case the partial file is compared like any other.
        deleteCurrentFileIfIdentical(file, previousFile);
    }

    /**
     * Returns the entry with the latest modification time, or null for a missing folder, an empty
     * folder or a failed listing.
     */
    private static File findMostRecentFile(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        File[] files = dir.listFiles();
        // In an empty folder there is nothing to compare with, so the first file written there is
        // always kept.
        if (files == null || files.length <= 0) {
            return null;
        }
        // Ties keep the entry listed first, because only a strictly newer time replaces it.
        File mostRecentFile = files[0];
        for (int i = 1; i < files.length; i++) {
            if (mostRecentFile.lastModified() < files[i].lastModified()) {
                mostRecentFile = files[i];
            }
        }
        return mostRecentFile;
    }

    /**
     * A null previous file means the current file is kept.
     */
    private static void deleteCurrentFileIfIdentical(File currentFile, File previousFile) {
        if (previousFile == null) {
            return;
        }
        try {
            // Compares byte for byte. An IOException is logged only at debug level and leaves the
            // current file in place.
            if (FileUtils.contentEquals(currentFile, previousFile)) {
                boolean deleted = currentFile.delete();
                if (deleted) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Deleted identical memory stats file: " + currentFile.getAbsolutePath());
                    }
                } else if (logger.isDebugEnabled()) {
                    logger.debug("Failed to delete memory stats file: " + currentFile.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to compare memory stats files " + currentFile.getAbsolutePath() + " and " + previousFile.getAbsolutePath() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Tests each enabled package and flattens its results into DataSourceTestResult entries
     * labelled by package category. Disabled packages add nothing. A package whose test throws
     * adds one failed result with the exception message, and the others are still tested.
     */
    public final List<DataSourceTestResult> test() {
        List<DataSourceTestResult> testResults = new ArrayList<>();
        for( Package aPackage : packages.values() ) {
            if( !aPackage.getConfiguration().isEnabled() )
                continue;

            // Names match exactly, so only the lowercase names listed in getPackageEnum get a
            // category; anything else is NONE.
            DataSourceTestResult.Package testResultPackage = getPackageEnum(aPackage.getPackageName());

            // Only a package test that returns null leaves this null, and then that package adds
            // no entries.
            List<PackageTestResult> results = null;
            try {
                results = test(aPackage);

            } catch ( Throwable t ) {
                String message = getDataSourceName() + " - Failed to test data source for " + aPackage.getPackageName();
                logger.error(message, t);
                results = PackageTestResult.failed( "Data source test failed", t.getMessage() ).asList();
            }

            // Convert to data source result format
            if( results != null ) {
                // Every message is prefixed with the category's string form, so results from
                // different packages can be told apart in one list.
                String packageName = testResultPackage.toString();

                for( PackageTestResult result : results ) {
                    DataSourceTestResult.Result dsResult = null;
                    String message = packageName + ": " + result.getMessage();

                    switch( result.getResult() ) {
                        case PASSED:
                            dsResult = DataSourceTestResult.Result.PASSED;
                            break;

                        case WARNING:
                            dsResult = DataSourceTestResult.Result.WARNING;
                            break;

                        case FAILED:
                            dsResult = DataSourceTestResult.Result.FAILED;
                            break;

                        // A result value missing from the cases above is logged and treated as
                        // FAILED, not dropped.
                        default:
                            logger.error( "Unknown result type: " + result.getResult() );
                            dsResult = DataSourceTestResult.Result.FAILED;
                            break;
                    }

                    testResults.add( new DataSourceTestResult( testResultPackage, dsResult, message ) );
                }
            }
        }

        return testResults;
    }

    /**
     * Matches names with case-sensitive equals, so Foundation maps to NONE while foundation maps
     * to CONFIGURATION.
     */
    private DataSourceTestResult.Package getPackageEnum(String packageName) {
        if( "foundation".equals(packageName) )
            return DataSourceTestResult.Package.CONFIGURATION;

        else if( "storageperformance".equals(packageName) || "performance".equals(packageName) || "hostvirtualization".equals(packageName))
            return DataSourceTestResult.Package.PERFORMANCE;

        else if( "integration".equals(packageName) )
            return DataSourceTestResult.Package.INTEGRATION;

        else
            return DataSourceTestResult.Package.NONE;
    }

    /**
     * Mirrors the poll setup for a test: package class loader, package context and a test sample.
     * The inner finally cleans up the sample and context before the outer finally restores the
     * loader. The cast to BasePollingPackage throws ClassCastException for other packages, which
     * the caller turns into a failed result.
     */
    private List<PackageTestResult> test(Package aPackage) throws DataSourceErrorException, FrameworkException {
        ClassLoader previousClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(aPackage.getConfiguration().getMetaData().getPackageClassLoader());
            if (logger.isDebugEnabled())
                logger.debug(aPackage.getLogPrefix() + " - Test Data Source");
            // Set the package context so that convenience methods
            // are available for the package logic
            PackageContext.initialize(aPackage);
            try {
                // Test samples use their own initialize and cleanup pair, separate from poll
                // samples.
                aPackage.getRecordingSession().initializeTestSample();
                ((BasePollingPackage)aPackage).checkNonDecryptableProperties();
                // Returned inside the try, so the test sample cleanup and context removal happen
                // after aPackage.test has finished.
                return aPackage.test();
            }
            finally {
                aPackage.getRecordingSession().cleanupTestSample();
                // Remove the thread-local member holding the package context
                PackageContext.remove();
            }
        } finally {
            Thread.currentThread().setContextClassLoader(previousClassLoader);
        }
    }

    /**
     * Recognizes a duplicate data source only by the message prefix; a null message or any other
     * exception type gives false.
     */
    private boolean isDuplicateDatasourceException(Throwable t) {
        if(!(t instanceof AcquisitionUnitException)) {
            return false;
        }

        AcquisitionUnitException aue = (AcquisitionUnitException) t;
        String aueMessage = aue.getMessage();
        return aueMessage != null && aueMessage.startsWith("Another datasource was found acquiring the same device");
    }

    /**
     * The error title falls back to Error when the throwable has no message or an empty one, for
     * example a bare NullPointerException.
     */
    private void handleThrowable(PollingPackage aPackage, Throwable t) {
        logger.fatal(aPackage.getLogPrefix() + " - Runtime exception: "	+ t.getMessage(), t);
        String exceptionMessage = t.getMessage();
        String errorTitle = ((exceptionMessage != null) && !exceptionMessage.isEmpty()) ? exceptionMessage : "Error";
        EnhancedErrorDetail eed = new EnhancedErrorDetail("general_error.html", "", errorTitle);
        eed.addParam("runtime.detail", t.getMessage());
        DataSourceErrorException errorException =
            DataSourceErrorException.createWithEnhanced(DataSourceErrorType.INTERNAL_ERROR, t.getMessage(), eed, t);
        reportError(errorException, aPackage);
    }

    /**
     * Uses the duplicate data source page with this data source's name, and still reports the
     * error as INTERNAL_ERROR.
     */
    private void handleDuplicateDatasource(PollingPackage aPackage, AcquisitionUnitException aue) {
        logger.fatal(aPackage.getLogPrefix() + " - Runtime exception: "	+ aue.getMessage(), aue);
        EnhancedErrorDetail eed = new EnhancedErrorDetail("duplicate_data_source.html", getDataSourceName(), aue.getMessage());
        eed.addParam("runtime.detail", aue.getMessage());
        DataSourceErrorException errorException =
            DataSourceErrorException.createWithEnhanced(DataSourceErrorType.INTERNAL_ERROR, aue.getMessage(), eed, aue);
        reportError(errorException, aPackage);
    }

    /**
     * The cast is unchecked, so P is whatever the caller's target type is; a mismatched type
     * throws ClassCastException at the caller's assignment, not here.
     */
    public final <P extends Package> P getPackage(String packageName) {
        P aPackage = (P) packages.get(packageName);
        assert aPackage != null;
        return aPackage;
    }

    public final Map<String, Package> getPackages() {
        // Read-only view backed by the live map, so it shows later registrations and the clear in
        // stop.
        return Collections.unmodifiableMap(packages);
    }

    /**
     * The checks are asserts, so they only run with assertions enabled. Otherwise registering a
     * second package under an existing name replaces the first.
     */
    public final void registerPackage(Package aPackage) {
        assert status == DataSourceStatus.Stopped;
        assert !packages.containsKey(aPackage.getPackageName());
        packages.put(aPackage.getPackageName(), aPackage);
    }

    /**
     * Builds a package.library name under this data source's type. Registration is skipped if that
     * name is already registered, and any exception is only logged.
     */
    public final void registerLibraryMBean( PackageLibraryMBean library, Package p ) {
        try {
            ObjectName on = formatPackageLibraryObjectName(library, p);

            // Ignore if the library mbean is already registered
            synchronized( this ) {
                // The check and the registration share one lock, so two calls for the same name
                // can't both try to register.
                if( ManagementFactory.getPlatformMBeanServer().isRegistered(on) )
                    return;

                // Register the new library mbean
                ManagementFactory.getPlatformMBeanServer().registerMBean( library, on );
            }

            // Add the library mbean to the library map
            // If missing
            libraryMBeans.putIfAbsent( library.getLibraryName(), on );

        } catch (Exception e) {
            logger.error(getDataSourceName() + " - Failed to register library MBean: " + e.getMessage(), e);
        }
    }

    /**
     * Does nothing in standalone mode. The first exception stops the remaining registrations and
     * is only logged.
     */
    private void registerMBeans() {

        if (ServiceManager.getInstance().isStandalone())
            return;

        try {
            // Clears beans left from an earlier start first, since registerMBean fails on a name
            // that is already registered.
            unregisterMBeans();

            ManagementFactory.getPlatformMBeanServer().registerMBean( this, formatDataSourceObjectName() );

            for( Package aPackage : packages.values() ) {
                ManagementFactory.getPlatformMBeanServer().registerMBean( aPackage, formatPackageObjectName( aPackage ) );
            }

        } catch (Exception e) {
            logger.error(getDataSourceName() + " - Failed to register MBeans: " + e.getMessage(), e);
        }
    }

    /**
     * Does nothing in standalone mode. It removes the data source bean, then each package bean,
     * then each library bean. Any exception, such as a bean that was never registered, ends the
     * remaining removals and is logged only at debug level.
     */
    private void unregisterMBeans() {

        if (ServiceManager.getInstance().isStandalone())
            return;

        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean( formatDataSourceObjectName() );

            for( Package aPackage : packages.values() ) {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean( formatPackageObjectName( aPackage ) );
            }

            for( ObjectName on : libraryMBeans.values() ) {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean( on );
            }

        } catch (Exception e) {
            if( logger.isDebugEnabled() )
                logger.debug(getDataSourceName() + " - Failed to un-register MBeans: " + e.getMessage());
        }
    }

    /**
     * All beans share the DataSources domain and the quoted data source name as type, and differ
     * only by the name key.
     */
    private ObjectName formatPackageObjectName( Package aPackage ) throws MalformedObjectNameException {
        Hashtable< String,String > props = new Hashtable<String, String>();
        props.put("name", aPackage.getPackageName() );
        props.put("type", getFormattedDataSourceMBeanName() );
        return new ObjectName( "DataSources", props );
    }

    private ObjectName formatPackageLibraryObjectName( PackageLibraryMBean library, Package p ) throws MalformedObjectNameException {
        Hashtable< String,String > props = new Hashtable<String, String>();
        props.put("name", p.getPackageName() + '.' + library.getLibraryName() );
        props.put("type", getFormattedDataSourceMBeanName() );
        return new ObjectName( "DataSources", props );
    }

    private ObjectName formatDataSourceObjectName() throws MalformedObjectNameException {
        Hashtable< String, String > props = new Hashtable<String, String>();

        props.put("name", "datasource");
        props.put("type", getFormattedDataSourceMBeanName() );

        return new ObjectName( "DataSources", props );
    }


    /**
     * Quotes the data source name for use as an ObjectName value and escapes ? and *, which are
     * wildcards inside quoted values; for example a?b becomes "a\?b" with the quotes.
     */
    private String getFormattedDataSourceMBeanName() {

        String name = getDataSourceName();
        StringBuilder formattedName = new StringBuilder();

        for (char c : name.toCharArray()) {
            switch (c) {
                case '?':
                case '*':
                    formattedName.append("\\");
                    formattedName.append(c);
                    break;

                default:
                    formattedName.append(c);
                    break;
            }
        }

        return '"' + formattedName.toString() + '"';
    }

    //
    // Accessors
    //

    public final boolean isStopped() {
        // True from the moment stop begins, so reportError and the status change in
        // finishedAcquisition are skipped for polls still running during shutdown.
        return status == DataSourceStatus.Stopping || status == DataSourceStatus.Stopped;
    }

    public final String getDataSourceName() {
        return configuration.getDataSourceName();
    }

    public final long getDataSourceID() {
        return configuration.getDataSourceID();
    }

    public final DataSourceStatus getStatus() {
        return status;
    }

    public final String getStatusString() {
        return status.toString();
    }

    //
    // Package interface
    //

    protected final void startingAcquisition(PollingPackage aPackage) {

        // Sets Aqcuiring without calling changeStatus, so lifecycle listeners are not told. Sample
        // listener exceptions are not caught and pass to runNotifyListeners, whose finally still
        // reports the sample as finished.
        if( logger.isDebugEnabled() )
            logger.debug(getDataSourceName() + " - Data source internally changed status from '" + status + "' to '" + DataSourceStatus.Aqcuiring + "'");

        /*
         * Change status but don't report to listeners (to prevent the flickering
         * resulting from the short-cycles that are the normal packet acquisition
         * and processing while most time is spent in stand-by)
         */
        status = DataSourceStatus.Aqcuiring;

        addToStatusHistory( DataSourceStatus.Aqcuiring.toString() );

        /*
         * Inform the listeners about the new sample.
         */
        List<DataSourceSampleListener> listenersForPackage = sampleListeners.get(aPackage.getPackageName());
        if( listenersForPackage != null ) {
            for (DataSourceSampleListener sampleListener : listenersForPackage) {
                sampleListener.startingSample(this, aPackage);
            }
        }
    }

    /**
     * Changes the internal status to stand-by (unless already in stand-by or stopped) and informs
     * the package's sample listeners that the sample finished with the given status.
     *
     * @param aPackage
     * @param pollStatus
     */
    protected final void finishedAcquisition(PollingPackage aPackage, PollStatus pollStatus) {

        // The StandBy test avoids a second history entry after reportError has already set
        // StandBy: a failed poll adds no Finished acquisition line, while a successful one coming
        // from Aqcuiring does.
        if ((status != DataSourceStatus.StandBy) && !isStopped()) {

            if( logger.isDebugEnabled() )
                logger.debug(getDataSourceName() + " - Data source internally changed status from '" + status + "' to '" + DataSourceStatus.StandBy + "'");

            /*
             * Change status but don't report to listeners (to prevent the
             * flickering resulting from the short-cycles that are the normal
             * packet acquisition and processing while most time is spent in
             * stand-by)
             */
            status = DataSourceStatus.StandBy;

            addToStatusHistory("Finished acquisition");
        }

        /*
         * Inform the listeners that the sample finished.
         */
        List<DataSourceSampleListener> listenersForPackage = sampleListeners.get(aPackage.getPackageName());
        // Sample listeners are told even when the status was not changed, including during stop,
        // as long as their list has not been cleared yet.
        if( listenersForPackage != null ) {
            for (DataSourceSampleListener sampleListener : listenersForPackage) {
                try {
                    // Each listener's error is caught, so every listener gets finishedSample.
                    sampleListener.finishedSample(this, aPackage, pollStatus);
                } catch(Throwable e) {
                    logger.error( getDataSourceName() + " - failed to report sample finished..." + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Has no stopped check and catches only FrameworkException per listener; once stop has cleared
     * the listeners, nothing is told.
     */
    public void recordingSessionDone(PollingPackage aPackage, File recordingSession, boolean shouldReport) {
        List<DataSourceSampleListener> listenersForPackage = sampleListeners.get(aPackage.getPackageName());
        if (listenersForPackage != null) {
            for (DataSourceSampleListener sampleListener : listenersForPackage) {
                try {
                    sampleListener.recordingSessionDone(this, aPackage, recordingSession, shouldReport);
                } catch(FrameworkException e) {
                    logger.error( getDataSourceName() + " - Error encountered when calling recordingSessionDone. " + e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Notifies lifecycle listeners, unlike the silent status changes used during polling. A
     * listener exception propagates, and later listeners are skipped.
     */
    protected final void changeStatus( DataSourceStatus newStatus, String message ) {

        if( logger.isDebugEnabled() )
            logger.debug(getDataSourceName() + " - Data source changed status from '" + status + "' to '" + newStatus + "' (" + message + ")" );

        DataSourceStatus oldStatus = status;
        // The old value is kept first so listeners receive both ends of the change.
        status = newStatus;

        addToStatusHistory( newStatus.toString() + " : " + message );

        /*
         * Inform the listeners that the data source status has changed
         */
        for (DataSourceLifeCycleListener listener : lifeCycleListeners) {
            listener.dataSourceStatusChanged(this, oldStatus, newStatus, message);
        }
    }

    /**
     * Replaces a null device key with an empty string and leaves any other value alone.
     */
    private void updateDataSourceErrorExceptionDeviceKey(DataSourceErrorException ex){
        if (ex.getDeviceKey() == null)
            ex.setDeviceKey("");
    }

    /**
     * Ignored once stop has begun. For an aggregated error, each contained exception gets the
     * device key and package, not the aggregate itself. It sets StandBy silently, logs, records
     * history, and passes the original error to every sample listener of the package.
     */
    public void reportError( DataSourceErrorException error, PollingPackage aPackage ) {
        if( isStopped() )
            return;

        if (logger.isDebugEnabled())
            logger.debug(getDataSourceName() + " - Data source changed status from " + status + " to " + DataSourceStatus.StandBy);

        if (error instanceof AggregatedDataSourceErrorsException) {
            for (DataSourceErrorException exc : ((AggregatedDataSourceErrorsException) error).getExceptions()) {
                updateDataSourceErrorExceptionDeviceKey(exc);
                exc.setPackage(aPackage);
            }
        } else {
            updateDataSourceErrorExceptionDeviceKey(error);
            error.setPackage(aPackage);
        }

        /*
         * Change status but don't report to listeners (to prevent the
         * flickering resulting from short-cycles between stand-by and
         * sample processing)
         */
        status = DataSourceStatus.StandBy;

        // Logging is left to the error object, which receives this logger and the data source
        // name.
        error.printToLog( logger, getDataSourceName() );

        addToStatusHistory("[" + aPackage.getPackageName() + "] - ds error: " + error.getMessage());
        List<DataSourceSampleListener> listenersForPackage = sampleListeners.get(aPackage.getPackageName());
        if( listenersForPackage != null ) {
            for (DataSourceSampleListener listener : listenersForPackage) {
                // Listener exceptions are not caught here and reach the caller of reportError.
                listener.sampleFailed(this, aPackage, error);
            }
        }
    }

    /**
     * Variant for plain throwables. There is no device key handling; the error is logged with the
     * package log prefix and its stack trace before listeners receive it.
     */
    public void reportError(Throwable error, PollingPackage aPackage) {
        if( isStopped() )
            return;

        if (logger.isDebugEnabled())
            logger.debug(getDataSourceName() + " - Data source changed status from " + status + " to " + DataSourceStatus.StandBy);

        /*
         * Change status but don't report to listeners (to prevent the
         * flickering resulting from short-cycles between stand-by and
         * sample processing)
         */
        status = DataSourceStatus.StandBy;

        // History lines show the package in brackets, for example [foundation] - framework
        // exception: followed by the message.
        addToStatusHistory("[" + aPackage.getPackageName() + "] - framework exception: " + error.getMessage());
        logger.error(aPackage.getLogPrefix() + " - " + error.getMessage(), error);
        List<DataSourceSampleListener> listenersForPackage = sampleListeners.get(aPackage.getPackageName());
        if( listenersForPackage != null ) {
            for (DataSourceSampleListener listener : listenersForPackage) {
                listener.sampleFailed(this, aPackage, error);
            }
        }
    }

    // ======================================================== //
    // ============================================== Debug //
    // ======================================================== //

    public String toString() {
        // Name, ID and metadata name joined by colons, for example ds1:42: followed by the
        // metadata name.
        return getDataSourceName() + ":" + getDataSourceID() + ":" + configuration.getMetaDataName();
    }


    // ======================================================== //
    // ======================================== Status History //
    // ======================================================== //

    public final void addToStatusHistory(String status) {
        // The timestamp uses Date.toString, in the JVM's default time zone.
        statusHistory.add(new Date().toString() + " - " + status);
    }

    public final String[] getStatusHistory() {

        // Sized to the current entry count and handed to toArray.
        String[] history = new String[statusHistory.size()];
        return statusHistory.toArray(history);
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    /**
     * With resumeTime set one minute ahead, this returns true for that minute and false
     * afterwards; -1 always gives false.
     */
    public boolean isPostponed() {
        if( resumeTime == -1 )
            return false;

        return Calendar.getInstance().getTimeInMillis() < resumeTime;
    }

    public boolean isPerformancePackage(Package p) {
        // True only for the storageperformance, performance and hostvirtualization names; a null
        // package gives false.
        return p != null && getPackageEnum(p.getPackageName()) == DataSourceTestResult.Package.PERFORMANCE;
    }

    /**
     * False when no packages are registered, for example after stop has cleared them.
     */
    public boolean hasEnabledPerformancePackage() {
        for (Package p : packages.values()) {
            if (p.getConfiguration().isEnabled() && isPerformancePackage(p)) {
                return true;
            }
        }
        return false;
    }

}
