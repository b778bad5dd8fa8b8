package com.seldania.sanscreen.acquisition.process;

import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageLibraryMBean;

/**
 * The MBean interface for the AcqProcessManager.
 */
public interface AcqProcessManagerMBean extends PackageLibraryMBean {

	/**Gets the number of processes currently running.
	 *
	 * @return	The number of processes currently running.
	 */
	int getTotalCurrentProcessCount();

	/**Gets the total number of all processes run so far.
	 *
	 * @return The total number of all processes run so far.
	 */
	int getTotalProcessCount();

	/** Gets the total number of threads currently running on behalf
	 * of the process library.
	 */
	int getTotalOpenThreadCount();

	/**Gets the total number of processes that timed out during their
	 * actual runs since the process manager was started.
	 *
	 * @return	The total number of processes that timed out during their
	 * actual runs since the process manager was started.
	 */
	int getTotalTimedOutProcesses();

	/** Gets the total number of processes that were stopped because
	 *  their package was stopped while the processes were still running.
	 */
	int getTotalPackageStoppedProcesses();

	/**Gets the Average run time of all processes since the process manager
	 * was started.  The average run time does not include the time any process
	 * spent waiting to run, just the time actually spent running.
	 *
	 * @return	The Average run time of all processes since the process manager was started.
	 */
	long getAverageProcessRuntime();
}
