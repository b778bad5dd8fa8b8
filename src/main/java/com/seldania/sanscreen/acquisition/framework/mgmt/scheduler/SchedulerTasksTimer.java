package com.seldania.sanscreen.acquisition.framework.mgmt.scheduler;

import com.seldania.sanscreen.acquisition.framework.mgmt.FrameworkService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Scheduled tasks will be held at this timer class, equipped with only intervals
 * and no fixed rate.
 *
 */
class SchedulerTasksTimer<Type, Target, Service extends FrameworkService>
{
    private Timer timer;
    private List<TaskDescription> tasksInTimer = new LinkedList<>();
    
    public SchedulerTasksTimer()
    {        
        // The non-daemon timer thread keeps the JVM alive until cancel is called.
        timer = new Timer(false);//not daemon.
    }

    /**
     * Schedule a new task instance with the relevant parameters. Keep for internal use
     * this parameters as well, so the task(s) can be searched and mostly stopped when
     * removing a target object for example.
     */
    public synchronized void schedule(SchedulerTask<Type, Target, Service> task, long delay, long interval)
    {        
        // Timer rejects a period of zero or less, so an interval of 0 runs every 1 ms. The stored
        // description keeps the unclamped interval. Runs are fixed-delay, not fixed-rate.
        timer.schedule (task, delay, Math.max(1, interval));        
        tasksInTimer.add(new TaskDescription(task, delay, interval));
    }
    
    /**
     * Remove task(s) attached to the specified scheduler target instance. 
     * The timer will stop them directly even if the execution didn't occur yet.
     * @return true if any task was removed
     */
    public synchronized boolean unSchedule(Target target, SchedulerTasksExecutor<Type, Target, Service> tasksExecutor)
    {            
        // Iterating a copy lets matches be removed from tasksInTimer without
        // ConcurrentModificationException.
        List<TaskDescription> tasksInTimerCopy = new ArrayList<>(tasksInTimer);
        boolean foundAny = false;
        
        for (TaskDescription taskDescription : tasksInTimerCopy) {            
            
            SchedulerTask<Type, Target, Service> schedulerTask = taskDescription.task;
            
            // Every scheduled task must have a non-null target, or this throws
            // NullPointerException.
            if (schedulerTask.getTarget().equals(target) == true) {
                tasksInTimer.remove(taskDescription);
                // This frees the executor slot and stops future timer runs. A run already in
                // progress is not interrupted.
                tasksExecutor.clearFinishedTask(schedulerTask);//in order to remove also from the taskexecutor runnable collection.
                schedulerTask.cancel();
                foundAny = true;
            }
        }
        tasksInTimerCopy.clear();

        return foundAny;
    }
    
    /**
     * Find a currently timer based scheduled task for the specified 
     * target & type, or null.
     */
    public synchronized SchedulerTask<Type, Target, Service> find(Target target, Type type)
    {
        // Only the first matching task is returned.
        for (TaskDescription timerTask : tasksInTimer) {
            
            if(timerTask.task.getTarget().equals (target) == true && 
               timerTask.task.getType().equals (type)    == true ) {
                
                return timerTask.task;
            }
        }
        return null;
    }

    /**
     * Stop the timer, and clear the scheduler's cached tasks data structures. 
     */
    public synchronized void cancel()
    {
        // A cancelled Timer cannot be reused, so a later schedule throws IllegalStateException.
        timer.cancel();
        tasksInTimer.clear();
    }
    
    /**
     * Get the number of the tasks currently scheduled in the timer. 
     */
    public synchronized int size()
    {
        return tasksInTimer.size();
    }
    
    /**
     * Describe each task scheduled in the timer with its delay and interval in seconds
     * and its execution history.
     */
    public synchronized String[] describeStatus()
    {        
        String [] status = new String[tasksInTimer.size()];
        int i = 0;
        for (TaskDescription task : tasksInTimer) {            
            status[i] = task.toString();
            i++;
        }
        
        return status;
    }

    class TaskDescription
    {
        public final SchedulerTask<Type, Target, Service> task;
        public final long delay;
        public final long interval;
        
        public TaskDescription(SchedulerTask<Type, Target, Service> task, long delay, long interval)
        {
            this.task = task;
            this.delay = delay;
            this.interval = interval;
        }
        
        @Override
        public String toString()
        {            
            // Delay and interval are kept in milliseconds and shown in whole seconds: 90000 shows
            // as 90.
            return task.toString() + ":" + Long.toString(delay / 1000) + ":" + Long.toString(interval / 1000) + task.formatExecutionHistory();
        }        
    }
}
