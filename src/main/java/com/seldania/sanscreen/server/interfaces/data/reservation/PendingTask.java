package com.seldania.sanscreen.server.interfaces.data.reservation;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

/**
 * One pending action on a request. The type refers to a reservation type, not a requirement type.
 */
public class PendingTask extends DataObject {

    private static final long serialVersionUID = 1L;

    private long requestId;
    private TaskType task;
    private Reservation.Type type;
    private String description;
    private boolean overdue;

    /**
     * @param id
     * @param requestId
     * @param task
     * @param type
     * @param description
     * @param overdue
     */
    public PendingTask(long id, long requestId, TaskType task,
            Reservation.Type type, String description, boolean overdue) {
        // The id identifies the task itself. requestId links it to its Request.
        super(id);

        this.requestId = requestId;
        this.task = task;
        this.type = type;
        // Stored as given, so the description may be null.
        this.description = description;
        this.overdue = overdue;
    }

    /**
     * @return the requestId
     */
    public long getRequestId() {
        return this.requestId;
    }

    /**
     * @param requestId the requestId to set
     */
    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    /**
     * @return the task
     */
    public TaskType getTask() {
        return this.task;
    }

    /**
     * @param task the task to set
     */
    public void setTask(TaskType task) {
        this.task = task;
    }

    /**
     * @return the type
     */
    public Reservation.Type getReservationType() {
        // The accessor name differs from the field name. It returns the reservation type, not the
        // task type.
        return this.type;
    }

    /**
     * @param type the type to set
     */
    public void setReservationType(Reservation.Type type) {
        this.type = type;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the overdue
     */
    public boolean isOverdue() {
        return this.overdue;
    }

    /**
     * @param overdue the overdue to set
     */
    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }
}
