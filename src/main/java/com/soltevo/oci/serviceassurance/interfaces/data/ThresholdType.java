/*
 * Each constant implements check as the inclusive opposite of its breach direction, so a value
 * equal to the threshold always holds.
 */
package com.soltevo.oci.serviceassurance.interfaces.data;

/**
 * How a policy condition compares a measured value with its threshold. The condition is breached
 * when the value passes the threshold in the direction the type names; check answers whether it
 * holds (is not breached).
 */
public enum ThresholdType {
	/** Breached when the value is greater than the threshold. */
	GREATER_THAN {
		@Override
		public boolean check(double value, double threshold) {
			// Equality holds: check(80, 80) is true and check(81, 80) is false.
			return value <= threshold;
		}
	},
	/** Breached when the value is less than the threshold. */
	LESS_THAN {
		@Override
		public boolean check(double value, double threshold) {
			// Equality holds: check(20, 20) is true and check(19, 20) is false.
			return value >= threshold;
		}
	};

	public abstract boolean check(double value, double threshold);
}
