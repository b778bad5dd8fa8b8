/*
 * JMX interface that ThreadDump implements, exposing thread listings, deadlock reports, file dumps
 * and the JVM-wide contention and CPU-time flags.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

public interface ThreadDumpMBean {

	public boolean isThreadContentionMonitoringEnabled();

	public void setThreadContentionMonitoringEnabled(boolean enable);

	public boolean isThreadThreadCpuTimeEnabled();

	public void setThreadThreadCpuTimeEnabled(boolean enable);

	public String showDeadlockedThreads();

	public String showThreads();

	public void generateThreadDumpToFile();
}
