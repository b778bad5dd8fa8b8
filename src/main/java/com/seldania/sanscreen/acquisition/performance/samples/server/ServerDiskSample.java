/*
 * Holds one server disk's throughput, IOPS and utilization readings, each stored and read through
 * the inherited getValue and setValue under a DoubleMeasurement key. adjust fills in each total
 * that is still undefined from its read and write parts, capping derived utilization at 100.
 * checkIntegrity adds an error message to the caller's list for negative, illegal or bad
 * utilization values. It only logs warnings for throughput or IOPS above the fixed limits.
 */
package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;

import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Logger;

/**
 * Performance samples for a server's disk element.
 *
 */
public class ServerDiskSample extends ServerSample {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The element type associated with ServerDiskSampleSet instances.
	 */
	public static final ElementType ELEMENT_TYPE = ElementType.DISK;
	
	private static final Logger logger = Logger.getLogger(ServerDiskSample.class);

	/**
	 * Ceiling used only by checkIntegrity, and the warning text reads it as MB/s; going over it
	 * logs a warning and adds nothing to errors.
	 */
	public static final int MAX_THROUGHPUT = 1000000;

	/**
	 * IOPS ceiling, handled like MAX_THROUGHPUT: going over it only logs a warning.
	 */
	public static final int MAX_IOPS = 1000000;

	/**
	 * Measurements come in read, write and total triples; adjust derives each total from its read
	 * and write pair.
	 */
	public static final DoubleMeasurement READ_THROUGHPUT = new DoubleMeasurement("throughput.read");

	public static final DoubleMeasurement WRITE_THROUGHPUT = new DoubleMeasurement("throughput.write");

	public static final DoubleMeasurement TOTAL_THROUGHPUT = new DoubleMeasurement("throughput.total");

	public static final DoubleMeasurement READ_IOPS = new DoubleMeasurement("iops.read");
	
	public static final DoubleMeasurement WRITE_IOPS = new DoubleMeasurement("iops.write");

	public static final DoubleMeasurement TOTAL_IOPS = new DoubleMeasurement("iops.total");

	public static final DoubleMeasurement READ_UTILIZATION = new DoubleMeasurement("utilization.read");

	public static final DoubleMeasurement WRITE_UTILIZATION = new DoubleMeasurement("utilization.write");

	public static final DoubleMeasurement TOTAL_UTILIZATION = new DoubleMeasurement("utilization.total");

	public ServerDiskSample(String key) {
		super(key);
	}

	@Override
	public void adjust() {
		// Totals that were already defined are left as they are; only missing ones are derived.
		if (isUndefined(TOTAL_IOPS)) {
			setTotalIops(sum(READ_IOPS, WRITE_IOPS));
		}

		if (isUndefined(TOTAL_THROUGHPUT)) {
			setTotalThroughput(sum(READ_THROUGHPUT, WRITE_THROUGHPUT));
		}

		if (isUndefined(TOTAL_UTILIZATION)) {
			// Read and write utilization may add past 100, e.g. 70 + 50 = 120, which is then
			// capped to 100. ObjectUtils.compare puts null below any value by default, so a null
			// sum skips the cap and is stored as is.
			Double totalUtilization = sum(READ_UTILIZATION, WRITE_UTILIZATION);
			if (ObjectUtils.compare(totalUtilization, 100d) > 0) {
				totalUtilization = 100d;
			}
			setTotalUtilization(totalUtilization);
		}
	}

	@Override
	public void checkIntegrity(List<String> errors) {
		// Problems are added to the caller's list rather than thrown, so every check below still
		// runs.
		if (hasAnyNegative() || hasAnyIllegal()) {
			errors.add("Disks sample has illegal value(s).");
		}
		// Only the three utilization measurements get this check, and unlike the limits below it
		// reports an error.
		if (hasAnyInvalidPercentRatio(READ_UTILIZATION, WRITE_UTILIZATION, TOTAL_UTILIZATION)) {
			errors.add("Disks have invalid read/write/total utilization values.");
		}
		// Values above the limits are logged, not added to errors.
		if (hasAnyGreaterThan(MAX_THROUGHPUT, READ_THROUGHPUT, WRITE_THROUGHPUT, TOTAL_THROUGHPUT)) {
			logger.warn("Disks have suspicious read/write/total throughput values  > " + MAX_THROUGHPUT + " MB/s");
		}
		if (hasAnyGreaterThan(MAX_IOPS, READ_IOPS, WRITE_IOPS, TOTAL_IOPS)) {
			logger.warn("Disks have suspicious read/write/total IOPS values  > " + MAX_IOPS + " IOPS");
		}
	}

	/**
	 * @return {@link #READ_THROUGHPUT}
	 */
	public Double getReadThroughput() {
		return getValue(READ_THROUGHPUT);
	}

	/**
	 * @param readThroughput
	 * 		{@link #READ_THROUGHPUT}
	 */
	public void setReadThroughput(Double readThroughput) {
		setValue(READ_THROUGHPUT, readThroughput);
	}

	/**
	 * @return {@link #WRITE_THROUGHPUT}
	 */
	public Double getWriteThroughput() {
		return getValue(WRITE_THROUGHPUT);
	}

	/**
	 * @param writeThroughput
	 * 		{@link #WRITE_THROUGHPUT}
	 */
	public void setWriteThroughput(Double writeThroughput) {
		setValue(WRITE_THROUGHPUT, writeThroughput);
	}

	/**
	 * @return {@link #READ_IOPS}
	 */
	public Double getReadIops() {
		return getValue(READ_IOPS);
	}

	/**
	 * @param readIops
	 * 		{@link #READ_IOPS}
	 */
	public void setReadIops(Double readIops) {
		setValue(READ_IOPS, readIops);
	}

	/**
	 * @return {@link #WRITE_IOPS}
	 */
	public Double getWriteIops() {
		return getValue(WRITE_IOPS);
	}

	/**
	 * @param writeIops
	 * 		{@link #WRITE_IOPS}
	 */
	public void setWriteIops(Double writeIops) {
		setValue(WRITE_IOPS, writeIops);
	}

	/**
	 * @return {@link #READ_UTILIZATION}
	 */
	public Double getReadUtilization() {
		return getValue(READ_UTILIZATION);
	}

	/**
	 * @param readUtilization
	 * 		{@link #READ_UTILIZATION}
	 */
	public void setReadUtilization(Double readUtilization) {
		setValue(READ_UTILIZATION, readUtilization);
	}

	/**
	 * @return {@link #WRITE_UTILIZATION}
	 */
	public Double getWriteUtilization() {
		return getValue(WRITE_UTILIZATION);
	}

	/**
	 * @param writeUtilization
	 * 		{@link #WRITE_UTILIZATION}
	 */
	public void setWriteUtilization(Double writeUtilization) {
		setValue(WRITE_UTILIZATION, writeUtilization);
	}

	/**
	 * @return {@link #TOTAL_IOPS}
	 */
	public Double getTotalIops() {
		return getValue(TOTAL_IOPS);
	}

	/**
	 * @param totalIops
	 * 		{@link #TOTAL_IOPS}
	 */
	public void setTotalIops(Double totalIops) {
		setValue(TOTAL_IOPS, totalIops);
	}

	/**
	 * @return {@link #TOTAL_THROUGHPUT}
	 */
	public Double getTotalThroughput() {
		return getValue(TOTAL_THROUGHPUT);
	}

	/**
	 * @param totalThroughput
	 * 		{@link #TOTAL_THROUGHPUT}
	 */
	public void setTotalThroughput(Double totalThroughput) {
		setValue(TOTAL_THROUGHPUT, totalThroughput);
	}

	/**
	 * @return {@link #TOTAL_UTILIZATION}
	 */
	public Double getTotalUtilization() {
		return getValue(TOTAL_UTILIZATION);
	}

	/**
	 * @param totalUtilization
	 * 		{@link #TOTAL_UTILIZATION}
	 */
	public void setTotalUtilization(Double totalUtilization) {
		// No cap is applied here, so a value set directly can exceed 100; only the total derived
		// in adjust is capped.
		setValue(TOTAL_UTILIZATION, totalUtilization);
	}
	
}
