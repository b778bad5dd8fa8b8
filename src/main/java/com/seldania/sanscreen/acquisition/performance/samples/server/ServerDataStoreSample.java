package com.seldania.sanscreen.acquisition.performance.samples.server;

import com.seldania.sanscreen.acquisition.performance.PerformanceUtils;
import com.seldania.sanscreen.acquisition.performance.math.Numeric;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.type.DoubleMeasurement;

import java.util.List;

/**
 * Performance samples for a server's datastore element.
 *
 */
public class ServerDataStoreSample extends ServerSample {

	/**
	 * Kept fixed so serialized samples stay compatible; change it only when the serialized fields
	 * change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The element type associated with ServerDataStoreSampleSet instances.
	 */
	public static final ElementType ELEMENT_TYPE = ElementType.DATASTORE;

	/** A double measurement of input/output operations per second for read operations. */
	public static final DoubleMeasurement READ_IOPS = new DoubleMeasurement("iops.read");

	/** A double measurement of input/output operations per second for write operations. */
	public static final DoubleMeasurement WRITE_IOPS =  new DoubleMeasurement("iops.write");

	/** A double measurement of input/output operations per second for total operations. */
	public static final DoubleMeasurement TOTAL_IOPS =  new DoubleMeasurement("iops.total");

	/** A double measurement of input/output throughput in megabytes per second for read operations. */
	public static final DoubleMeasurement READ_THROUGHPUT = new DoubleMeasurement("throughput.read");

	/** A double measurement of input/output throughput in megabytes per second for write operations. */
	public static final DoubleMeasurement WRITE_THROUGHPUT = new DoubleMeasurement("throughput.write");

	/** A double measurement of input/output throughput in megabytes per second for total operations. */
	public static final DoubleMeasurement TOTAL_THROUGHPUT = new DoubleMeasurement("throughput.total");

	/** A double measurement of average latency for read operations. */
	public static final DoubleMeasurement READ_LATENCY = new DoubleMeasurement("latency.read");

	/** A double measurement of average latency for write operations. */
	public static final DoubleMeasurement WRITE_LATENCY = new DoubleMeasurement("latency.write");

	/** A double measurement of average latency for total operations. */
	public static final DoubleMeasurement TOTAL_LATENCY = new DoubleMeasurement("latency.total");

	/** A double measurement of total capacity in gigabytes. */
	public static final DoubleMeasurement TOTAL_CAPACITY_GIB = new DoubleMeasurement("capacity.total");

	/**	A double measurement provisioned capacity in gigabytes. */
	public static final DoubleMeasurement PROVISIONED_CAPACITY_GIB = new DoubleMeasurement("capacity.provisioned");

	/**	A double measurement used capacity in gigabytes. */
	public static final DoubleMeasurement USED_CAPACITY_GIB = new DoubleMeasurement("capacity.used");

	/**	A double measurement of capacity utilization as used/capacity. 0-100 */
	public static final DoubleMeasurement USED_CAPACITY_RATIO = new DoubleMeasurement(
			"capacityRatio.used", "capacityUtilization.usedRatio");

	/**	A double measurement over-commit ratio for capacity: provisioned/capacity. 0-100 */
	public static final DoubleMeasurement OVER_COMMIT_RATIO = new DoubleMeasurement(
			"capacityRatio.overCommit", "capacityUtilization.overCommitRatio");

	/**
	 * Construct a new server datastore sample instance with the given key.
	 *
	 * @param key
	 * 		The key
	 */
	public ServerDataStoreSample(String key) {
		super(key);
	}

	/**
	 * @return {@link #READ_IOPS}
	 */
	public Double getReadIops() {
		return getValue(READ_IOPS);
	}

	/**
	 * @param readIops
	 * 		the value for {@link #READ_IOPS}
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
	 * 		the value for {@link #WRITE_IOPS}
	 */
	public void setWriteIops(Double writeIops) {
		setValue(WRITE_IOPS, writeIops);
	}

	/**
	 * @return {@link #TOTAL_IOPS}
	 */
	public Double getTotalIops() {
		return getValue(TOTAL_IOPS);
	}

	/**
	 * @param totalIops
	 * 		the value for {@link #TOTAL_IOPS}
	 */
	public void setTotalIops(Double totalIops) {
		setValue(TOTAL_IOPS, totalIops);
	}

	/**
	 * @return {@link #READ_THROUGHPUT}
	 */
	public Double getReadThroughput() {
		return getValue(READ_THROUGHPUT);
	}

	/**
	 * @param readThroughput
	 * 		the value for {@link #READ_THROUGHPUT}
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
	 * 		the value for {@link #WRITE_THROUGHPUT}
	 */
	public void setWriteThroughput(Double writeThroughput) {
		setValue(WRITE_THROUGHPUT, writeThroughput);
	}

	/**
	 * @return {@link #TOTAL_THROUGHPUT}
	 */
	public Double getTotalThroughput() {
		return getValue(TOTAL_THROUGHPUT);
	}

	/**
	 * @param totalThroughput
	 * 		the value for {@link #TOTAL_THROUGHPUT}
	 */
	public void setTotalThroughput(Double totalThroughput) {
		setValue(TOTAL_THROUGHPUT, totalThroughput);
	}

	/**
	 * @return {@link #READ_LATENCY}
	 */
	public Double getReadLatency() {
		return getValue(READ_LATENCY);
	}

	/**
	 * @param readLatency
	 * 		the value for {@link #READ_LATENCY}
	 */
	public void setReadLatency(Double readLatency) {
		setValue(READ_LATENCY, readLatency);
	}

	/**
	 * @return {@link #WRITE_LATENCY}
	 */
	public Double getWriteLatency() {
		return getValue(WRITE_LATENCY);
	}

	/**
	 * @param writeLatency
	 * 		the value for {@link #WRITE_LATENCY}
	 */
	public void setWriteLatency(Double writeLatency) {
		setValue(WRITE_LATENCY, writeLatency);
	}

	/**
	 * @return {@link #TOTAL_LATENCY}
	 */
	public Double getTotalLatency() {
		return getValue(TOTAL_LATENCY);
	}

	/**
	 * @param totalLatency
	 * 		the value for {@link #TOTAL_LATENCY}
	 */
	public void setTotalLatency(Double totalLatency) {
		setValue(TOTAL_LATENCY, totalLatency);
	}

	/**
	 * @return {@link #TOTAL_CAPACITY_GIB}
	 */
	public Double getTotalCapacityGib() {
		return getValue(TOTAL_CAPACITY_GIB);
	}

	/**
	 * Set the value for total capacity.
	 * 
	 * @param value the raw value to set
	 */
	public void setTotalCapacityGib(Double value) {
		setValue(TOTAL_CAPACITY_GIB, value);
	}

	/**
	 * @return {@link #PROVISIONED_CAPACITY_GIB}
	 */
	public Double getProvisionedCapacityGib() {
		return getValue(PROVISIONED_CAPACITY_GIB);
	}

	/**
	 * Set the value for provisioned capacity.
	 * 
	 * @param value the raw value to set
	 */
	public void setProvisionedCapacityGib(Double value) {
		setValue(PROVISIONED_CAPACITY_GIB, value);
	}

	/**
	 * @return {@link #USED_CAPACITY_GIB}
	 */
	public Double getUsedCapacityGib() {
		return getValue(USED_CAPACITY_GIB);
	}

	/**
	 * Set the value for used capacity.
	 * 
	 * @param value the raw value to set
	 */
	public void setUsedCapacityGib(Double value) {
		setValue(USED_CAPACITY_GIB, value);
	}

	/**
	 * @return {@link #USED_CAPACITY_RATIO}
	 */
	public Double getUsedCapacityRatio() {
		return getValue(USED_CAPACITY_RATIO);
	}

	/**
	 * Set the value for capacity utilization.
	 * 
	 * @param value the raw value to set
	 */
	public void setUsedCapacityRatio(Double value) {
		setValue(USED_CAPACITY_RATIO, value);
	}

	/**
	 * @return {@link #OVER_COMMIT_RATIO}
	 */
	public Double getOverCommitRatio() {
		return getValue(OVER_COMMIT_RATIO);
	}

	/**
	 * Set the value for provisioned-to-capacity ratio ("over-commit" ratio).
	 * 
	 * @param value the raw value to set
	 */
	public void setOverCommitRatio(Double value) {
		setValue(OVER_COMMIT_RATIO, value);
	}

	/**
	 * Derives totals and ratios from the read/write parts and the capacities. Each step runs only
	 * when its value is undefined, so a value reported by the source is never overwritten.
	 */
	@Override
	public void adjust() {
		if (isUndefined(TOTAL_IOPS)) {
			// Total IOPS is read IOPS plus write IOPS.
			setTotalIops(sum(READ_IOPS, WRITE_IOPS));
		}
		
		if (isUndefined(TOTAL_THROUGHPUT)) {
			setTotalThroughput(sum(READ_THROUGHPUT, WRITE_THROUGHPUT));
		}
		
		if (isUndefined(TOTAL_LATENCY)) {
			// Total latency is the read and write latency weighted by their IOPS, not a plain
			// mean. For example, 2 ms at 300 IOPS and 6 ms at 100 IOPS give (600 + 600) / 400 =
			// 1200 / 400 = 3 ms. It reads read/write IOPS directly, so it does not depend on the
			// total IOPS filled above.
			setTotalLatency(PerformanceUtils.weightedAverage(
					getValues(READ_LATENCY, WRITE_LATENCY),
					getValues(READ_IOPS, WRITE_IOPS)));
		}
		
		// Both capacities are read once here, and total capacity is shared by the used ratio and
		// the over-commit ratio below.
		final Numeric totalCapacityGib = Numeric.valueOf(getTotalCapacityGib());
		final Numeric usedCapacityGib = Numeric.valueOf(getUsedCapacityGib());
		if (isUndefined(USED_CAPACITY_RATIO)) {
			// Used capacity as a percentage of total capacity. For example, 50 GiB used of 200 GiB
			// gives 25.
			setUsedCapacityRatio(usedCapacityGib.percentRatio(totalCapacityGib).toDouble());
		}
		
		// Provisioned capacity is read only when the over-commit ratio still has to be derived.
		if (isUndefined(OVER_COMMIT_RATIO)) {
			final Numeric provisionedCapacityGib = Numeric.valueOf(getProvisionedCapacityGib());
			// A defined provisioned capacity below total capacity means nothing is over-committed,
			// so the ratio is pinned to 0 rather than showing a value under 100.
			if (  provisionedCapacityGib.isDefined() && 
					provisionedCapacityGib.isDefined() &&
					(provisionedCapacityGib.compareTo(totalCapacityGib) < 0)) {
				setOverCommitRatio(0.0);
			} else {
				// Otherwise the ratio is 100 × provisioned / total. For example, 150 GiB
				// provisioned on 100 GiB gives 150, and equal sizes give 100.
				setOverCommitRatio(Numeric.ONE_HUNDRED.multiply(provisionedCapacityGib).divide(totalCapacityGib).toDouble());
			}
		}
	}

	@Override
	public void checkIntegrity(List<String> errors) {
		// Any negative or illegal measurement adds one error for the whole sample, not one per
		// field.
		if (hasAnyNegative() || hasAnyIllegal()){
			errors.add("Data store sample has illegal value(s)");
		}
	}

}
