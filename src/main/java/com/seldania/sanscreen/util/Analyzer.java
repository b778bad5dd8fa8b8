/*
 * Times stretches of work in wall-clock milliseconds: the constructor sets a mark, then each
 * diff2Log or diff2Screen call reports the time since the previous mark and moves the mark to now,
 * so successive calls give per-step durations.
 */
package com.seldania.sanscreen.util;

import org.apache.log4j.Logger;

public class Analyzer {
	Logger logger;
	long markTime = 0;
	static final long MB = 1024 * 1024;

	public Analyzer(Logger logger) {
		this.logger = logger;
		start();
	}

	public void start() {
		if (logger != null && !logger.isInfoEnabled())
			return;
		markTime = System.currentTimeMillis();
	}

	private String getDiff(String stampName) {
		long diff = getDurationDiff();
		return stampName + " (duration: " + diff + "ms)";
	}

	private long getDurationDiff() {
		long now = System.currentTimeMillis();
		long val = now - markTime;
		// Moving the mark here makes each report cover only the interval since the last report,
		// not the time since start.
		markTime = now;
		return val;
	}

	public void diff2Log(String stampName) {
		if (logger == null) {
			System.out.println("Logger is null");
			return;
		}

		if (!logger.isInfoEnabled())
			return;

		logger.info(getDiff(stampName));
	}

	public String diff2Screen(String stampName) {
		String res = getDiff(stampName);
		System.out.println(res);
		return res;
	}

	public String diff2Screen(StringBuilder stampName) {
		return diff2Screen(stampName.toString());
	}

	public static void main(String[] args) {
		Analyzer analyzer = new Analyzer(null);
		analyzer.diff2Screen("a");
		analyzer.diff2Screen("b");
		analyzer.diff2Screen("c");
	}
}
