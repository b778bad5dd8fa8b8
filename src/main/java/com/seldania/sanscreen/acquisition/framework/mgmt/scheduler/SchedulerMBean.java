/*
 * Monitoring view of the scheduler: listings and counts of tasks in the timer, pending queue and
 * execution, plus per-target reject counts.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.scheduler;

public interface SchedulerMBean {
    String[] getSchedulerTasksInTimer();
    String[] getSchedulerTasksInPendingQueue();
    String[] getSchedulerTasksInExecution();
	int getNumOfSchedulerTasksInTimer();
	int getNumOfSchedulerTasksInPendingQueue();
	int getNumOfSchedulerTasksInExecution();
	String[] getRejectHistory();
}
