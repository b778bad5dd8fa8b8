/*
 * Logical path that adds session and connection counts to the state kept by LogicalPath, and
 * extends its equality and hash with both counts.
 */
package com.seldania.sanscreen.server.interfaces.data.validation;

import java.util.Date;

public class IscsiLogicalPath extends LogicalPath {

    private static final long serialVersionUID = 1L;
    private int numberOfSessions;
    private int numberOfConnections;

    /**
     * The node id is passed on as the initiator id and the storage id as the target id, so the
     * inherited getters return them under those names.
     */
    public IscsiLogicalPath(long objId, Date startTime, Date endTime, Date createTime, long nodeId, InitiatorType initiatorType, long storageId, TargetType targetType, long volumeId, int numberOfSessions, int numberOfConnections) {
        super(objId, startTime, endTime, createTime, nodeId, initiatorType, storageId, targetType, volumeId);
        this.numberOfSessions = numberOfSessions;
        this.numberOfConnections = numberOfConnections;
    }

    public int getNumberOfSessions() {
        return numberOfSessions;
    }

    public void setNumberOfSessions(int numberOfSessions) {
        this.numberOfSessions = numberOfSessions;
    }

    public int getNumberOfConnections() {
        return numberOfConnections;
    }

    public void setNumberOfConnections(int numberOfConnections) {
        this.numberOfConnections = numberOfConnections;
    }

    /**
     * The instanceof test lets subclasses through, but LogicalPath.equals also requires the exact
     * same class, so a true result still needs matching classes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IscsiLogicalPath)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        IscsiLogicalPath that = (IscsiLogicalPath) o;
        if (numberOfConnections != that.numberOfConnections) {
            return false;
        }
        if (numberOfSessions != that.numberOfSessions) {
            return false;
        }
        return true;
    }

    /**
     * Example: a superclass hash of 1 with 2 sessions and 3 connections gives 31 * 1 + 2 = 33,
     * then 31 * 33 + 3 = 1026.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + numberOfSessions;
        result = 31 * result + numberOfConnections;
        return result;
    }
}
