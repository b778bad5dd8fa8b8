package com.seldania.sanscreen.acquisition.framework.mgmt.scheduler;

import com.seldania.sanscreen.acquisition.framework.mgmt.FrameworkService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This class is the central execution point the tasks within the scheduler. It provides
 * enforcement with regard to execution & execution limits of tasks based
 * on their types.
 *
 */
public class SchedulerTasksExecutor<Type, Target, Service extends FrameworkService>
{
    private static final Logger logger = Logger.getLogger(SchedulerTasksExecutor.class);
    private final Scheduler<Type, Target, Service> scheduler;
    private final Map<Type, Limit> limits;
    /**
     * Guarded by synchronizing on the map itself. It holds one queue per task type, created when
     * the first task of that type is executed.
     */
    private final Map<Type, TaskQueue> taskQueues;        
    private final ExecutorService threadPool;
    
    SchedulerTasksExecutor(Scheduler<Type, Target, Service> scheduler, Map<Type, Limit> limits, ExecutorService threadPool)
    {
        this.scheduler = scheduler;
        this.limits = limits;
        this.threadPool = threadPool;
        
        taskQueues = new HashMap<>(10);
    }

    void cancel()
    {
        // Queues are detached under the lock and cleared outside it, so the map lock is not held
        // during queue work. Clearing frees capacity, so callers blocked in put can return.
        List<TaskQueue> copyOfQueues = new LinkedList<>();
        //first, clear the TaskQueues from each task type. 
        synchronized(taskQueues) {
            for (Iterator<Map.Entry<Type,TaskQueue>> it = taskQueues.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Type, TaskQueue> entry = it.next();
                copyOfQueues.add(entry.getValue());
                it.remove();
            }
        }
        
        //for each queue clear all the queued tasks. 
        for (TaskQueue taskQueue : copyOfQueues) {
            taskQueue.clear();                    
        }
    }

    /**
     * Check if there's currently a running task for the specified target and type,
     * either running , or waiting for execution. 
     * 
     * @return true in case of such a running or waiting for execution task instance.
     */
    boolean currentlyRunningTask(Type type, Target target)
    {
        TaskQueue queue = null;
        synchronized(taskQueues) {
             queue = taskQueues.get(type);
        }
        if(queue == null) {
            return false;
        }
        
        // A task stays in its queue from put until clearFinishedTask, so this matches both waiting
        // and running tasks. Objects.equals also matches a null target.
        return queue.stream().anyMatch(sample->Objects.equals(sample.getTarget(), target));                        
    }
    
    /**
     * Obtain the taskqueue, and insert the new task to it.
     */
    void execute(SchedulerTask<Type, Target, Service> task) throws InterruptedException 
    {
        TaskQueue queue = null;
        synchronized(taskQueues) {
             queue = taskQueues.get(task.getType());
             
             // The queue is created inside the lock so that two first tasks of the same type share
             // one queue. Its capacity comes from limits, or from Limit.createDefault when the
             // type has no entry.
             if(queue == null) {                
                 Limit limit = limits.get(task.getType());
                
                 if(limit == null) {                        
                     limit = Limit.createDefault();
                 }
             
                 queue = new TaskQueue(limit, false);
                 taskQueues.put(task.getType(), queue);
             }
        }
        
        if(logger.isDebugEnabled()) {
            logger.debug ("Scheduler - Queuing for execution : " + task.toString());
        }
        long start = System.currentTimeMillis();
        // This runs outside the map lock, so a full queue blocks only this caller and not other
        // types. It blocks until clearFinishedTask frees a slot.
        queue.put(task);
        long end = System.currentTimeMillis();
        
        // This is whole seconds by integer division: 2500 ms becomes 2.
        task.setTaskScheduleBlockingTime ((end - start)/1000);        
        // The task keeps its queue slot while it runs, so the queue capacity is the most tasks of
        // this type running at once.
        executeNow(task);
    }

    
    /**
     * Execute immediately the specified task in the thread pool.
     * Note. There's no limitation respected for the task to execute, by the
     * regular rules of the executor. 
     */
    Future<?> executeNow(SchedulerTask<Type, Target, Service> task) 
    {
        // This takes no queue slot, so the type's limit does not apply.
        return threadPool.submit(new Scheduler.LogicWrapper(this.scheduler, task));
    }
    
    
    /**
     * Clearing the execution of a finished executed tasks, so the next execution will
     * be in line, by removing from the taskqueue.
     */
    boolean clearFinishedTask(SchedulerTask<Type, Target, Service> task)
    {
        boolean result = false;
        synchronized(taskQueues) {
            if(!taskQueues.containsKey(task.getType())) {                
                // There is no queue for this type, for example after cancel.
                return false;
            }
            // ArrayBlockingQueue.remove matches by equals and removes only the first match.
            result = taskQueues.get(task.getType()).remove(task);
        }
        return result;
    }

    /**
     * Get current status, separated to each task type, as a task queue instance.
     */
    public String[] describeStatus() 
    {
        List<String> tasksDescs = new LinkedList<>();
        List<TaskQueue> copyOfQueues;

        synchronized(taskQueues) {
            // The copy lets each queue be described without holding the map lock.
            copyOfQueues = new LinkedList<>(this.taskQueues.values());
        }
        for (TaskQueue queue: copyOfQueues) {
           queue.describeTaskStatus(tasksDescs);
        }
        String [] status = new String [tasksDescs.size()];
        return  tasksDescs.toArray(status);
    }
    
    Map<Type, TaskQueueStats> getAllTaskQueueStats()
    {
        Map<Type, TaskQueueStats> allTaskQueuesStats = new HashMap<>();
        
        synchronized(taskQueues) {
            for (Type key : taskQueues.keySet()) {
                TaskQueue taskQueue = taskQueues.get(key);
                // The queue size is counted as running tasks, and callers still inside put are
                // counted as waiting.
                allTaskQueuesStats.put(key, 
                        new TaskQueueStats(taskQueue.size(), taskQueue.maximumTasks, taskQueue.waitingTaskNumber.get()));                    
            }
        }

        return allTaskQueuesStats;
    }
    
    
    public int size() 
    {
        int size = 0;
        synchronized(taskQueues) {
            for (TaskQueue queue: this.taskQueues.values()) {
                size += queue.size();
            }
        }
        return size;
    }

    
    public static class TaskQueueStats
    {
        private int runningTasks;
        private int maximumTasks;
        private int waitingTasks;
        
        public TaskQueueStats(int runningTasks, int maximumTasks, int waitingTasks) 
        {
            this.runningTasks = runningTasks;
            this.maximumTasks = maximumTasks;
            this.waitingTasks = waitingTasks;
        }

        public void setRunningTasks(int runningTasks)
        {
            this.runningTasks = runningTasks;
        }

        public void setMaximumTasks(int maximumTasks)
        {
            this.maximumTasks = maximumTasks;
        }

        public void setWaitingTasks(int waitingTasks)
        {
            this.waitingTasks = waitingTasks;
        }

        public int getRunningTasks()
        {
            return runningTasks;
        }

        public int getWaitingTasks()
        {
            return waitingTasks;
        }

        public int getMaximumTasks()
        {
            return maximumTasks;
        }
        
        @Override
        public String toString()
        {
            return "runningTasks=" + runningTasks + ",maximumTasks="+maximumTasks+",waitingTasks="+waitingTasks; 
        }
    }
    
    
    /**
     * For each task type, a queue with its current execution status will be maintained.
     *
     */
    private class TaskQueue extends ArrayBlockingQueue<SchedulerTask<Type, Target, Service>>
    {
        /**
         * This counts callers currently inside put, including ones whose insert succeeds at once.
         */
        private final AtomicInteger waitingTaskNumber = new AtomicInteger(0);
        private final int maximumTasks;

        public TaskQueue(Limit limit, boolean fair)
        {
            // ArrayBlockingQueue rejects a capacity below 1 with IllegalArgumentException, so
            // getMaxTasks must be at least 1. Non-fair mode does not wake blocked callers in
            // arrival order.
            super(limit.getMaxTasks(), fair);
            this.maximumTasks = limit.getMaxTasks();                   
        }
        
        void describeTaskStatus(List<String> tasksDescs) 
        {
            for(SchedulerTask<Type, Target, Service> task : this) {
                tasksDescs.add (task.toString());
            }            
        }

        /**
         * Change the fill behavior to count also the number of the tasks waiting to be queued.
         * This will also allow the user to monitor those numbers even when the maximum asynchronous 
         * tasks are already in the queue, so the tasks will wait to be queues until some of those
         * running tasks will finish the execution.
         */
        @Override
        public void put(@NotNull SchedulerTask<Type, Target, Service> task) throws InterruptedException
        {            
            try {
                // The finally block decrements even when put is interrupted, so the count does not
                // drift.
                waitingTaskNumber.getAndIncrement();
                super.put(task);
            } finally {                
                waitingTaskNumber.getAndDecrement();
            }
        }                       
    }
}
