/*
 * Persisted history record that links a source port id to a target port id and flags whether the
 * link is known. Equality and hashing add these three fields to what the inherited HistoryObject
 * already compares.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import javax.persistence.Entity;

/**
 * The two sets of ports each have exactly one connectivity that describes
 * whether the ports act in the role of source or target for that connectivity.
 *
 * 
 */
@Entity
public class Connectivity extends HistoryObject {

	/** Serial version UID. just for serialization compliance */
	private static final long serialVersionUID = 1L;
	private long sourcePortId;
	private long targetPortId;
	private boolean knownConnectivity;

	public long getSourcePortId() {
		return sourcePortId;
	}

	public void setSourcePortId(long sourcePortId) {
		this.sourcePortId = sourcePortId;
	}

	public long getTargetPortId() {
		return targetPortId;
	}

	public void setTargetPortId(long targetPortId) {
		this.targetPortId = targetPortId;
	}

	public boolean isKnownConnectivity() {
		return knownConnectivity;
	}

	/**
	 * A target id of -1 marks no connection. A new instance has target 0, so it reports connected
	 * until the target is set to -1.
	 */
	public boolean isConnected() {
		return (this.targetPortId != -1);
	}

	public void setKnownConnectivity(boolean knownConnectivity) {
		this.knownConnectivity = knownConnectivity;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		Connectivity that = (Connectivity) o;

		if (knownConnectivity != that.knownConnectivity)
			return false;
		if (sourcePortId != that.sourcePortId)
			return false;
		if (targetPortId != that.targetPortId)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Each long is folded into an int by XOR of its high and low 32 bits, so an id of 5 adds 5
		// while ids above 2^32 still change the hash.
		result = 31 * result + (int) (sourcePortId ^ (sourcePortId >>> 32));
		result = 31 * result + (int) (targetPortId ^ (targetPortId >>> 32));
		result = 31 * result + (knownConnectivity ? 1 : 0);
		return result;
	}
}
