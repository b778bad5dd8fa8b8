/*
 * Event that tells update-task listeners about a task being received, started or finished. It
 * carries the source object and one UpdateTaskEventType.
 */
package com.seldania.sanscreen.server;

import java.util.EventObject;

/**
 * Tells the update task listeners that an update task was received, started or finished.
 */
public class UpdateTaskEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * The steps of an update task the listeners hear of.
     */
    public enum UpdateTaskEventType {
        UPDATE_TASK_RECEIVED,
        UPDATE_TASK_STARTED,
        UPDATE_TASK_FINISHED
    }

    private final UpdateTaskEventType eventType;

    public UpdateTaskEvent(Object source, UpdateTaskEventType eventType) {
        // EventObject throws IllegalArgumentException for a null source.
        super(source);
        this.eventType = eventType;
    }

    public UpdateTaskEventType getEventType() {
        return eventType;
    }
}
