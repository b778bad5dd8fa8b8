/*
 * Describes one update run: its start and create times, its duration, counts of total, physical,
 * path and rule changes, the origin it came from, three flags, and an event type with a
 * description. Values are set through the full constructor, and afterwards only the event type and
 * description can change. Equality and hashing cover every field.
 */
package com.seldania.sanscreen.server.dataobject;

import com.seldania.sanscreen.server.events.interfaces.data.EventType;

import java.io.Serializable;

public class UpdateHistory implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long createTime;
    private long startTime;
    private long duration;
    private int totalChange;
    private int physicalChange;
    private int pathChange;
    private int ruleChange;
    /**
     * originId is a boxed Long. The full constructor takes a primitive long, so it is non-null
     * there, while the no-argument constructor leaves it null.
     */
    private Long originId;
    private String originName;
    private boolean logChanges;
    private boolean originatorCreated;
    private boolean originatorRemoved;
    private EventType eventType;
    private String eventDescription;

    /**
     * Leaves all numbers at 0, flags false and the four reference fields null. Such an instance
     * must not reach equals or hashCode, which dereference originId, originName, eventType and
     * eventDescription.
     */
    public UpdateHistory()
    {
    }

    /**
     * The parameter order puts startTime before createTime, the reverse of the field order, and
     * swapping these two longs at a call site still compiles.
     */
    public UpdateHistory(final long startTime,
                         final long createTime,
                         final long duration,
                         final int totalChange,
                         final int physicalChange,
                         final int pathChange,
                         final int ruleChange,
                         final long originId,
                         final String originName,
                         final boolean logChanges,
                         final boolean originatorCreated,
                         final boolean originatorRemoved,
                         final EventType eventType,
                         final String eventDescription)
    {
        this.startTime = startTime;
        this.createTime = createTime;
        this.duration = duration;
        this.totalChange = totalChange;
        this.physicalChange = physicalChange;
        this.pathChange = pathChange;
        this.ruleChange = ruleChange;
        this.originId = originId;
        this.originName = originName;
        this.logChanges = logChanges;
        this.originatorCreated = originatorCreated;
        this.originatorRemoved = originatorRemoved;
        this.eventType = eventType;
        this.eventDescription = eventDescription;
    }

    /**
     * Times and duration are plain longs; no unit or ordering between them is checked here.
     */
    public long getStartTime()
    {
        return this.startTime;
    }

    public long getCreateTime()
    {
        return this.createTime;
    }

    public long getDuration()
    {
        return this.duration;
    }

    public int getPhysicalChange()
    {
        return physicalChange;
    }

    public int getPathChange()
    {
        return pathChange;
    }

    public int getRuleChange()
    {
        return this.ruleChange;
    }

    public Long getOriginId()
    {
        return this.originId;
    }

    public boolean isLogChanges()
    {
        return logChanges;
    }

    public boolean isOriginatorCreated()
    {
        return originatorCreated;
    }

    public boolean isOriginatorRemoved()
    {
        return originatorRemoved;
    }
    
    /**
     * eventType and eventDescription are the only fields with setters, and changing them alters
     * the hash code of an instance already held in a hash-based collection.
     */
    public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	@Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals an
        // UpdateHistory, even with the same values.
        if (o == null || getClass() != o.getClass()) return false;

        UpdateHistory that = (UpdateHistory)o;

        if (createTime != that.createTime) return false;
        if (duration != that.duration) return false;
        if (logChanges != that.logChanges) return false;
        if (originatorCreated != that.originatorCreated) return false;
        if (originatorRemoved != that.originatorRemoved) return false;
        if (pathChange != that.pathChange) return false;
        if (physicalChange != that.physicalChange) return false;
        if (ruleChange != that.ruleChange) return false;
        if (startTime != that.startTime) return false;
        if (totalChange != that.totalChange) return false;
        // These four calls need non-null values on this side; a null on the other side only makes
        // the result false.
        if (!originId.equals(that.originId)) return false;
        if (!originName.equals(that.originName)) return false;
        if (!eventType.equals(that.eventType)) return false;
        if (!eventDescription.equals(that.eventDescription)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Longs are folded by XORing their high and low halves, so createTime 1 gives 1. Each
        // later field is added as 31 * result + part, with true adding 1 and false adding 0.
        int result = (int)(createTime ^ (createTime >>> 32));
        result = 31 * result + (int)(startTime ^ (startTime >>> 32));
        result = 31 * result + (int)(duration ^ (duration >>> 32));
        result = 31 * result + totalChange;
        result = 31 * result + physicalChange;
        result = 31 * result + pathChange;
        result = 31 * result + ruleChange;
        result = 31 * result + originId.hashCode();
        result = 31 * result + originName.hashCode();
        result = 31 * result + (logChanges ? 1 : 0);
        result = 31 * result + (originatorCreated ? 1 : 0);
        result = 31 * result + (originatorRemoved ? 1 : 0);
        result = 31 * result + eventType.hashCode();
        result = 31 * result + eventDescription.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        // Lists every field except totalChange.
        return "UpdateHistory{" +
                "startTime=" + startTime +
                ", createTime=" + createTime +
                ", duration=" + duration +
                ", physicalChange=" + physicalChange +
                ", pathChange=" + pathChange +
                ", ruleChange=" + ruleChange +
                ", originId=" + originId +
                ", originName=" + originName +
                ", logChanges=" + logChanges +
                ", originatorCreated=" + originatorCreated +
                ", originatorRemoved=" + originatorRemoved +
                ", eventType=" + eventType +
                ", eventDescription=" + eventDescription +
                '}';
    }

    public String getOriginName()
    {
        return originName;
    }

    /**
     * totalChange is stored separately from the physical, path and rule counts, and nothing here
     * makes it their sum.
     */
    public int getTotalChange()
    {
        return totalChange;
    }
}
