/*
 * Samples CPU, memory and disk partition size on a fixed schedule, keeps a rolling one-hour
 * history of those samples, and turns averages of that history into health entries and per-package
 * queue metrics. Each run calls the inner ProfilingService.log with the sampler output. log stores
 * the raw data and the scheduler's queue stats in shared fields, appends a ProfilingStats to a
 * bounded deque, and uses a cycle counter to decide when to send a health report and when to push
 * package gauges. Separately, callers add per-data-source timing and resource figures, and the
 * last 64 are kept for each id. The MBean methods start and stop the schedule and return the
 * latest values as maps.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.soltevo.oci.authorization.UserRole;
import com.soltevo.oci.platform.health.interfaces.data.Health;
import com.soltevo.oci.profiler.BaseProfiler;
import com.soltevo.oci.profiler.CpuMemorySampler;
import com.soltevo.oci.profiler.DiskPartitionSizeSampler;
import com.soltevo.oci.profiler.Profiler;
import com.soltevo.oci.profiler.ProfilerRegistry;
import com.soltevo.oci.profiler.ProfilerTask;
import com.soltevo.oci.profiler.Sampler;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.mgmt.scheduler.SchedulerTasksExecutor;
import com.sun.management.ThreadMXBean;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * Runs under the service name "Profiling Manager". The inner ProfilingService writes the shared
 * fields below, and the display methods read them.
 */
public class ProfilingManager extends FrameworkService implements ProfilingManagerMBean {

    /**
     * Number of entries kept per data source. When a 65th arrives, the oldest is dropped.
     */
    private static final int DATA_SOURCE_PROFILING_SIZE = 64;

    /**
     * Bytes in one gibibyte (1,073,741,824). The product fits in an int before it is widened to
     * long.
     */
    private static final long GB = 1024 * 1024 * 1024;

    /**
     * Key under which the task is scheduled and later unscheduled, so doStart and doStop must use
     * the same name.
     */
    private static final String PROFILE_TASK_NAME = "Profiling Task";

    /**
     * Evaluated once when the class loads, so ServiceManager must already answer isEthernet by
     * then. The value becomes the component of every health entry.
     */
    private static final String COMPONENT = ServiceManager.getInstance().isEthernet() ? "Ethernet Monitoring Unit" : "Acquisition";

    /**
     * Separates lines in the disk health report text, which is HTML.
     */
    private static final String HTML_LINE_SEPARATOR = "<br>";

    /**
     * Ends each line written to the warning log in reportHealth.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * The disk sampler measures the partition that holds seldania.home, or the working directory when
     * that property is unset.
     */
    private final ProfilerTask PROFILER_TIMER_TASK = new ProfilerTask(new ProfilingService(),
            new Sampler[] { new CpuMemorySampler(), new DiskPartitionSizeSampler(System.getProperty("seldania.home", System.getProperty("user.dir"))) });

    /**
     * Sampling period in seconds, read from the profiling.interval system property (default 60). A
     * non-numeric value makes Integer.valueOf throw during construction.
     */
    private final int interval;

    private final int samplingPerHour;

    /**
     * For each data source id, the last 64 copies added through addDataSourceProfilingStats,
     * oldest first.
     */
    private final Map<Long, Deque<DataSourceProfilingStats>> dataSourceProfilingStats = new ConcurrentHashMap<>();

    /**
     * One hour of ProfilingStats, oldest first. The size limit is applied in ProfilingService.log,
     * not by the ArrayDeque.
     */
    private final Deque<ProfilingStats> profilingStatsDeque;

    /**
     * Cast to the JDK-specific interface, which adds per-thread allocation counts to the standard
     * bean.
     */
    private final ThreadMXBean threadMXBean = (ThreadMXBean) ManagementFactory.getThreadMXBean();

    /**
     * Raw sampler output from the latest run. It is null until the first run.
     */
    private Map<String, Object> systemProfilingStats;

    /**
     * Scheduler queue stats by package type as of the latest run. It is null until the first run.
     */
    private Map<String, SchedulerTasksExecutor.TaskQueueStats> taskQueueStats;

    /**
     * Only reads system properties and sizes the history. Scheduling happens in doStart.
     */
    ProfilingManager(final ServiceStatusListener statusListener) {
        super("Profiling Manager", statusListener);

        this.interval = Integer.valueOf(System.getProperty("profiling.interval", "60"));
        // Sets how many samples make up one hour of history. The default interval of 60 seconds
        // gives 60, and an interval of 900 gives 4. A zero or negative interval, which schedules
        // no profiling, keeps none.
        this.samplingPerHour = interval > 0 ? (60 * 60) / interval : 0;
        // The capacity is only an initial size hint, and the ArrayDeque grows if more is added.
        this.profilingStatsDeque = new ArrayDeque<ProfilingStats>(samplingPerHour);
    }

    @Override
    protected void doStart() throws FrameworkException {
        // A zero or negative interval turns profiling off, and samplingPerHour is 0 in that case.
        if (interval <= 0) {
            return;
        }

        // The first run comes after a five-minute delay (300,000 ms), then one every interval
        // seconds. With the default of 60, the period is 60,000 ms.
        ServiceManager.getInstance().getAsynchronousTaskManager().schedule(PROFILE_TASK_NAME, PROFILER_TIMER_TASK, 5 * 60 * 1000, interval * 1000);
    }

    @Override
    protected void doStop() {
        // Removes the task by its shared name. The collected history and latest values stay
        // readable.
        ServiceManager.getInstance().getAsynchronousTaskManager().unschedule(PROFILE_TASK_NAME);
    }

    @Override
    public final void startProfiling() {
        try {
            doStart();
        } catch (FrameworkException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    @Override
    public final void stopProfiling() {
        doStop();
    }

    /**
     * Exposes the scheduled task object to callers in the same package.
     */
    ProfilerTask getProfilerTask() {
        return PROFILER_TIMER_TASK;
    }

    @Override
    public Map<String, Object> displaySystemProfilingStats() {
        return systemProfilingStats;
    }

    @Override
    public Map<Long, String> displayDataSourceProfilingStats() {
        Map<Long, String> results = new HashMap<Long, String>();

        for (Long dsId : dataSourceProfilingStats.keySet()) {
            results.put(dsId, dataSourceProfilingStats.get(dsId).getLast().toString());
        }

        return results;
    }

    @Override
    public Map<String, String> displayTaskQueueStats() {
        Map<String, String> results = new HashMap<String, String>();

        for (String key : taskQueueStats.keySet()) {
            results.put(key, taskQueueStats.get(key).toString());
        }

        return results;
    }

    /**
     * Stores a copy of the caller's stats under its id, so later changes to the caller's object do
     * not alter the history.
     */
    public void addDataSourceProfilingStats(final DataSourceProfilingStats profilingStats) {
        long id = profilingStats.getId();

        // -1 is the field's default and means no id was set. Such entries are dropped.
        if (id == -1) {
            return;
        }

        // Copies only the id, timing and resource fields. Data source name, package name and type
        // keep their defaults in the stored copy, so its toString shows packageName=null.
        DataSourceProfilingStats newStats = new DataSourceProfilingStats();
        newStats.id = profilingStats.id;
        newStats.allocatedBytes = profilingStats.allocatedBytes;
        newStats.cpuTimeMs = profilingStats.cpuTimeMs;
        newStats.samplingTime = profilingStats.samplingTime;
        newStats.taskExecutionTime = profilingStats.taskExecutionTime;
        newStats.taskQueueWaitTime = profilingStats.taskQueueWaitTime;
        newStats.taskUpdateServerTime = profilingStats.taskUpdateServerTime;

        Deque<DataSourceProfilingStats> dsProfilingStats = dataSourceProfilingStats.get(id);
        if (dsProfilingStats == null) {
            // The first entry for an id creates its history.
            dsProfilingStats = new ArrayDeque<DataSourceProfilingStats>(DATA_SOURCE_PROFILING_SIZE);
            dataSourceProfilingStats.put(id, dsProfilingStats);
        }

        // Keeps the history at 64: with 64 present, the oldest is removed before the new one is
        // appended.
        if (dsProfilingStats.size() == DATA_SOURCE_PROFILING_SIZE) {
            dsProfilingStats.removeFirst();
        }

        dsProfilingStats.addLast(newStats);
    }

    /**
     * Bytes allocated by the calling thread over its lifetime, as reported by the JDK bean.
     */
    public long getThreadAllocatedBytes() {
        return threadMXBean.getThreadAllocatedBytes(Thread.currentThread().getId());
    }

    /**
     * CPU time of the calling thread, converted from nanoseconds by integer division. For example,
     * 2,500,000 ns gives 2 ms.
     */
    public long getThreadCpuTimeMs() {
        return threadMXBean.getCurrentThreadCpuTime() / 1000000L;
    }

    /**
     * Holds either one sample or an average of several. The private constructor means only this
     * class builds them, and for a single sample the start and end times are equal.
     */
    public static class ProfilingStats implements Serializable {
        private long samplingStartTime;

        private long samplingEndTime;

        private long totalPartitionSize;

        private long freePartitionSize;

        /**
         * Maps package type to queue stats. In an aggregate, these hold averaged running and
         * waiting counts.
         */
        private Map<String, SchedulerTasksExecutor.TaskQueueStats> taskQueueStats = new HashMap<String, SchedulerTasksExecutor.TaskQueueStats>();

        /**
         * Maps package type to the number of tasks in the scheduler's pending queue.
         */
        private Map<String, Integer> pendingQueueSizeByType = new HashMap<String, Integer>();

        private ProfilingStats() {

        }

        public long getSamplingStartTime() {
            return samplingStartTime;
        }

        public long getSamplingEndTime() {
            return samplingEndTime;
        }

        public long getTotalPartitionSize() {
            return totalPartitionSize;
        }

        public long getFreePartitionSize() {
            return freePartitionSize;
        }

        public Map<String, SchedulerTasksExecutor.TaskQueueStats> getTaskQueueStats() {
            return taskQueueStats;
        }

        public Map<String, Integer> getPendingQueueSizeByType() {
            return pendingQueueSizeByType;
        }

    }

    /**
     * Per-data-source timing and resource figures supplied by callers of
     * addDataSourceProfilingStats. The setters let them fill it in step by step.
     */
    public static class DataSourceProfilingStats implements Serializable {
        /**
         * -1 marks an unset id, which addDataSourceProfilingStats ignores.
         */
        private long id = -1;

        private long samplingTime;

        private long taskQueueWaitTime;

        private long taskExecutionTime;

        private long taskUpdateServerTime;

        private long allocatedBytes;

        private long cpuTimeMs;

        private String dataSourceName;

        private String packageName;

        private long dataSourceType;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getSamplingTime() {
            return samplingTime;
        }

        public void setSamplingTime(long samplingTime) {
            this.samplingTime = samplingTime;
        }

        public long getTaskQueueWaitTime() {
            return taskQueueWaitTime;
        }

        public void setTaskQueueWaitTime(long taskQueueWaitTime) {
            this.taskQueueWaitTime = taskQueueWaitTime;
        }

        public long getTaskExecutionTime() {
            return taskExecutionTime;
        }

        public void setTaskExecutionTime(long taskExecutionTime) {
            this.taskExecutionTime = taskExecutionTime;
        }

        public long getTaskUpdateServerTime() {
            return taskUpdateServerTime;
        }

        public void setTaskUpdateServerTime(long taskUpdateServerTime) {
            this.taskUpdateServerTime = taskUpdateServerTime;
        }

        public long getAllocatedBytes() {
            return allocatedBytes;
        }

        public void setAllocatedBytes(long allocatedBytes) {
            this.allocatedBytes = allocatedBytes;
        }

        public long getCpuTimeMs() {
            return cpuTimeMs;
        }

        public void setCpuTimeMs(long cpuTimeMs) {
            this.cpuTimeMs = cpuTimeMs;
        }

        public String getDataSourceName() {
            return dataSourceName;
        }

        public void setDataSourceName(String dataSourceName) {
            this.dataSourceName = dataSourceName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public long getDataSourceType() {
            return dataSourceType;
        }

        public void setDataSourceType(long dataSourceType) {
            this.dataSourceType = dataSourceType;
        }

        @Override
        public String toString() {
            // samplingTime is rendered as a Date, so it reads correctly only as epoch
            // milliseconds.
            return new StringBuilder().append("id=").append(id)
                    .append(",packageName=").append(packageName)
                    .append(",samplingTime=").append(new Date(samplingTime))
                    .append(",taskQueueWaitTime=").append(taskQueueWaitTime)
                    .append(",taskExecutionTime=").append(taskExecutionTime)
                    .append(",taskUpdateServerTime=").append(taskUpdateServerTime)
                    .append(",allocatedBytes=").append(allocatedBytes)
                    .append(",cpuTimeMs=").append(cpuTimeMs)
                    .toString();
        }

    }

    /**
     * Percent thresholds for each check: at or above the first the level is WARNING, and at or
     * above the second it is ERROR.
     */
    private enum ReportType {
        DISK_SPACE(75, 90), TASK_QUEUE(50, 75);

        private final double warningThreshold;
        private final double errorThreshold;

        private ReportType(final double warningThreshold, final double errorThreshold) {
            this.warningThreshold = warningThreshold;
            this.errorThreshold = errorThreshold;
        }
    }

    /**
     * Result of one check: percent utilization, optional report text and level.
     */
    private static class HealthReport {
        private double utilization;
        private StringBuilder report;
        private Health.StatusLevel statusLevel;
    }

    /**
     * Receives each run's sampler output through log and turns the history into health reports and
     * package metrics.
     */
    private class ProfilingService extends BaseProfiler {
        /**
         * Position in the hourly cycle, starting at 1. log wraps it by samplingPerHour and
         * advances it after each sample.
         */
        private int count = 1;

        /**
         * Package stats are pushed every 5 samples. With at least 5 samples per hour, health is
         * reported at the 5th sample of each cycle.
         */
        private static final int PACKAGE_STATS_SIZE = 5;

        @Override
        public void log(final long timestamp, final Map<String, Object> data) {
            systemProfilingStats = data;
            // Also kept in the outer field, so displayTaskQueueStats and calculateAggregation can
            // see it.
            taskQueueStats = ServiceManager.getInstance().getDataSourceManager().getSchedulerTaskQueueStats();

            ProfilingStats profilingStats = new ProfilingStats();

            // Start and end are the same instant for a single sample. The level check in
            // reportHealth relies on this to keep one-sample aggregates at OK.
            profilingStats.samplingStartTime = profilingStats.samplingEndTime = System.currentTimeMillis();
            // These keys are set by the disk partition sampler, and their values are cast to Long.
            profilingStats.freePartitionSize = (Long) data.get("Free Partition Size");
            profilingStats.totalPartitionSize = (Long) data.get("Total Partition Size");
            profilingStats.taskQueueStats.putAll(taskQueueStats);

            for (String pendingQueueStats : ServiceManager.getInstance().getDataSourceManager().getSchedulerTasksInPendingQueue()) {
                // Entries have the form type:id, split at the first colon only and counted by
                // type. For example, "foundation:12", "foundation:13" and "x:4" give foundation=2
                // and x=1.
                String[] componentAndId = pendingQueueStats.split(":", 2);
                String packageType = componentAndId[0];
                Integer size = profilingStats.pendingQueueSizeByType.get(packageType);

                if (size == null) {
                    profilingStats.pendingQueueSizeByType.put(packageType, 1);
                } else {
                    profilingStats.pendingQueueSizeByType.put(componentAndId[0], size + 1);
                }
            }

            // Drops the oldest sample once the deque holds one hour, so it never exceeds
            // samplingPerHour entries.
            if (profilingStatsDeque.size() == samplingPerHour) {
                profilingStatsDeque.removeFirst();
            }

            profilingStatsDeque.addLast(profilingStats);

            // Traced with samplingPerHour 60: count runs from 1 to 59, the 60th call wraps it to
            // 0, and count++ then gives 1 again. Each cycle therefore has 60 calls.
            count %= samplingPerHour;
            // && binds tighter than ||. With 60 samples per hour, health is reported when count is
            // 5, once per cycle, over the whole deque: 5 samples in the first cycle and a full
            // hour after that. With fewer than 5 per hour (interval above 720 seconds), count
            // never reaches 5, so the report fires when count is 1.
            if (samplingPerHour < PACKAGE_STATS_SIZE && count == 1 || count == PACKAGE_STATS_SIZE) {
                ProfilingStats aggregated = calculateAggregation(profilingStatsDeque);
                reportHealth(aggregated);
            }

            // Each call where count is a multiple of 5, including the wrap to 0, averages the
            // newest samples, up to 5 of them. With 60 per hour, this happens 12 times per cycle.
            if (count % PACKAGE_STATS_SIZE == 0) {
                Deque<ProfilingStats> newProfilingStatsDeque = new ArrayDeque<ProfilingStats>(PACKAGE_STATS_SIZE);

                // Walks back from the newest sample and uses addFirst, so the copy keeps
                // oldest-first order. calculateAggregation needs that order for its start and end
                // times.
                Iterator<ProfilingStats> descendingIterator = profilingStatsDeque.descendingIterator();
                for (int i = 0; i < PACKAGE_STATS_SIZE && descendingIterator.hasNext(); i++) {
                    newProfilingStatsDeque.addFirst(descendingIterator.next());
                }

                savePackageStats(calculateAggregation(newProfilingStatsDeque));
            }

            count++;
        }

        /**
         * Writes four gauges per package type under Package.<type>.runningTasks, waitingTasks,
         * maximumTasks and pendingTasks, all with one timestamp. Nothing is written when the
         * registry's profiler is disabled.
         */
        private void savePackageStats(final ProfilingStats profilingStats) {
            Profiler profiler = ProfilerRegistry.getCloudInsightsProfiler();

            if (profiler.isEnabled()) {
                long timestampMillis = System.currentTimeMillis();
                Map<String, Integer> pendingQueueSizeByType = profilingStats.getPendingQueueSizeByType();

                for (Map.Entry<String, SchedulerTasksExecutor.TaskQueueStats> statsEntry : profilingStats.getTaskQueueStats().entrySet()) {
                    String packageType = statsEntry.getKey();
                    String keyPrefix = "Package." + packageType + ".";
                    SchedulerTasksExecutor.TaskQueueStats taskQueueStats = statsEntry.getValue();
                    profiler.log(timestampMillis, keyPrefix + "runningTasks", taskQueueStats.getRunningTasks());
                    profiler.log(timestampMillis, keyPrefix + "waitingTasks", taskQueueStats.getWaitingTasks());
                    profiler.log(timestampMillis, keyPrefix + "maximumTasks", taskQueueStats.getMaximumTasks());

                    Integer pendingSize = pendingQueueSizeByType.get(packageType);

                    // Types with queue stats but no pending entries report 0.
                    profiler.log(timestampMillis, keyPrefix + "pendingTasks", (pendingSize == null ? 0 : pendingSize));
                }
            }
        }

        /**
         * Averages a run of samples. Partition sizes and pending counts are divided by the number
         * of samples, and running and waiting tasks by the samples that had stats for that type.
         * The deque must be non-empty, since the code divides by its size.
         */
        private ProfilingStats calculateAggregation(final Deque<ProfilingStats> profilingStatsDeque) {
            ProfilingStats aggregated = new ProfilingStats();
            Map<String, SchedulerTasksExecutor.TaskQueueStats> aggrTaskQueueStatsMap = aggregated.getTaskQueueStats();
            Map<String, Integer> aggrPendingQueueSizeByType = aggregated.getPendingQueueSizeByType();

            long averagedTotalPartitionSize = 0;
            long averagedFreePartitionSize = 0;
            // The outer field is used here only as a capacity hint.
            Map<String, Integer> skippedByPackageType = new HashMap<String, Integer>(taskQueueStats.keySet().size());

            for (ProfilingStats p : profilingStatsDeque) {
                averagedTotalPartitionSize += p.totalPartitionSize;
                averagedFreePartitionSize += p.freePartitionSize;

                if (p.taskQueueStats != null && p.taskQueueStats.size() > 0) {
                    for (Map.Entry<String, SchedulerTasksExecutor.TaskQueueStats> statsEntry : p.taskQueueStats.entrySet()) {
                        String packageType = statsEntry.getKey();
                        // Inside the loop, this local hides the outer taskQueueStats field.
                        SchedulerTasksExecutor.TaskQueueStats taskQueueStats = statsEntry.getValue();

                        if (taskQueueStats != null) {
                            SchedulerTasksExecutor.TaskQueueStats aggrTaskQueueStats = aggrTaskQueueStatsMap.get(packageType);

                            if (aggrTaskQueueStats == null) {
                                // The first sample of a type is copied into a new object, so the
                                // summing never changes the stored samples. maximumTasks comes
                                // from this first sample and is not averaged.
                                aggrTaskQueueStats = new SchedulerTasksExecutor.TaskQueueStats(taskQueueStats.getRunningTasks(), taskQueueStats.getMaximumTasks(), taskQueueStats.getWaitingTasks());
                                aggrTaskQueueStatsMap.put(packageType, aggrTaskQueueStats);
                            } else {
                                aggrTaskQueueStats.setRunningTasks(aggrTaskQueueStats.getRunningTasks() + taskQueueStats.getRunningTasks());
                                aggrTaskQueueStats.setWaitingTasks(aggrTaskQueueStats.getWaitingTasks() + taskQueueStats.getWaitingTasks());
                            }
                        } else {
                            // Counts samples where the type is present with null stats, so those
                            // samples are left out of its divisor.
                            Integer skipped = skippedByPackageType.get(packageType);
                            if (skipped == null) {
                                skipped = 1;
                            } else {
                                skipped++;
                            }
                            skippedByPackageType.put(packageType, skipped);
                        }
                    }
                }

                for (Map.Entry<String, Integer> entry : p.pendingQueueSizeByType.entrySet()) {
                    String packageType = entry.getKey();
                    Integer size = entry.getValue();
                    Integer aggrSize = aggrPendingQueueSizeByType.get(packageType);

                    if (aggrSize == null) {
                        aggrPendingQueueSizeByType.put(packageType, size);
                    } else {
                        aggrPendingQueueSizeByType.put(packageType, aggrSize + size);
                    }
                }
            }

            int size = profilingStatsDeque.size();

            // Integer division, so any remainder is dropped.
            averagedTotalPartitionSize = averagedTotalPartitionSize / size;
            averagedFreePartitionSize = averagedFreePartitionSize / size;

            for (Map.Entry<String, SchedulerTasksExecutor.TaskQueueStats> statsEntry : aggrTaskQueueStatsMap.entrySet()) {
                String packageType = statsEntry.getKey();
                Integer skipped = skippedByPackageType.get(packageType);
                if (skipped == null) {
                    skipped = 0;
                }

                SchedulerTasksExecutor.TaskQueueStats aggrTaskQueueStats = statsEntry.getValue();
                // Example: 5 samples with running tasks 2, 3, 3, 4 and 3 and none skipped give 15
                // / 5 = 3. With one skipped, the sum of the rest is divided by 4.
                int averagedRunningTask = aggrTaskQueueStats.getRunningTasks() / (size - skipped);
                int averagedWaitingTask = aggrTaskQueueStats.getWaitingTasks() / (size - skipped);

                aggrTaskQueueStats.setRunningTasks(averagedRunningTask);
                aggrTaskQueueStats.setWaitingTasks(averagedWaitingTask);
            }

            // Pending counts are divided by all samples, including those where the type was
            // absent. For example, values 3 and 4 in 2 of 5 samples give 7 / 5 = 1.
            aggregated.pendingQueueSizeByType = aggrPendingQueueSizeByType.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, (e) -> e.getValue() / size));

            // Relies on oldest-first order, so the window runs from the first sample's start to
            // the last sample's end.
            aggregated.samplingStartTime = profilingStatsDeque.getFirst().samplingStartTime;
            aggregated.samplingEndTime = profilingStatsDeque.getLast().samplingEndTime;

            aggregated.totalPartitionSize = averagedTotalPartitionSize;
            aggregated.freePartitionSize = averagedFreePartitionSize;

            return aggregated;
        }

        private void reportHealth(final ProfilingStats aggregated) {
            // A check that returns null adds nothing to the list.
            List<Health> healthList = new ArrayList<Health>();
            prepareDiskSpaceHealth(healthList, aggregated);
            prepareTaskQueueHealth(healthList, aggregated);

            try {
                // A failed send is logged as a warning and not thrown, so log goes on to the
                // package stats step.
                ServiceManager.getInstance().getCommunicationManager().getHealthSession().reportHealthInfo(healthList);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Profiling report error: " + e.getMessage(), e);
            }
        }

        /**
         * Computes utilization for one check and sets the level from its thresholds. It returns
         * null when the check has no data, and it logs warning lines as a side effect.
         */
        private HealthReport reportHealth(final ReportType reportType, final ProfilingStats aggregated) {
            StringBuilder details = new StringBuilder();
            HealthReport healthReport = new HealthReport();
            healthReport.statusLevel = Health.StatusLevel.OK;

            double utilization;

            if (reportType == ReportType.DISK_SPACE) {
                // Percent of the partition in use. For example, a 100 GB total with 20 GB free
                // gives 80, which is WARNING (75 up to below 90).
                utilization = (100.0 * (aggregated.totalPartitionSize - aggregated.freePartitionSize)) / aggregated.totalPartitionSize;
            } else if (reportType == ReportType.TASK_QUEUE) {
                // Only the foundation package type is checked, so other types do not affect this
                // result.
                SchedulerTasksExecutor.TaskQueueStats stats = aggregated.taskQueueStats.get("foundation");

                if (stats != null && stats.getMaximumTasks() != 0) {
                    // Averaged running tasks over maximum tasks. For example, 6 of 8 gives 75,
                    // which is ERROR.
                    utilization = (100.0 * stats.getRunningTasks()) / stats.getMaximumTasks();

                    // Waiting tasks add an error line to the log but do not change the level.
                    if (stats.getWaitingTasks() > 0 && aggregated.samplingStartTime != aggregated.samplingEndTime) {
                        details.append(new Date(aggregated.samplingStartTime)).append(" - ").append(new Date(aggregated.samplingEndTime)).append(": ").append(
                                reportType.name()).append(" ").append(Health.StatusLevel.ERROR.toString()).append(" with waiting tasks (").append(stats
                                        .getWaitingTasks()).append(')').append(LINE_SEPARATOR);
                    }
                } else {
                    return null;
                }

            } else {
                return null;
            }

            healthReport.utilization = utilization;

            // Levels are raised only when the window spans more than one instant, so a one-sample
            // aggregate stays OK whatever its utilization.
            if (utilization >= reportType.warningThreshold && aggregated.samplingStartTime != aggregated.samplingEndTime) {
                healthReport.statusLevel = Health.StatusLevel.WARNING;

                if (utilization >= reportType.errorThreshold) {
                    healthReport.statusLevel = Health.StatusLevel.ERROR;
                }

                details.append(new Date(aggregated.samplingStartTime)).append(" - ").append(new Date(aggregated.samplingEndTime)).append(": ").append(
                        reportType.name()).append(" ").append(healthReport.statusLevel.toString()).append(" with utilization ").append(formatNumber(
                                utilization)).append("%").append(LINE_SEPARATOR);
            }

            if (details.length() > 0) {
                logger.log(Level.WARNING, details.toString());
            }

            return healthReport;
        }

        /**
         * Formats to one decimal, rounding half up, with no forced integer digit. For example,
         * 80.25 gives 80.3 and 0.5 gives .5.
         */
        private String formatNumber(final double d) {
            DecimalFormat df = new DecimalFormat("###.0");
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(d);
        }

        /**
         * Builds the disk space health entry. The text shows used and total space in GB, and the
         * status and remediation depend on the level.
         */
        private void prepareDiskSpaceHealth(final List<Health> healthList, final ProfilingStats aggregated) {
            HealthReport healthReport = reportHealth(ReportType.DISK_SPACE, aggregated);

            if (healthReport == null) {
                return;
            }

            String status;
            String remediationOption;

            long totalPartitionSize = aggregated.totalPartitionSize;
            long freePartitionSize;

            long usedPartitionSize = totalPartitionSize - aggregated.freePartitionSize;

            healthReport.report = new StringBuilder().append(formatNumber(1.0 * usedPartitionSize / GB)).append(" GB used out of ").append(formatNumber(1.0
                    * totalPartitionSize / GB)).append(" GB total.").append(HTML_LINE_SEPARATOR);

            // WARNING gets the same OK status text, but the entry keeps the WARNING level.
            if (healthReport.statusLevel == Health.StatusLevel.OK || healthReport.statusLevel == Health.StatusLevel.WARNING) {
                freePartitionSize = aggregated.freePartitionSize;

                status = String.format("OK (%s GB).", formatNumber((1.0 * freePartitionSize) / GB));
                remediationOption = "";
            } else {
                status = "Disk is almost full.";

                // Minimum free space is 10 GB
                long delta = (long) (usedPartitionSize - (totalPartitionSize * ReportType.DISK_SPACE.errorThreshold / 100.0));
                // delta is the bytes used beyond 90 % of the partition, truncated to whole GB and
                // floored at 10. For example, 470 GB used of 500 gives 470 - 450 = 20, while 92 of
                // 100 GB gives 2, which is raised to 10.
                long deltaGB = delta / GB;
                if (deltaGB < 10) {
                    deltaGB = 10;
                }

                remediationOption = "Minimum of " + deltaGB + " GB of free space is required";
            }

            // Utilization is passed as a fraction, 0.8 for 80 %. The entry is stamped with the
            // window's end and addressed to the admin role.
            Health health = new Health(COMPONENT, ServiceManager.getInstance().getAcquisitionUnitManager().getAcquisitionUnitName(),

                    "Disk space", healthReport.utilization / 100.0, status, healthReport.statusLevel, remediationOption, healthReport.report.toString(),
                    false, aggregated.samplingEndTime,

                    new HashSet<UserRole>(Arrays.asList(UserRole.ADMIN)));

            healthList.add(health);

        }

        /**
         * Builds the inventory processing entry from the foundation queue check.
         */
        private void prepareTaskQueueHealth(final List<Health> healthList, final ProfilingStats aggregated) {
            HealthReport healthReport = reportHealth(ReportType.TASK_QUEUE, aggregated);

            if (healthReport == null) {
                return;
            }

            String status;
            Health.StatusLevel statusLevel;
            String remediationOption;

            // Unlike disk space, WARNING is downgraded to OK here, so only utilization of 75 % or
            // more is reported, as ERROR.
            if (healthReport.statusLevel == Health.StatusLevel.OK || healthReport.statusLevel == Health.StatusLevel.WARNING) {
                status = "OK.";
                statusLevel = Health.StatusLevel.OK;
                remediationOption = "New data sources may be added.";
            } else {
                status = "Acquisition is busy.";
                statusLevel = Health.StatusLevel.ERROR;
                remediationOption = "Do not add more data sources. You may need to increase polling interval for data sources. You may also consider adding more remote acquisition units.";
            }

            // The report text is empty, and utilization is again passed as a fraction.
            Health health = new Health(COMPONENT, ServiceManager.getInstance().getAcquisitionUnitManager().getAcquisitionUnitName(),

                    "Inventory Data Processing", healthReport.utilization / 100.0, status, statusLevel, remediationOption, "", false,
                    aggregated.samplingEndTime,

                    new HashSet<UserRole>(Arrays.asList(UserRole.ADMIN)));

            healthList.add(health);
        }
    }
}
