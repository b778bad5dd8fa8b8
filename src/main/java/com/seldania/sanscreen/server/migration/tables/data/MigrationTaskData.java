/*
 * Holds one migration task record as a serializable value: the constructor sets the descriptive
 * fields, the getters read them, and equals and hashCode compare every field. There are no
 * setters, so the fields the constructor sets keep those values, and the rest keep their defaults.
 */
package com.seldania.sanscreen.server.migration.tables.data;

import com.seldania.sanscreen.server.migration.query.data.MigrationTaskStateType;
import com.seldania.sanscreen.server.migration.query.data.MigrationTaskStatusType;
import com.seldania.sanscreen.server.migration.query.data.MigrationTaskType;

import java.io.Serializable;
import java.util.Objects;

/**
 * A stored storage migration task: what it does, when, its status and state, and who owns it.
 */
public class MigrationTaskData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor does not set this field, so it stays 0, and equals still compares it.
     */
    private long id;
    private MigrationTaskType taskType;
    private String name;
    private long startTime;
    private long endTime;
    private MigrationTaskStatusType status;
    private MigrationTaskStateType state;
    private String owner;
    private String comments;
    private String ticketNum;
    /**
     * snapshotLabel and snapshotTime are also outside the constructor, so they stay null and 0.
     */
    private String snapshotLabel;
    private long snapshotTime;

    /**
     * Takes every field except id, snapshotLabel and snapshotTime, and stores null Strings and
     * enums as given because nothing here checks them.
     */
    public MigrationTaskData(MigrationTaskType taskType, String name, long startTime, long endTime,
            MigrationTaskStatusType status, MigrationTaskStateType state, String owner, String comments, String ticketNum) {
        this.taskType = taskType;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
        this.state = state;
        this.owner = owner;
        this.comments = comments;
        this.ticketNum = ticketNum;
    }

    public long getId() {
        return id;
    }

    public MigrationTaskType getTaskType() {
        return taskType;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public MigrationTaskStatusType getStatus() {
        return status;
    }

    public MigrationTaskStateType getState() {
        return state;
    }

    public String getOwner() {
        return owner;
    }

    public String getComments() {
        return comments;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public String getSnapshotLabel() {
        return snapshotLabel;
    }

    public long getSnapshotTime() {
        return snapshotTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // MigrationTaskData, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        MigrationTaskData that = (MigrationTaskData) o;
        // Compares all twelve fields: longs and enums by ==, which works because enum constants
        // are singletons, and Strings by Objects.equals, so two nulls match.
        return id == that.id && startTime == that.startTime && endTime == that.endTime && snapshotTime == that.snapshotTime
                && taskType == that.taskType && Objects.equals(name, that.name) && status == that.status && state == that.state
                && Objects.equals(owner, that.owner) && Objects.equals(comments, that.comments)
                && Objects.equals(ticketNum, that.ticketNum) && Objects.equals(snapshotLabel, that.snapshotLabel);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal tasks give equal hashes;
        // Objects.hash boxes the longs and counts a null as 0.
        return Objects.hash(id, taskType, name, startTime, endTime, status, state, owner, comments, ticketNum, snapshotLabel, snapshotTime);
    }
}
