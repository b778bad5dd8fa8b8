/*
 * A timer task bound to one type and target. On each tick, run puts the task object itself into
 * the scheduler's pending queue, unless the scheduler is stopping or an equal task is running.
 * When executed, runLogic runs the payload with a fresh per-thread profiling record that carries
 * the queue wait time, then records the start time and duration. equals and hashCode use only type
 * and target, which the pending queue relies on to reject duplicates.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.scheduler;

import com.seldania.acqutil.Average;
import com.seldania.acqutil.CyclicArray;
import com.seldania.sanscreen.acquisition.framework.mgmt.FrameworkService;
import com.seldania.sanscreen.acquisition.framework.mgmt.ProfilingManager;

import java.util.Objects;
import java.util.TimerTask;

/**
 * A timer task of the scheduler; each tick puts the task into the pending queue
 * */
public class SchedulerTask<Type, Target, Service extends FrameworkService> extends TimerTask {

    /*
    Profiling stats of the task running on the current thread
    */
    private static final ThreadLocal<ProfilingManager.DataSourceProfilingStats> PROFILING_STATS_THREAD_LOCAL = ThreadLocal.withInitial(ProfilingManager.DataSourceProfilingStats::new);


    private final Type type;
    private final Target target;
    private final Scheduler<Type, Target, Service> scheduler;
    private final Runnable logicToRun;
    /**
     * Fed the duration in milliseconds of each run that completes.
     */
    private final Average sampleTimeAverage = new Average(3);
    /**
     * Fed the start time in epoch milliseconds of each run that completes; formatExecutionHistory
     * renders it.
     */
    private final CyclicArray<Long> executionHistory = new CyclicArray<>(20);

    /**
     * Profiling Data related
     */
    private long taskScheduleBlockingTime;


    SchedulerTask(Type type, Target target, Scheduler<Type, Target, Service> listener, Runnable logicToRun) {
        super();
        this.type = type;
        this.target = target;
        this.scheduler = listener;
        this.logicToRun = logicToRun;
    }

    @Override
    public void run() {
        // Ticks that arrive during shutdown are dropped.
        if (scheduler.isStopping())
            return;
        // Drops the tick while the same type and target is executing, so a slow run never overlaps
        // itself.
        if (scheduler.getTasksExecutor().currentlyRunningTask(getType(), getTarget()))
            return;

        // The boolean result is ignored; a duplicate is only counted in the reject history.
        scheduler.getPendingQueue().addTask(this);
    }

    public Type getType() {
        return type;
    }

    public Target getTarget() {
        return target;
    }

    /**
     * runLogic copies this into the profiling record of the next run as the queue wait time.
     */
    void setTaskScheduleBlockingTime(long taskScheduleBlockingTime) {
        this.taskScheduleBlockingTime = taskScheduleBlockingTime;
    }

    /**
     * Gives the record of the run on the calling thread. Outside runLogic the entry has been
     * removed, so withInitial supplies a new empty record.
     */
    public static ProfilingManager.DataSourceProfilingStats getProfilingStats() {
        return PROFILING_STATS_THREAD_LOCAL.get();
    }

    public void runLogic() {
        long startTime = System.currentTimeMillis();

        try {
            /*
            Put profiling data in thread local for access by task payload
             */
            ProfilingManager.DataSourceProfilingStats profilingStats = new ProfilingManager.DataSourceProfilingStats();
            // A new record for each run, so values from an earlier run on the same pooled thread
            // never carry over.
            profilingStats.setTaskQueueWaitTime(this.taskScheduleBlockingTime);
            PROFILING_STATS_THREAD_LOCAL.set(profilingStats);

            logicToRun.run();
        } finally {
            // Cleared even when the payload throws, so a pooled thread keeps nothing from this
            // run.
            PROFILING_STATS_THREAD_LOCAL.remove();
        }
        // Reached only if the payload returns normally; if it throws, history and average stay
        // unchanged and the exception propagates to the caller.
        executionHistory.add(startTime);
        sampleTimeAverage.add(System.currentTimeMillis() - startTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SchedulerTask<?,?,?> that = (SchedulerTask<?,?,?>) o;
        return Objects.equals(type, that.type) && Objects.equals(target, that.target);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: 29 times the type's hash plus the target's hash, with a null
        // field counting as 0.
        int result = (type != null ? type.hashCode() : 0);
        result = 29 * result + (target != null ? target.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return type + ":" + target;
    }

    public String formatExecutionHistory() {
        StringBuilder sb = new StringBuilder(200);
        // Each entry is the whole number of seconds since that run started; a start 65,400 ms ago
        // prints as 65.
        long referenceTime = System.currentTimeMillis();
        sb.append('[');
        for(Long time: executionHistory) {
            sb.append((referenceTime - time) / 1000).append(",");
        }
        // Drops the trailing comma; with an empty history the last character is '[', so the result
        // is "[]".
        if (sb.charAt(sb.length() - 1) == ',') sb.deleteCharAt(sb.length() - 1);
        sb.append(']');

        return sb.toString();
    }
}
