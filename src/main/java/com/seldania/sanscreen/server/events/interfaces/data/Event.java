/*
 * Serializable value object describing one event: its EventType, the numeric id of whatever
 * originated it, the data source name, a millisecond timestamp, and short and detailed
 * descriptions. The constructor sets every field together, and most fields can be replaced later
 * through setters. The sign of the originator id decides whether isUserEvent reports a user event.
 */
package com.seldania.sanscreen.server.events.interfaces.data;

import java.io.Serializable;
import java.util.Date;

/**
 * This class holds information about an Event
 */
public class Event implements Serializable {
    private static final long serialVersionUID = 1L;
    private EventType eventType;
    private Long originatorId;
    private String dataSourceName;
    /**
     * Milliseconds since the epoch; toString turns this value into a Date for display.
     */
    private long time;
    private String description;
    /**
     * Set only by the constructor and read only by toString, since this field has no accessor.
     */
    private String detailedDescription;

    public Event(EventType eventType, Long originatorId, String dataSourceName,  long time, String description, String detailedDescription) {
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

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public Long getOriginatorId() {
        return originatorId;
    }

    public void setOriginatorId(Long originatorId) {
        this.originatorId = originatorId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /**
     * Negative originator ids mark user events: -5 gives true, while 0 and 12 give false. The Long
     * is unboxed here, so a null originator id throws NullPointerException.
     */
    public boolean isUserEvent() {
        return originatorId < 0;
    }

    @Override
    public String toString() {
        // A new Date is built from time on each call, so the output shows both the raw millis and
        // the readable date.
        return "Event{" +
               "eventType=" + eventType +
               ", originatorId=" + originatorId +
               ", dataSourceName='" + dataSourceName + '\'' +
               ", time=" + time +
               ", date=" + new Date(time) +
               ", description='" + description + '\'' +
               ", detailedDescription='" + detailedDescription + '\'' +
               '}';
    }
}
