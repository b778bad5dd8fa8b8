/*
 * Holds the state of one analysis job tied to a monitored object, whose type and id live in
 * BaseObject. Next to the job id and creation time it tracks a lifecycle state, a health flag and
 * the last bucket id. State and health are volatile so other threads see updates without locking.
 * setState is synchronized and ignores every change once DELETING is set, which makes DELETING
 * final. Equality and hashing use only the superclass fields, id and createTime.
 */
package com.soltevo.oci.performance.analytics.prelert;

import com.seldania.sanscreen.types.ObjectType;

import org.apache.log4j.Logger;

public class PrelertObject extends BaseObject {

	private static final long serialVersionUID = 4282313002564457076L;
    private static Logger logger = Logger.getLogger(PrelertObject.class);

	public static enum State { PRELOAD, RUNNING, DELETING, EXCEEDS };

	private long id;
	private long createTime;
    private volatile State state;
    private volatile boolean isHealthy;
	/**
	 * Null means no bucket has been recorded yet; the constructor sets it that way.
	 */
	private Long lastBucketId;

	public PrelertObject(long id, long createTime, ObjectType objectType, long objectId) {
        super(objectType, objectId);

		this.id = id;
		this.createTime = createTime;
		// New jobs start in RUNNING, not PRELOAD.
		this.state = State.RUNNING;
		this.lastBucketId = null;
		this.isHealthy = true;
	}

    /**
     * Leaves every field at its default, so state is null until it is set.
     */
    private PrelertObject() {
        // for serialization
    }

	public long getId() {
		return id;
	}

	public long getCreateTime() {
		return createTime;
	}

	public State getState() {
		return this.state;
	}

    public synchronized void setState(State state) {
        // The check and the write share the lock, so a concurrent call cannot slip a change past
        // DELETING: RUNNING, then DELETING, then RUNNING leaves DELETING.
        if (this.state != State.DELETING) {
            this.state = state;
        }
    }

    public boolean isHealthy() {
		return this.isHealthy;
	}

	public void setIsHealthy(boolean isHealthy) {
    	this.isHealthy = isHealthy;
	}

	public Long getLastBucketId() {
		return this.lastBucketId;
	}

	public void setLastBucketId(Long lastBucketId) {
		this.lastBucketId = lastBucketId;
	}

	String getPrelertJobId() {
		// An object of a type named Volume with id 42 gives "volume_42".
		return  (this.getObjectType().getName() + "_" + this.getObjectId()).toLowerCase();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;
		PrelertObject that = (PrelertObject) o;
		if (id != that.id)
			return false;
		return createTime == that.createTime;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// XOR-ing the high 32 bits into the low ones folds the long into an int, the same result
		// Long.hashCode gives.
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
