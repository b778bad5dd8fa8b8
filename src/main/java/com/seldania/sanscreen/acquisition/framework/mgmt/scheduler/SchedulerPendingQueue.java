/*
 * Keeps one unbounded FIFO blocking queue per task type, built up front from the keys of the
 * limits map. addTask appends a ticked task unless an equal task (same type and target) is already
 * waiting; in that case it refuses the task and raises that target's reject count. take blocks a
 * per-type consumer until its queue has a task. removeAllForTarget cancels and drops a target's
 * waiting tasks and resets its reject count. A type with no queue is logged and refused.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.scheduler;

import com.seldania.sanscreen.acquisition.framework.mgmt.FrameworkService;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

class SchedulerPendingQueue<Type, Target, Service extends FrameworkService> {

    /**
     * Log output goes to the SchedulerTasksExecutor category.
     */
    private static Logger logger = Logger.getLogger(SchedulerTasksExecutor.class);

    private final Map<Type, LinkedBlockingQueue<SchedulerTask<Type, Target, Service>>> pendingQueues;
	/**
	 * Counts, per target, the ticks turned away because an equal task was already pending; only
	 * removeAllForTarget removes an entry.
	 */
	private final Map<Target,Integer> rejectHistory;

    SchedulerPendingQueue(Map<Type, Limit> limits) {
        this.pendingQueues = new HashMap<>(10);
		this.rejectHistory = new HashMap<>(10);
        for (Type type : limits.keySet()) {
            LinkedBlockingQueue<SchedulerTask<Type, Target, Service>> pendingTasks = new LinkedBlockingQueue<>();
            this.pendingQueues.put(type, pendingTasks);
        }
    }

    /**
     * After this, addTask finds no queue for any type and returns false.
     */
    void cancel() {
        this.pendingQueues.clear();
    }

    boolean removeAllForTarget(Target target) {
        boolean found = false;
        for (LinkedBlockingQueue<SchedulerTask<Type, Target, Service>> pendingTasks : pendingQueues.values()) {
            // Walks a snapshot, so the loop goes over a fixed list while removals act on the live
            // queue.
            Queue<SchedulerTask<Type, Target, Service>> pendingTasksCopy = new LinkedBlockingQueue<>(pendingTasks);
            for (SchedulerTask<Type, Target, Service> pendingTask : pendingTasksCopy) {
                if (pendingTask.getTarget().equals(target)) {
                    // The pending entry is the timer task itself (SchedulerTask.run queues this),
                    // so cancelling it also stops its later ticks.
                    pendingTask.cancel();
                    pendingTasks.remove(pendingTask);
                    found = true;
                }
            }
        }
		this.rejectHistory.remove(target);
        return found;
    }

	SchedulerTask<Type, Target, Service> take(Type type) throws InterruptedException {
		LinkedBlockingQueue<SchedulerTask<Type, Target, Service>> pendingTasks = this.pendingQueues.get(type);
		// Checked only when assertions are enabled; otherwise an unknown type, or any type after
		// cancel, fails with a NullPointerException at take.
		assert pendingTasks != null;
		return pendingTasks.take();
	}

    boolean addTask(SchedulerTask<Type, Target, Service> task) {
        LinkedBlockingQueue<SchedulerTask<Type, Target, Service>> pendingTasks = this.pendingQueues.get(task.getType());
        if (pendingTasks == null) {
            logger.error("Scheduler - Task type " + task.getType() + " has no pending queue assigned!");
            return false;
        }
        // contains uses SchedulerTask.equals, so only type and target matter. Example: a second
        // tick for host:A while host:A still waits raises A's count from 0 to 1, and a third
        // raises it to 2.
        if (pendingTasks.contains(task)) {
			Integer r = this.rejectHistory.get(task.getTarget());
			if(r == null) r = 0;
			this.rejectHistory.put(task.getTarget(),r + 1);
            return false;
        }
        if (logger.isDebugEnabled())
            logger.debug("Scheduler - Task goes to pending : " + task.toString());
        pendingTasks.add(task);
        return true;
    }

    public String[] describeStatus() {
        // Entries read "type:target", in queue order within each type; the order of the types
        // follows the HashMap.
        String[] status = new String[size()];
        int i = 0;
        for (LinkedBlockingQueue<SchedulerTask<Type, Target, Service>> pendingTasks : pendingQueues.values()) {
            for (SchedulerTask<Type, Target, Service> task : pendingTasks) {
                status[i] = task.toString();
                i++;
            }
        }
        return status;
    }

	public String[] getRejectHistory() {
		// Each entry reads "target = count", for example "hostA = 2".
		String[] history = new String[this.rejectHistory.size()];
		int i = 0;
		for(Map.Entry<Target,Integer> entry : this.rejectHistory.entrySet()) {
			history[i] = entry.getKey() + " = " + entry.getValue();
			i++;
		}
		return history;
	}

	/**
	 * Sum over all types.
	 */
	public int size() {
        int s = 0;
        for (LinkedBlockingQueue<SchedulerTask<Type, Target, Service>> pendingTasks : pendingQueues.values()) {
            s += pendingTasks.size();
        }
        return s;
    }
}
