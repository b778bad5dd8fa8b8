package com.seldania.sanscreen.acquisition.framework.mgmt;

/**
 * The Asynchronous Task Manager MBean.
 * This MBean is used for displaying information about
 * the executed modules.
 */
public interface AsynchronousTaskManagerMBean extends FrameworkServiceMBean {

	/**
	 * Returns the modules currently scheduled.
	 *
	 * @return an array of strings holding the current time and the module name.
	 */
	String[] getScheduledTasks();

	/**
	 * Get the history of executed Tasks.
	 *
	 * @return an array of strings.
	 */
	String[] getExecutionHistory();

	/**
	 * Return true if the Asynchronous Task Manager is configured to keep
	 * a trace of the executed modules.
	 *
	 * @return true if the Asynchronous Task Manager is configured to keep
	 * a trace of the executed modules.
	 */
	boolean isTraceEnabled();

	/**
	 * Enable or disable the trace of the modules actually executed.
	 *
	 * @param enable true to enable the trace, false to disable it.
	 */
	void setTraceEnabled(boolean enable);
}
