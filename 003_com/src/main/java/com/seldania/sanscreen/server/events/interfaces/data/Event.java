/*
 * Holds one event record as a serializable value: its type, an originator id, a data source name,
 * a timestamp, and short and detailed descriptions. The constructor sets all of them, and every
 * field except the detailed description can also be changed through a setter. isUserEvent
 * classifies the event by the sign of the originator id, and toString renders every field plus the
 * time as a date.
 */
package com.seldania.sanscreen.server.events.interfaces.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Event class that represents an event object
 */
public class Event implements Serializable {

    private final static long serialVersionUID = 1;

    private EventType eventType;
    private Long originatorId;
    private String dataSourceName;
    /**
     * Milliseconds since the epoch, since toString passes it straight to java.util.Date.
     */
    private long time;
    private String description;
    /**
     * No accessor reads or writes this; it is set only in the constructor and appears only in
     * toString.
     */
    private String detailedDescription;

    public Event(final EventType eventType,
                 final Long originatorId,
                 final String dataSourceName,
                 final long time,
                 final String description,
                 final String detailedDescription) {
        super();
        this.eventType = eventType;
        this.originatorId = originatorId;
        this.dataSourceName = dataSourceName;
        this.time = time;
        this.description = description;
        this.detailedDescription = detailedDescription;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(final EventType eventType) {
        this.eventType = eventType;
    }

    public Long getOriginatorId() {
        return originatorId;
    }

    public void setOriginatorId(final Long originatorId) {
        this.originatorId = originatorId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(final long time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(final String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public boolean isUserEvent() {
    	// True only for a negative originator id: -5 is a user event, while 0 or 7 is not. A null
    	// id makes auto-unboxing throw NullPointerException.
    	return originatorId < 0 ? true : false;
    }

	@Override
	public String toString() {
		return "Event{" +
				"eventType=" + eventType +
				", originatorId=" + originatorId +
				", dataSourceName='" + dataSourceName + '\'' +
				", time=" + time +
				", date=" + new Date(time)+
				", description='" + description + '\'' +
				", detailedDescription='" + detailedDescription + '\'' +
				'}';
	}

}
