/*
 * Reports the JVM's threads as plain text through the platform ThreadMXBean, either returned as a
 * string to a JMX caller or written to a timestamped file in the log directory. showThreads and
 * dumpThreads both go through buildThreads, which prints summary counts and then every thread
 * sorted by name. showDeadlockedThreads prints only the threads the bean reports as deadlocked.
 * Each thread is rendered by printThread, which calls printMonitorInfo and printLockInfo and then
 * interleaves held monitors with the stack frames. The setters and getters toggle and read the
 * JVM-wide contention and CPU-time flags, which decide whether blocked time and CPU time are
 * printed.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ThreadDump implements ThreadDumpMBean {

	private static final Logger logger = Logger.getLogger(ThreadDump.class);
	private static final String SERVICE_NAME = "ThreadDump";
	private static final String INDENT = "    ";

	@Override
	public void setThreadContentionMonitoringEnabled(boolean enable) {
		// The flag is JVM-wide, so it affects every user of the bean; the bean throws
		// UnsupportedOperationException if the JVM lacks contention monitoring.
		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
		threadBean.setThreadContentionMonitoringEnabled(enable);
	}

	@Override
	public boolean isThreadContentionMonitoringEnabled() {
		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
		return threadBean.isThreadContentionMonitoringEnabled();
	}

	@Override
	public boolean isThreadThreadCpuTimeEnabled() {
		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
		return threadBean.isThreadCpuTimeEnabled();
	}

	@Override
	public void setThreadThreadCpuTimeEnabled(boolean enable) {
		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
		threadBean.setThreadCpuTimeEnabled(enable);
	}

	@Override
	public String showDeadlockedThreads() {
		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
		// findDeadlockedThreads throws when ownable-synchronizer usage is unsupported, so nothing
		// is attempted in that case.
		if (!threadBean.isSynchronizerUsageSupported()) {
			return "Not Supported";
		}

		// Without contention monitoring, ThreadInfo reports blocked time as -1, so the time is
		// shown only when it is both supported and enabled.
		boolean showBlockTime = threadBean
				.isThreadContentionMonitoringSupported()
				&& threadBean.isThreadContentionMonitoringEnabled();
		// getThreadCpuTime returns -1 when CPU-time measurement is off, hence the same
		// supported-and-enabled test.
		boolean showCpuTime = threadBean.isThreadCpuTimeSupported()
				&& threadBean.isThreadCpuTimeEnabled();

		// findDeadlockedThreads returns null rather than an empty array when nothing is
		// deadlocked; both cases fall through to the fixed message.
		long[] threadIds = threadBean.findDeadlockedThreads();
		if ((threadIds != null) && (threadIds.length != 0)) {
			StringWriter sr = new StringWriter(10000);
			PrintWriter out = new PrintWriter(sr);
			// Locked monitors and synchronizers are requested so printThread can show what each
			// deadlocked thread holds.
			ThreadInfo[] threadList = threadBean.getThreadInfo(threadIds,
					true, true);
			for (ThreadInfo ti : threadList) {
				printThread(threadBean, out, ti, showCpuTime, showBlockTime);
			}
			out.flush();
			return sr.getBuffer().toString();
		}

		return "No deadlocks reported";
	}

	@Override
	public String showThreads() {
		// 10000 is only the initial buffer capacity; the writer grows as needed.
		StringWriter sr = new StringWriter(10000);
		PrintWriter out = new PrintWriter(sr);
		buildThreads(out);
		out.flush();

		return sr.getBuffer().toString();
	}

	/**
	 * Generates the thread data
	 *
	 * @param out
	 */
	private void buildThreads(PrintWriter out) {
		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

		boolean showBlockTime = threadBean
				.isThreadContentionMonitoringSupported()
				&& threadBean.isThreadContentionMonitoringEnabled();
		boolean showCpuTime = threadBean.isThreadCpuTimeSupported()
				&& threadBean.isThreadCpuTimeEnabled();

		int daemonThreadCount = threadBean.getDaemonThreadCount();
		int peakThreadCount = threadBean.getPeakThreadCount();
		long totalStartedThreadCount = threadBean.getTotalStartedThreadCount();
		ThreadInfo[] unsortedThreadList;
		// dumpAllThreads with both flags throws if either kind of lock usage is unsupported. The
		// fallback fetches full stacks (Integer.MAX_VALUE depth) without lock details, so
		// printThread then sees empty monitor and synchronizer arrays.
		if (threadBean.isObjectMonitorUsageSupported()
				&& threadBean.isSynchronizerUsageSupported()) {
			unsortedThreadList = threadBean.dumpAllThreads(true, true);
		} else {
			unsortedThreadList = threadBean.getThreadInfo(
					threadBean.getAllThreadIds(), Integer.MAX_VALUE);
		}

		Date now = new Date();
		out.println("Generated:" + now);
		out.println();

		// build thread state counts
		int newThreadCount = 0;
		int waitingThreadCount = 0;
		int timedWaitingThreadCount = 0;
		int blockedThreadCount = 0;
		int runnableThreadCount = 0;
		int terminatedThreadCount = 0;
		// Every Thread.State value has a case, so the six counts add up to the total printed
		// below.
		for (ThreadInfo ti : unsortedThreadList) {
			switch (ti.getThreadState()) {
			case NEW:
				newThreadCount++;
				break;
			case BLOCKED:
				blockedThreadCount++;
				break;
			case RUNNABLE:
				runnableThreadCount++;
				break;
			case TERMINATED:
				terminatedThreadCount++;
				break;
			case TIMED_WAITING:
				timedWaitingThreadCount++;
				break;
			case WAITING:
				waitingThreadCount++;
				break;
			}
		}
		out.println("Current Threads:   " + unsortedThreadList.length);
		out.println("  - NEW:           " + newThreadCount);
		out.println("  - WAITING:       " + waitingThreadCount);
		out.println("  - TIMED_WAITING: " + timedWaitingThreadCount);
		out.println("  - BLOCKED:       " + blockedThreadCount);
		out.println("  - RUNNABLE:      " + runnableThreadCount);
		out.println("  - TERMINATED:    " + terminatedThreadCount);
		out.println();

		out.println("Current Daemon Threads: " + daemonThreadCount);
		out.println("Peak Threads: " + peakThreadCount);
		out.println("Total Started Threads: " + totalStartedThreadCount);
		out.println();

		// Arrays.asList is backed by the array, so sorting reorders unsortedThreadList in place.
		// The counts were taken before this and do not depend on order.
		List<ThreadInfo> threadList = Arrays.asList(unsortedThreadList);
		Collections.sort(threadList, new Comparator<ThreadInfo>() {
			@Override
			public int compare(ThreadInfo o1, ThreadInfo o2) {
				return o1.getThreadName().compareTo(o2.getThreadName());
			}
		});

		for (ThreadInfo ti : threadList) {
			printThread(threadBean, out, ti, showCpuTime, showBlockTime);
		}
	}

	private void printThread(ThreadMXBean threadBean, PrintWriter out,
			ThreadInfo ti, boolean showCpuTime, boolean showBlockTime) {
		out.println("Thread: " + ti.getThreadName() + " (id = "
				+ ti.getThreadId() + ")");

		StringBuilder state = new StringBuilder();
		state.append(ti.getThreadState());
		if (ti.isSuspended()) {
			state.append(" (suspended)");
		}
		if (ti.isInNative()) {
			state.append(" (running in native)");
		}
		// getLockName is non-null only while the thread is blocked or waiting on an object. This
		// gives a line such as "BLOCKED on lock=... owned by worker-2 (Id = 17)".
		if (ti.getLockName() != null) {
			state.append(" on lock=" + ti.getLockName());
			if (ti.getLockOwnerName() != null) {
				state.append(" owned by " + ti.getLockOwnerName() + " (Id = "
						+ ti.getLockOwnerId() + ")");
			}
		}
		out.println(state.toString());

		// Build the statistics
		StringBuilder stats = new StringBuilder();
		if (showCpuTime) {
			// The value is in nanoseconds, and it is -1 if the thread died after the snapshot was
			// taken.
			long cpuTime = threadBean.getThreadCpuTime(ti.getThreadId());
			stats.append("Cpu Time: " + cpuTime + "; ");
		}
		if (showBlockTime) {
			stats.append("Blocked " + ti.getBlockedCount()
					+ " times; total wait is " + ti.getBlockedTime());
		} else {
			stats.append("Blocked " + ti.getBlockedCount() + " times");
		}
		out.println(stats);

		printMonitorInfo(out, ti.getLockedMonitors());
		printLockInfo(out, ti.getLockedSynchronizers());

		StackTraceElement[] stacktrace = ti.getStackTrace();
		MonitorInfo[] monitors = ti.getLockedMonitors();

		// Each monitor records the frame index where it was locked, so it is printed right after
		// that frame. A depth of -1 matches no index and appears only in the monitor list above.
		for (int i = 0; i < stacktrace.length; i++) {
			StackTraceElement ste = stacktrace[i];
			out.println(INDENT + "at " + ste.toString());
			for (MonitorInfo mi : monitors) {
				if (mi.getLockedStackDepth() == i) {
					out.println(INDENT + "  - locked " + mi);
				}
			}
		}
		out.println();
	}

	private void printMonitorInfo(PrintWriter out, MonitorInfo[] monitors) {
		if (monitors.length > 0) {
			out.println(monitors.length + " locked monitors:");
			for (MonitorInfo mi : monitors) {
				out.println(INDENT + "  - " + mi + " locked at "
						+ "[" + mi.getLockedStackDepth() + "] "
						+ mi.getLockedStackFrame());
			}
		} else {
			out.println("No locked monitors");
		}
	}

	private void printLockInfo(PrintWriter out, LockInfo[] locks) {
		if (locks.length > 0) {
			out.println(locks.length + " locked synchronizers: ");
			for (LockInfo li : locks) {
				out.println(INDENT + "  - " + li);
			}
		} else {
			out.println("No locked synchronizers");
		}
	}

	private void dumpThreads(File outDir) {
		// Milliseconds in the name keep two dumps taken within the same second from overwriting
		// each other.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
		File outFile = new File(outDir, "ThreadDump_"
				+ sdf.format(new Date()) + ".txt");

		PrintWriter out = null;
		try {
			// Any failure, such as an unwritable directory, is logged and the dump is skipped. The
			// finally block still closes the writer if it was opened.
			out = new PrintWriter(outFile, "UTF-8");
			buildThreads(out);
			out.flush();
		} catch (Exception e) {
			logger.error("Unable to create thread dump", e);
			return;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public void generateThreadDumpToFile() {
		// The file goes to whatever directory the logs manager reports at the time of the call.
		File outDir = ServiceManager.getInstance().getLogsManager()
				.getLogDirectory();
		dumpThreads(outDir);
	}

	public void registerMBean() {
		MBeanUtil.registerMBean(this, SERVICE_NAME,
				MBeanUtil.formatObjectName("Acquisition Framework", SERVICE_NAME));
	}

	public void unregisterMBean() {
		try {
			// Uses the same name and object-name pair as registerMBean so the lookup matches;
			// failures are logged and not passed on to the caller.
			MBeanUtil.unregisterMBean("ThreadDump", MBeanUtil
					.formatObjectName("Acquisition Framework", "ThreadDump"));
		} catch (Exception e) {
			logger.error("Failed to unregister MBean for ThreadDump ", e);
		}
	}

	public static void main(String[] args) {
		ThreadDump td = new ThreadDump();
		File outDir = new File("c:\\");
		td.dumpThreads(outDir);
	}

}
