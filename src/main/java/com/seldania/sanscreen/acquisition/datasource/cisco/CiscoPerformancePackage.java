/*
 * Polls port performance from discovered Cisco switches over SNMP, running one task per switch
 * with no more threads than the configured count, and keeps the last set of raw port error
 * counters for diagnostics. Each poll first applies the foundation reports, which create or
 * refresh a per-IP switch state in a concurrent map. It then snapshots that map and submits one
 * task per switch; each task queries its switch and signals completion by pushing the switch IP
 * onto a shared deque. The polling thread takes IPs off the deque in finishing order, reports each
 * sample set, and gathers the failures into one aggregated exception that is thrown after the pool
 * is shut down. doStart and doStop both clear the switch states and the stored error counters.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco;

import com.seldania.acqutil.process.NamedThreadFactory;
import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.datasource.cisco.config.CiscoSnmpPerpormanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoFoundationSummaryData;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoSwitch;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.LegacySwitchFoundationDataProcessor;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.datasource.BaseSwitchPerformancePackage;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleMetadata;
import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ResolvableServerSampleSet;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class CiscoPerformancePackage
        extends
            BaseSwitchPerformancePackage<CiscoSnmpPerpormanceConfiguration, CiscoFoundationSummaryData> {
    /**
     * Log4J logger
     */
    private static final Logger logger = LogManager.getLogger(CiscoPerformancePackage.class);

    /**
     * Ties error samples to port elements; used to build the fresh error sample set that each poll
     * fills.
     */
    private static final SampleMetadata<CiscoRawPortErrorSample> CISCO_RAW_ERROR_SAMPLES_METADATA =
            new SampleMetadata<CiscoRawPortErrorSample>(ElementType.PORT,
                                                        CiscoRawPortErrorSample.class);

    /**
     * Keyed by switch IP address and filled only by doUpdateFromFoundation through putIfAbsent, so
     * a switch reported again keeps its existing state and only has its FC interface list
     * refreshed. Cleared on start and on stop, after which polls fail until foundation updates
     * arrive again.
     */
    private final ConcurrentMap<String, CiscoSwitchPerformanceState> switchPerformanceStates =
            new ConcurrentSkipListMap<String, CiscoSwitchPerformanceState>();

    /**
     * The last RawPortErrorSampleSet we acquired
     */
    private volatile SampleSet<CiscoRawPortErrorSample> lastRawPortErrorSampleSet = null;

    /**
     * Built from the configuration in the constructor; its queued foundation updates are drained
     * at the start of every performance poll.
     */
    private final LegacySwitchFoundationDataProcessor<String, CiscoFoundationSummaryData> foundationDataProcessor;
    /**
     * Recomputed on each poll that gets past the empty-state check; stays false until a poll finds
     * a switch state with FC ports, and it drives getNumberOfAllowedConsecutiveEmptySamples.
     */
    private boolean hasFcPorts = false;

    public CiscoPerformancePackage(BaseDataSource dataSource,
                                   CiscoSnmpPerpormanceConfiguration configuration,
                                   DataSourceSampleListener dataSourceSampleListenerImpl,
                                   PerformanceUpdateListener performanceUpdateListener,
                                   ClockSynchronizer clockSynchronizer) {
        super(dataSource,
              configuration,
              dataSourceSampleListenerImpl,
              performanceUpdateListener,
              clockSynchronizer);
        this.foundationDataProcessor =
                new LegacySwitchFoundationDataProcessor<String, CiscoFoundationSummaryData>(configuration);
    }

    @Override
    public LegacySwitchFoundationDataProcessor<String, CiscoFoundationSummaryData> getFoundationDataProcessor() {
        return foundationDataProcessor;
    }

    /**
     * Uses the inherited limit only while the latest poll found FC ports; otherwise, including
     * before any poll has run, it returns -1.
     */
    @Override
    protected int getNumberOfAllowedConsecutiveEmptySamples() {
        return hasFcPorts ? super.getNumberOfAllowedConsecutiveEmptySamples() : -1;
    }

    /**
     * Clearing here makes a restarted package drop the switch states and counters from its
     * previous run. setLevel acts on the static class logger, so every instance of this package
     * logs at DEBUG once any instance starts with performance debugging on.
     */
    @Override
    protected void doStart() throws FrameworkException, DataSourceErrorException {
        lastRawPortErrorSampleSet = null;
        switchPerformanceStates.clear();
        /**
         * Turn on debugging for this class
         */
        if (isPerformanceDebugEnabled()) {
            logger.setLevel(Level.DEBUG);
        }
    }

    @Override
    protected void doStop() throws FrameworkException, DataSourceErrorException {
        lastRawPortErrorSampleSet = null;
        switchPerformanceStates.clear();
    }

    /**
     * The order of steps matters: foundation updates are applied first so that newly discovered
     * switches join this poll; a stop is then honoured; SNMP v1 is rejected with a CONFIGURATION
     * error before any query; an empty state map raises PACKAGE_DEPENDENCY; and a poll with no FC
     * ports returns quietly without querying.
     */
    @Override
    protected void doSwitchPerformance(BaseDataSource dataSource, TimeoutTracker tracker)
            throws FrameworkException, DataSourceErrorException {
        // Apply any updates from foundation
        List<FoundationDataReport<CiscoFoundationSummaryData>> localUpdatesFromFoundation =
                getFoundationDataProcessor().retrieveFoundationUpdates();

        logger.debug(getLogPrefix() + " foundation dependant package poll has "
                + localUpdatesFromFoundation.size() + " updates from foundation");
        if (!localUpdatesFromFoundation.isEmpty()) {
            for (FoundationDataReport<CiscoFoundationSummaryData> fd : localUpdatesFromFoundation) {
                doUpdateFromFoundation(fd);
            }
        }

        // Bail now if the data source has been stopped after the updates
        if (getDataSource().isStopped()) {
            return;
        }

        // CiscoSNMP v1 does not support port counters.
        // So sending an error instead of executing snmp get commands.
        if (getConfiguration().getDefaultSnmpConfig().getVersion() == SnmpConfig.SnmpVersion.V1) {
            String version = getConfiguration().getDefaultSnmpConfig().getVersion().toString();
            String message = "Performance acquisition not supported by SNMP v1";
            // The detail carries a help page name, the data source name and the configured SNMP
            // version as the "version" parameter.
            EnhancedErrorDetail eed =
                    new EnhancedErrorDetail("snmpv1PerfNotSupported.html",
                                            this.getConfiguration().getDataSourceName(),
                                            "Performance acquisition not supported by SNMP v1");
            eed.addParam("version", version);
            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.CONFIGURATION,
                                                                "Performance acquisition not supported by SNMP v1",
                                                                eed);
        }

        Map<String, CiscoSwitchPerformanceState> localSwitchStates;
        // Copying the map fixes the set of switches for the whole poll, so foundation updates that
        // arrive while the queries run cannot change switchCount or the set of tasks.
        synchronized (switchPerformanceStates) {
            localSwitchStates = new HashMap<String, CiscoSwitchPerformanceState>(switchPerformanceStates);
        }
        int switchCount = localSwitchStates.size();
        // No states means no foundation report carrying a switch has been applied since start.
        // This is thrown as a PACKAGE_DEPENDENCY error rather than skipped silently.
        if (switchCount == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug(getLogPrefix()
                        + " - Performance poll called before Foundation poll has completed. Performance poll request ignored");
            }

            // TODO: This is a transient condition but it is reported as an error
            // even if it only occurs once.
            throw new DataSourceErrorException(DataSourceErrorType.PACKAGE_DEPENDENCY,
                                               "Inventory collection has not run yet",
                                               null);
        }
        // Reset before the scan so that a poll in which the FC ports have disappeared turns the
        // flag back off; the scan stops at the first switch that has FC ports.
        hasFcPorts = false;
        for (CiscoSwitchPerformanceState state : localSwitchStates.values()) {
            if (state.hasFcPorts()) {
                hasFcPorts = true;
                break;
            }
        }
        // Returns without error and without querying; from then on
        // getNumberOfAllowedConsecutiveEmptySamples answers -1.
        if (!hasFcPorts) {
            return;
        }
        try {
            long t0 = System.currentTimeMillis(); // Don't use clock synchronizer for elapsed time
            queryPerformance(localSwitchStates, tracker);
            logger.info("Reported performance for " + switchCount + " switch(es) in "
                    + DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));

        } catch (InterruptedException e) {
            // An interrupt while waiting for the switch tasks becomes an INTERNAL_ERROR with the
            // original exception kept as the cause.
            String message = "Data source interrupted: " + e.getMessage();
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                                               message,
                                               message,
                                               e);
        }

    }

    /**
     * Runs the per-switch queries in parallel and reports each switch's result as soon as it
     * finishes. All tasks share one raw error sample set, which is published to
     * lastRawPortErrorSampleSet only after the pool has been shut down. The caller guarantees at
     * least one switch, so threadCount is at least 1 whenever the configured thread count is
     * positive.
     */
    private void queryPerformance(Map<String, CiscoSwitchPerformanceState> localSwitchPerformanceStates,
                                  TimeoutTracker tracker)
            throws DataSourceErrorException, InterruptedException {
        int switchCount = localSwitchPerformanceStates.size();
        // For example, a configured count of 8 with 3 switches gives 3 threads, and 2 with 5
        // switches gives 2 threads, so the remaining tasks queue.
        int threadCount =
                Math.min(configuration.getThreadCount(), switchCount);
        ThreadPoolExecutor exe =
                (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount,
                                                                  new NamedThreadFactory("QueryPerformance",
                                                                                         true));
        if (logger.isDebugEnabled()) {
            logger.debug("Created thread pool of size " + threadCount);
        }
        SampleSet<CiscoRawPortErrorSample> localRawPortErrorSampleSet =
                new SampleSet<CiscoRawPortErrorSample>(String.valueOf(dataSource.getDataSourceID()),
                                                       CISCO_RAW_ERROR_SAMPLES_METADATA);

        // Futures are keyed by switch IP, so the IP a task pushes onto completedIps locates its
        // own future.
        Map<String, Future<ResolvableServerSampleSet<CiscoServerPortSample>>> tasks =
                new HashMap<String, Future<ResolvableServerSampleSet<CiscoServerPortSample>>>(switchCount);

        // Each task that runs pushes its IP in a finally block whether it succeeds or fails, so
        // takeFirst wakes once for every finished task.
        BlockingDeque<String> completedIps = new LinkedBlockingDeque<String>();
        // Gathers the errors by IP so that one failing switch does not stop the others from being
        // reported.
        AggregatedDataSourceErrorsException ae =
                new AggregatedDataSourceErrorsException(switchCount);
        try {

            for (CiscoSwitchPerformanceState switchPerformanceState : localSwitchPerformanceStates.values()) {
                Future<ResolvableServerSampleSet<CiscoServerPortSample>> task =
                        exe.submit(new QueryPerformanceTask(switchPerformanceState,
                                                            localRawPortErrorSampleSet,
                                                            completedIps));
                tasks.put(switchPerformanceState.getIp(), task);
            }

            // Ends when every task has been handled or the tracker reports a timeout; a null
            // tracker means no timeout. The timeout is checked only between completions, because
            // takeFirst blocks until some task finishes.
            while (!tasks.isEmpty() && !(tracker != null && tracker.isTimedOut())) {
                String ip = completedIps.takeFirst();

                Future<ResolvableServerSampleSet<CiscoServerPortSample>> task =
                        tasks.remove(ip);

                try {
                    // The IP is pushed just before call returns, so get waits at most for the
                    // future to record that result or exception. Failures from get and from
                    // reportPerformance both land in the catch below.
                    ResolvableServerSampleSet<CiscoServerPortSample> portSampleSet = task.get();
                    reportPerformance(portSampleSet,
                                      portSampleSet.getIdResolver(),
                                      tracker);
                } catch (Exception e) {
                    // get wraps a task failure in an ExecutionException, so the cause is
                    // unwrapped. A DataSourceErrorException thrown by the task, such as the
                    // stopped check, is kept as it is; anything else becomes an INTERNAL_ERROR
                    // that names the IP.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    DataSourceErrorException dsErrorException;
                    if (cause instanceof DataSourceErrorException) {
                        dsErrorException = (DataSourceErrorException) cause;
                    } else {
                        String message =
                                "Unexpected exception querying performance for " + ip + ": "
                                        + cause.getMessage();
                        dsErrorException =
                                new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                                                             message,
                                                             message,
                                                             cause);
                    }
                    ae.addException(dsErrorException,
                                    ip);
                }
            }

        } finally {
            // Tasks still pending after a timeout or an escaped exception are cancelled without
            // interrupting those already running.
            for (Future<?> task : tasks.values()) {
                task.cancel(false);
            }

            ServiceManager.getInstance().shutdownExecutor(exe);

            // Waits up to one second for termination only if work is still queued, and logs a
            // warning if the pool is still running after that.
            if (exe.getQueue().size() > 0) {
                exe.awaitTermination(1L, TimeUnit.SECONDS);
                if (!exe.isTerminated()) {
                    logger.warn("Exiting before all acquisition tasks have completed");
                }
            }
        }

        // Reached only when the loop ended normally, even if some switches failed; an interrupt
        // skips publishing, so readers keep the previous poll's set.
        lastRawPortErrorSampleSet = localRawPortErrorSampleSet;

        if (isPerformanceDebugEnabled()) {
            writeLogErrorRateCounters(localRawPortErrorSampleSet);
        }

        // Thrown only after the results are published and logged, so the counters from switches
        // that succeeded stay available.
        if (ae.hasExceptions()) {
            throw ae;
        }
    }

    /**
     * Writes a header and then every counter, each on its own line, in one debug message; a null
     * set yields the header alone.
     */
    private void writeLogErrorRateCounters(SampleSet<CiscoRawPortErrorSample> errorRateCounterSet) {
        String NEW_LINE = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder(1024);
        sb.append(getLogPrefix()).append(" - Error Rate Counters ");
        if (errorRateCounterSet != null) {
            for (CiscoRawPortErrorSample errorRateCounter : errorRateCounterSet.getSamples()) {
                sb.append(NEW_LINE).append(errorRateCounter.toString());
            }
        }
        logger.debug(sb.toString());
    }

    /**
     * Callable querying performance of one switch
     */
    private class QueryPerformanceTask
            implements
                Callable<ResolvableServerSampleSet<CiscoServerPortSample>> {
        /**
         * Shared by all tasks of one poll; each task hands this error set to its switch state and
         * signals completedIps when it finishes.
         */
        private final SampleSet<CiscoRawPortErrorSample> errorRateCounterSet;
        private final BlockingDeque<String> completedIps;
        private final CiscoSwitchPerformanceState switchPerformanceState;

        public QueryPerformanceTask(CiscoSwitchPerformanceState switchPerformanceState,
                                    SampleSet<CiscoRawPortErrorSample> errorRateCounterSet,
                                    BlockingDeque<String> completedIps) {
            this.switchPerformanceState = switchPerformanceState;
            this.errorRateCounterSet = errorRateCounterSet;
            this.completedIps = completedIps;
        }

        /**
         * Checks for a stopped data source before querying; the finally block pushes the IP on
         * success, on failure and on the stop error alike, so the waiting loop always learns that
         * this task is done.
         */
        @Override
        public ResolvableServerSampleSet<CiscoServerPortSample> call()
                throws Exception {

            try {
                if (getDataSource().isStopped()) {
                    String message = "Data source stopped";
                    throw new DataSourceErrorException(DataSourceErrorType.PROCESS_DATASOURCE_STOP,
                                                       message,
                                                       message);
                }

                return initAndQueryPerformance();
            } finally {
                completedIps.putLast(switchPerformanceState.getIp());
            }
        }

        private ResolvableServerSampleSet<CiscoServerPortSample> initAndQueryPerformance()
                throws Exception {
            // Binds this package as the package context for the duration of the query and removes
            // it in finally, even when the query throws.
            PackageContext.initialize(CiscoPerformancePackage.this);

            try {
                return queryPerformance();
            } finally {
                PackageContext.remove();
            }
        }

        private ResolvableServerSampleSet<CiscoServerPortSample> queryPerformance()
                throws Exception {
            // The returned sample set carries the ID resolver that reportPerformance uses to
            // resolve the port keys.
            return switchPerformanceState.queryPerformance(this.errorRateCounterSet);
        }
    }

    /**
     * Reports with null data or no switch are logged at debug level and ignored. A new IP gets a
     * fresh state; for a known IP the state built here is discarded, and in both cases the FC
     * interface list is refreshed with the report's ID resolver.
     */
    private void doUpdateFromFoundation(FoundationDataReport<CiscoFoundationSummaryData> report) {

        CiscoFoundationSummaryData context = report.getData();
        CiscoSwitch ciscoSwitch;

        // Create a performance state for each new switch found by discovery
        if ((context != null) && ((ciscoSwitch = context.getCiscoSwitch()) != null)) {
            switchPerformanceStates.putIfAbsent(ciscoSwitch.getIpAddress(),
                                                new CiscoSwitchPerformanceState(this,
                                                                                ciscoSwitch,
                                                                                report.getIdResolver()));
            // Re-read after putIfAbsent so that the update goes to the state actually stored in
            // the map, not to the discarded one.
            CiscoSwitchPerformanceState switchPerformanceState =
                    switchPerformanceStates.get(ciscoSwitch.getIpAddress());
            switchPerformanceState.updateFcIfList(ciscoSwitch,
                                                  report.getIdResolver());
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("Ignoring update from foundation with context: " + context);
            }
        }
    }

    /**
     * Reads the volatile field once so that the null check and the lookup use the same set even if
     * a poll replaces it meanwhile. Returns "not found" before any completed poll or when the WWN
     * has no sample.
     */
    @Override
    public String describeCounterDetails(String portWwn) {
        String result = "not found";
        SampleSet<CiscoRawPortErrorSample> errorRateCounterSet = lastRawPortErrorSampleSet;
        if (errorRateCounterSet != null) {
            CiscoRawPortErrorSample errorRateCounter = errorRateCounterSet.getSample(portWwn);
            if (errorRateCounter != null) {
                result = errorRateCounter.toString();
            }
        }

        return result;
    }

    /**
     * Returns an empty array before any completed poll, after start or after stop. Otherwise there
     * is one string per sample, sized from the set and filled in its iteration order.
     */
    public String[] getErrorRateCounters() {
        SampleSet<CiscoRawPortErrorSample> errorRateCounterSet = lastRawPortErrorSampleSet;
        if (errorRateCounterSet == null) {
            return new String[]{};
        }

        Iterable<CiscoRawPortErrorSample> errorRateCounters = errorRateCounterSet.getSamples();
        String messages[] = new String[errorRateCounterSet.size()];

        int idx = 0;
        for (CiscoRawPortErrorSample errorRateCounter : errorRateCounters) {
            messages[idx++] = errorRateCounter.toString();
        }

        return messages;
    }

}
