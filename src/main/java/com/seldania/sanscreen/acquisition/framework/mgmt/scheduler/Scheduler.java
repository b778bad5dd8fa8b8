package com.seldania.sanscreen.acquisition.framework.mgmt.scheduler;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.mgmt.FrameworkService;
import com.seldania.sanscreen.acquisition.framework.mgmt.FrameworkThread;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

/**
 * A generic scheduler
 *
 * Logic to run is assigned to type-target
 * Type is used to define resources allocations
 * Target is an internal identifier of the task
 *
 * Scheduling Task:
 *  Scheduling a task will start a timer with a given interval
 *  Unschedule will remove the timer task and pending entries for the target (no effect on running tasks)
 *
 *  if a scheduled task is not finished when next timer tick is reached, the next tick will be skipped (testing for unfinished happens at Timer tick level)
 *
 *   NOTE: Tick is dropped if task is executing for the same type and target
 *
 *  Ticks will arrive to a pending queue per type
 *  A task will be dequeued from the pending queue by the assigner for type
 *  A tick is rejected (and counted in the reject history) if an identical task is already pending
 *
 *  Dequeued tasks are handed to the tasks executor
 */
public class Scheduler<Type, Target, Service extends FrameworkService>  implements SchedulerMBean {

    private static final Logger logger = Logger.getLogger(Scheduler.class);

    private final Service parentService;
    private final ExecutorService threadPool;
    private SchedulerTasksTimer<Type, Target, Service> tasksTimer;
    private SchedulerPendingQueue<Type, Target, Service> pendingQueue;
    private SchedulerTasksExecutor<Type, Target, Service> tasksExecutor;
    private final List<TaskAssigner<Type, Target, Service>> taskAssigners;

    private final Map<Type,Limit> limits;

    public Scheduler(Map<Type, Limit> limits, Service parentService, ExecutorService threadPool) {
        this.limits = limits;
        this.parentService = parentService;
        this.threadPool = threadPool;
        this.taskAssigners = new LinkedList<>();
    }

    /**
     * Builds the timer, the pending queue and the executor, then starts one assigner thread for
     * each type in limits. schedule() and the other calls need start() to have run first.
     */
    public synchronized void start() {
        if (logger.isDebugEnabled()) logger.debug("Scheduler - Initializing...");
        tasksTimer = new SchedulerTasksTimer<>();
        pendingQueue = new SchedulerPendingQueue<>(limits);
        tasksExecutor = new SchedulerTasksExecutor<>(this, limits, threadPool);
        for(Type type: limits.keySet()) {
            TaskAssigner<Type, Target, Service> taskAssigner = new TaskAssigner<>(type, this, parentService);
            taskAssigners.add(taskAssigner);
            taskAssigner.start();
        }
        if (logger.isDebugEnabled()) logger.debug("Scheduler - Initialized!");
    }

    public synchronized void stop() {
        if(logger.isDebugEnabled()) logger.debug("Scheduler - Stopping...");
        // Stopping is allowed only while the parent service is already stopping.
        if(!parentService.isStopping()) throw new IllegalStateException("Scheduler must be stopped by stopping parent service");
        // Assigners are cancelled before the executor and the queues they take from.
        for(TaskAssigner<Type, Target, Service> taskAssigner: taskAssigners) {
            taskAssigner.cancel();
        }
        taskAssigners.clear();
        tasksExecutor.cancel();
        pendingQueue.cancel();
        tasksTimer.cancel();
        if(logger.isDebugEnabled()) logger.debug("Scheduler - Stopped!");
    }

    public boolean isStopping() {
        return parentService.isStopping();
    }

    /**
     * Types without a limit are refused, because no pending queue or assigner exists for them.
     */
    public void schedule(Type type, Target target, Runnable logicToRun, long delay, long interval) throws FrameworkException {
        if(!limits.containsKey(type)) throw new FrameworkException("Scheduler does not support tasks of type " + type);
        SchedulerTask<Type, Target, Service> task = new SchedulerTask<>(type, target, this, logicToRun);
        tasksTimer.schedule(task, delay, interval);
    }

    public synchronized boolean unSchedule(Target target) {
        boolean foundInPending = pendingQueue.removeAllForTarget(target);
        boolean foundInTimer = tasksTimer.unSchedule(target, tasksExecutor);
        // The non-short-circuit '|' makes sure both the pending entries and the timer entry get
        // removed.
        return foundInPending | foundInTimer;
    }

    /**
     * Does nothing if the same type and target is already running. Throws if the task was never
     * scheduled in the timer.
     */
    public synchronized void runNow(Type type, Target target) throws FrameworkException {
        if(!tasksExecutor.currentlyRunningTask(type,target)) {
            SchedulerTask<Type, Target, Service> theTask = tasksTimer.find(target, type);
            if (theTask == null)
                throw new FrameworkException("Could not find task [" + type + "," + target + "]");
            tasksExecutor.executeNow(theTask);
        }
    }

    @Override
    public String[] getSchedulerTasksInTimer() {
        return tasksTimer.describeStatus();
    }

    @Override
    public String[] getSchedulerTasksInPendingQueue() {
        return pendingQueue.describeStatus();
    }

    @Override
    public String[] getSchedulerTasksInExecution() {
        return tasksExecutor.describeStatus();
    }

    /**
     * This is not part of SchedulerMBean, so it is reachable only through the Scheduler itself.
     */
    public java.util.Map<Type, SchedulerTasksExecutor.TaskQueueStats> getSchedulerTaskQueueStats() {
        return tasksExecutor.getAllTaskQueueStats();
    }

    @Override
	public int getNumOfSchedulerTasksInTimer() {
        return tasksTimer.size();
    }

    @Override
	public int getNumOfSchedulerTasksInPendingQueue() {
        return pendingQueue.size();
    }

    @Override
	public int getNumOfSchedulerTasksInExecution() {
        return tasksExecutor.size();
    }

	@Override
	public String[] getRejectHistory() {
		return pendingQueue.getRejectHistory();
	}

    SchedulerTasksExecutor<Type, Target, Service> getTasksExecutor() {
        return tasksExecutor;
    }

    SchedulerPendingQueue<Type, Target, Service> getPendingQueue() {
        return pendingQueue;
    }

    /**
     * Each type gets one assigner. It blocks on that type's pending queue and hands each task to
     * the executor.
     */
    private static class TaskAssigner<Type, Target, Service extends FrameworkService> extends FrameworkThread<Service> {
        private final Type type;
        private final Scheduler<Type, Target, Service> scheduler;

        public TaskAssigner(Type type, Scheduler<Type, Target, Service> scheduler, Service frameworkService) {
            super("TaskAssigner-" + type.toString(), frameworkService);
            this.type = type;
            this.scheduler = scheduler;
        }

        @Override
        public boolean doRun() {
            try {
                while(!isStopping()) {
                    SchedulerTask<Type, Target, Service> task = scheduler.pendingQueue.take(type);
                    scheduler.tasksExecutor.execute(task);
                }
            } catch (InterruptedException e) {/*interruption ends the loop*/}
            // Returns true only when the loop ended because the service is stopping. An interrupt
            // while still running returns false.
            return isStopping();
        }
    }

    /**
     * The finally block clears the task from the executor even if its logic throws. Without it the
     * pair would stay "running", and SchedulerTask.run() would drop every later tick for it.
     */
    static class LogicWrapper<Type, Target, Service extends FrameworkService> implements Runnable {
        private final Scheduler<Type, Target, Service> scheduler;
        private final SchedulerTask<Type, Target, Service> task;

        public LogicWrapper(Scheduler<Type, Target, Service> scheduler, SchedulerTask<Type, Target, Service> task) {
            this.scheduler = scheduler;
            this.task = task;
        }

        @Override
        public void run() {

            try {
                if (logger.isDebugEnabled()) logger.debug("Scheduler - Executing : " + task.toString());
                task.runLogic();
            } finally {
                scheduler.tasksExecutor.clearFinishedTask(task);
            }
        }
    }
}
