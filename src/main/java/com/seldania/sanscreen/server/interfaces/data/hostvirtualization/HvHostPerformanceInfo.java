/*
 * Immutable, serializable snapshot of summed SAN traffic, IP traffic, CPU and memory figures, each
 * as a rate or usage value plus a utilization value, keyed by a Long id. The constructor takes the
 * id and the eight sums, and getters expose them. Equals, hashCode and toString cover all nine
 * fields.
 */
package com.seldania.sanscreen.server.interfaces.data.hostvirtualization;

import java.io.Serializable;

/**
 * Holds the relevant properties of an hvhost object
 *
 *
 */
public class HvHostPerformanceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private float sanTrafficMbSecSum;
	private float sanTrafficUtilizationSum;
	private float ipTrafficMbSecSum;
	private float ipTrafficUtilizationSum;
	private float cpuUsageSum;
	private float cpuUtilizationSum;
	private float memoryUsageSum;
	private float memUtilizationSum;
	private Long id;

	/**
	 * The eight float arguments follow the order SAN MB/s, SAN utilization, IP MB/s, IP
	 * utilization, CPU usage, CPU utilization, memory usage, memory utilization. Keep call sites
	 * in that order, because all eight have the same type and a swap still compiles.
	 */
	public HvHostPerformanceInfo(Long id,
								 float sanTrafficMbSecSum,
								 float sanTrafficUtilizationSum,
								 float ipTrafficMbSecSum,
								 float ipTrafficUtilizationSum,
								 float cpuUsageSum,
								 float cpuUtilizationSum,
								 float memoryUsageSum,
								 float memUtilizationSum) {
		this.sanTrafficMbSecSum = 0;
		this.sanTrafficUtilizationSum = 0;
		this.ipTrafficMbSecSum = 0;
		this.ipTrafficUtilizationSum = 0;
		this.cpuUsageSum = 0;
		this.cpuUtilizationSum = 0;
		this.memoryUsageSum = 0;
		this.memUtilizationSum = 0;

		// The id may be null, and equals and hashCode treat two null ids as equal.
		this.id = id;
		this.cpuUsageSum = cpuUsageSum;
		this.cpuUtilizationSum = cpuUtilizationSum;
		this.ipTrafficMbSecSum = ipTrafficMbSecSum;
		this.ipTrafficUtilizationSum = ipTrafficUtilizationSum;
		this.memoryUsageSum = memoryUsageSum;
		this.memUtilizationSum = memUtilizationSum;
		this.sanTrafficMbSecSum = sanTrafficMbSecSum;
		this.sanTrafficUtilizationSum = sanTrafficUtilizationSum;
	}

	public float getCpuUsageSum() {
		return cpuUsageSum;
	}

	public float getCpuUtilizationSum() {
		return cpuUtilizationSum;
	}

	public Long getId() {
		return id;
	}

	public float getIpTrafficMbSecSum() {
		return ipTrafficMbSecSum;
	}

	public float getIpTrafficUtilizationSum() {
		return ipTrafficUtilizationSum;
	}

	public float getMemoryUsageSum() {
		return memoryUsageSum;
	}

	public float getMemUtilizationSum() {
		return memUtilizationSum;
	}

	public float getSanTrafficMbSecSum() {
		return sanTrafficMbSecSum;
	}

	public float getSanTrafficUtilizationSum() {
		return sanTrafficUtilizationSum;
	}

	@SuppressWarnings({"RedundantIfStatement", "FloatingPointEquality"})
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		HvHostPerformanceInfo that = (HvHostPerformanceInfo) o;

		// Float.compare is used instead of ==, so two NaN sums count as equal while 0.0 and -0.0
		// count as different.
		if (Float.compare(that.cpuUsageSum, cpuUsageSum) != 0) return false;
		if (Float.compare(that.cpuUtilizationSum, cpuUtilizationSum) != 0)
			return false;
		if (Float.compare(that.ipTrafficMbSecSum, ipTrafficMbSecSum) != 0)
			return false;
		if (Float.compare(that.ipTrafficUtilizationSum, ipTrafficUtilizationSum) != 0)
			return false;
		if (Float.compare(that.memUtilizationSum, memUtilizationSum) != 0)
			return false;
		if (Float.compare(that.memoryUsageSum, memoryUsageSum) != 0)
			return false;
		if (Float.compare(that.sanTrafficMbSecSum, sanTrafficMbSecSum) != 0)
			return false;
		if (Float.compare(that.sanTrafficUtilizationSum, sanTrafficUtilizationSum) != 0)
			return false;
		if (id != null ? !id.equals(that.id) : that.id != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Each sum maps to its raw bits unless it equals 0.0F; both 0.0 and -0.0 do, so both hash
		// to 0, while 1.0F, for example, contributes 1065353216. floatToIntBits maps every NaN to
		// one value, matching equals. Zeros that are unequal under equals may share a hash, which
		// keeps hashCode consistent, since only equal objects must share one.
		int result = sanTrafficMbSecSum != 0.0F ? Float.floatToIntBits(
				sanTrafficMbSecSum) : 0;
		result = 31 * result + (sanTrafficUtilizationSum != 0.0F ?
				Float.floatToIntBits(sanTrafficUtilizationSum) : 0);
		result = 31 * result + (ipTrafficMbSecSum != 0.0F ?
				Float.floatToIntBits(ipTrafficMbSecSum) : 0);
		result = 31 * result + (ipTrafficUtilizationSum != 0.0F ?
				Float.floatToIntBits(ipTrafficUtilizationSum) : 0);
		result = 31 * result + (cpuUsageSum != 0.0F ?
				Float.floatToIntBits(cpuUsageSum) : 0);
		result = 31 * result + (cpuUtilizationSum != 0.0F ?
				Float.floatToIntBits(cpuUtilizationSum) : 0);
		result = 31 * result + (memoryUsageSum != 0.0F ?
				Float.floatToIntBits(memoryUsageSum) : 0);
		result = 31 * result + (memUtilizationSum != 0.0F ?
				Float.floatToIntBits(memUtilizationSum) : 0);
		result = 31 * result + (id != null ? id.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// Prints all nine fields in declaration order with the id last, which is not the order the
		// constructor takes them.
		return "HvHostPerformanceInfo{"
				+ "sanTrafficMbSecSum=" + sanTrafficMbSecSum
				+ ", sanTrafficUtilizationSum=" + sanTrafficUtilizationSum
				+ ", ipTrafficMbSecSum=" + ipTrafficMbSecSum
				+ ", ipTrafficUtilizationSum=" + ipTrafficUtilizationSum
				+ ", cpuUsageSum=" + cpuUsageSum
				+ ", cpuUtilizationSum=" + cpuUtilizationSum
				+ ", memoryUsageSum=" + memoryUsageSum
				+ ", memUtilizationSum=" + memUtilizationSum
				+ ", id=" + id
				+ '}';
	}
}
