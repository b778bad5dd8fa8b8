/*
 * Holds one violation for a host, storage and volume triple, with its violation type, technology
 * type, backend flag, group time and notify time, on top of the HistoryObject history fields.
 * Constructors chain toward either the id-only superclass constructor or the full history
 * constructor. The id-only forms start groupTime at -1, and the full form without a notifyTime
 * argument fills it from createTime. getKey builds a ViolationKey from the three ids plus the
 * violation and technology types, so groupTime, backend and notifyTime don't affect the key. The
 * ids, violation type, group time and notify time can all change after construction through
 * setters.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.path;

import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.AbstractViolationKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ViolationKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.TechnologyType;
import com.seldania.sanscreen.types.ViolationType;

public class Violation extends HistoryObject implements PathBase {

	private static final long serialVersionUID = 1L;

	private Long hostId;

    private Long storageId;

    private Long volumeId;

	private ViolationType violationType;

	private long groupTime;

    private TechnologyType technologyType;

	private boolean backend;

	private long notifyTime;

    public Violation(Violation violation) {
        this(violation.getId(),
                violation.getViolationType(),
                violation.getHostId(),
                violation.getStorageId(),
                violation.getVolumeId(),
                violation.getGroupTime(), 
                violation.getTechnologyType(),
                violation.isBackend(),
                violation.getNotifyTime(),
                violation.getChangeId(),
                violation.getStartTime(),
                violation.getEndTime(),
                violation.getCreateTime(),
                violation.isCreateRecord(),
                violation.isTerminateRecord());
    }

    public Violation(Long id, ViolationType violationType, Long hostId, Long storageId, Long volumeId,
                     TechnologyType technologyType, boolean backend, long notifyTime) {
        // Delegates to the shorter constructor, which leaves notifyTime at its default of 0, then
        // overwrites it.
        this(id, violationType, hostId, storageId, volumeId, technologyType, backend);
        this.notifyTime = notifyTime;
    }
        public Violation(Long id, ViolationType violationType, Long hostId, Long storageId, Long volumeId,
                     TechnologyType technologyType, boolean backend) {
        super(id);
		this.violationType = violationType;
		// groupTime starts at -1 here, whereas the full constructors take it from the caller.
		this.groupTime = -1;
        this.hostId = hostId;
        this.storageId = storageId;
        this.volumeId = volumeId;
        this.technologyType = technologyType;
        this.backend = backend;
    }


    public Violation(Long id, ViolationType violationType, Long hostId, Long storageId, Long volumeId,
                     long groupTime, TechnologyType technologyType, boolean backend, long notifyTime,
                     int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
		super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		this.violationType = violationType;
		this.groupTime = groupTime;
        this.hostId = hostId;
        this.storageId = storageId;
        this.volumeId = volumeId;
        this.technologyType = technologyType;
        this.backend = backend;
        this.notifyTime = notifyTime;
    }

    public Violation(Long id, ViolationType violationType, Long hostId, Long storageId, Long volumeId,
                     long groupTime, TechnologyType technologyType, boolean backend,
                     int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        // Passes createTime in the notifyTime slot, so a record built here reports
        // isConnectivityRelated() as false until setNotifyTime changes it.
        this(id, violationType, hostId, storageId, volumeId, groupTime, technologyType, backend,
        createTime, changeId, startTime, endTime, createTime, isCreate, isTerminate);
    }

    public TechnologyType getTechnologyType() {
        return technologyType;
    }

    public boolean isBackend() {
        return backend;
    }

    @Override
    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    @Override
    public Long getStorageId() {
        return storageId;
    }

    public void setStorageId(Long storageId) {
        this.storageId = storageId;
    }

    @Override
    public Long getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(Long volumeId) {
        this.volumeId = volumeId;
    }

    public long getGroupTime() {
		return groupTime;
	}

	public void setGroupTime(long groupTime) {
		this.groupTime = groupTime;
	}

    public long getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(long notifyTime) {
        this.notifyTime = notifyTime;
    }

    /**
     * @return true iff this Violation is deferred
     */
    public boolean isDeferred() {
        // True only when notifyTime equals this exact constant. Any other value, including the
        // createTime copy set by the shorter full constructor, gives false.
        return notifyTime == 5000000000000L;
    }

    /**
     * A violation is connectivity-related iff notifyTime != createTime.
     */
    public boolean isConnectivityRelated() {
        // Compares against the inherited createTime. For example, notifyTime 1000 with createTime
        // 1000 gives false, and 1500 with 1000 gives true. With notifyTime left at 0 by the
        // id-only constructors, the result is true whenever createTime is nonzero.
        return notifyTime != getCreateTime();
    }

	@Override
	public AbstractViolationKey getKey() {
		// Reads the ids through getters rather than fields, so a subclass that overrides them
		// changes the key.
		return new ViolationKey(getHostId(), getStorageId(), getVolumeId(), violationType, technologyType);
	}

	public ViolationType getViolationType() {
		return violationType;
	}

	public void setViolationType(ViolationType violationType) {
		this.violationType = violationType;
	}

	public boolean isFcViolation() {
		return TechnologyType.FC == technologyType;
	}

    public boolean isIscsiViolation() {
        return TechnologyType.ISCSI == technologyType;
    }

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;

		// Any Violation subclass instance can match here, since the test is instanceof rather than
		// a class check. technologyType, groupTime, notifyTime and createTime are not compared.
		// The type, id and three ids are dereferenced, so a null in any of them on this object
		// throws NullPointerException.
		if (object instanceof Violation) {
			Violation anotherViolation = (Violation) object;
			return getViolationType().equals(
					anotherViolation.getViolationType())
					&& getId().equals(anotherViolation.getId())
					&& getHostId().equals(anotherViolation.getHostId()) &&
                        getStorageId().equals(anotherViolation.getStorageId()) &&
                        getVolumeId().equals(anotherViolation.getVolumeId()) &&
                        isBackend() == anotherViolation.isBackend() &&
                        getStartTime() == anotherViolation.getStartTime() &&
                        getEndTime() == anotherViolation.getEndTime() &&
					getChangeId() == anotherViolation.getChangeId();
		} else
			return super.equals(object);
	}

	@Override
	public String toString() {
        return "Violation{" +
                "violationType=" + violationType +
                ", groupTime=" + groupTime +
                ", backend=" + backend +
                ", hostId=" + hostId +
                ", storageId=" + storageId +
                ", volumeId=" + volumeId +
                '}';
	}


}
