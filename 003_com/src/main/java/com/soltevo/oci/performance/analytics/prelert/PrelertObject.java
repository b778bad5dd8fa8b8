/*
 * Holds one monitored object's analysis job: its id, creation time, lifecycle state, health flag
 * and last bucket id, on top of the object type and object id kept by BaseObject. setState is the
 * only setter that publishes anything: when the state really changes it posts an
 * ApplicationMonitoringStatusEvent for the object id on the event bus. Equality and hashing use
 * only the base identity, id and createTime, so changing state, health or bucket never moves an
 * instance within a hash set or map.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.soltevo.oci.eventbus.EventBusFactory;
import com.soltevo.oci.server.eventbus.event.shared.ApplicationMonitoringStatusEvent;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Collections;

import org.apache.log4j.Logger;

public class PrelertObject extends BaseObject {
	private static final long serialVersionUID = 4282313002564457076L;
	
	private static Logger logger = Logger.getLogger(PrelertObject.class);
	
	public enum State {
		PRELOAD,
		RUNNING,
		DELETING,
		EXCEEDS
	}
	
	private long id;
	private long createTime;
	/**
	 * Volatile so getState sees the latest value without taking the lock that setState holds.
	 */
	private volatile State state;
	private volatile boolean isHealthy;
	/**
	 * Boxed so that null can mean no bucket has been recorded yet, which is what the constructor
	 * sets.
	 */
	private Long lastBucketId;
	
	public PrelertObject(long id, long createTime, ObjectType objectType, long objectId) {
		super(objectType, objectId);
		this.id = id;
		this.createTime = createTime;
		// A new object starts RUNNING and healthy, not PRELOAD.
		this.state = State.RUNNING;
		this.lastBucketId = null;
		this.isHealthy = true;
	}
	
	/**
	 * Leaves every field at its Java default, so state is null and isHealthy is false.
	 */
	private PrelertObject() {		
	}

	public long getId() { return id; }
	public long getCreateTime() { return createTime; }
	
	public State getState() { return state; }
	
	/**
	 * Synchronized so the read of the old state, the guarded write and the change check happen as
	 * one step.
	 */
	public synchronized void setState(State state) {
		State oldState = this.state;
		
		// DELETING is final: RUNNING to DELETING is applied, but DELETING to RUNNING is ignored
		// and posts no event.
		if (this.state != State.DELETING)
			this.state = state;
		
		// Compares against the field after the guard, so setting the same state, or a change
		// blocked by DELETING, posts nothing.
		if (oldState != this.state) {
			// A failed post is only logged, and the new state stays in place.
			try {
				EventBusFactory.get().post(new ApplicationMonitoringStatusEvent(Collections.singleton(this.getObjectId())));
			} catch (Exception e) {
				logger.error("Failed to send ApplicationUpdateEvent for " + getObjectId());
			}
		}
	}
	
	public boolean isHealthy() { return this.isHealthy; }
	public void setIsHealthy(boolean isHealthy) { this.isHealthy = isHealthy; }
	
	public Long getLastBucketId() { return lastBucketId; }
	public void setLastBucketId(Long lastBucketId) { this.lastBucketId = lastBucketId; }
	
	/**
	 * A type named Volume with object id 42 gives "volume_42".
	 */
	String getPrelertJobId() { return (getObjectType().getName() + '_' + getObjectId()).toLowerCase(); }
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		PrelertObject that = (PrelertObject) o;

		if (id != that.id) return false;
		return createTime == that.createTime;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds each 64-bit long into 32 bits by XOR-ing its upper half into its lower half.
		result = 31 * result + (int) (id ^ (id >>> 32));
		result = 31 * result + (int) (createTime ^ (createTime >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "PrelertObject{" +
				"id=" + id +
				", prelertJobId=" + getPrelertJobId() +
				", state=" + state +
				", isHealthy=" + isHealthy +
				", lastBucketId=" + lastBucketId +
				", createTime=" + createTime +
				'}';
	}
}
