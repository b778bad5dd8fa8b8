/*
 * Holds a non-null value with the timestamp it was seen at, and replaces it only when a later
 * reading arrives. Equality and hash use the value alone, so two readings of the same value at
 * different times are equal.
 */
package com.seldania.sanscreen.acquisition.schema2;

import java.util.Objects;

public class TimedValue<V> {

	private V value;
	private long timestamp;
	
	public TimedValue(V value, long timestamp) {
		this.value = Objects.requireNonNull(value);
		this.timestamp = timestamp;
	}

	public V getValue() {
		return value;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public void update(V newValue, long newTimestamp) {
		if (timestamp < newTimestamp) {
			this.value = Objects.requireNonNull(newValue);
			this.timestamp = newTimestamp;
		}
	}
	
	@Override
	public String toString() {
		return value.toString();
	}

    @Override
    public boolean equals(Object obj) {
    	return obj != null && obj.getClass() == this.getClass() && Objects.equals(value, ((TimedValue<?>) obj).value);
    }

    @Override
    public int hashCode() {
    	return Objects.hashCode(value);
    }
}
