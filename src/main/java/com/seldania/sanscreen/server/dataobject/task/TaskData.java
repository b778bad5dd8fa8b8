/*
 * A mutable, serializable record of one task: its identifiers, the task it depends on, numeric
 * state and status codes, four counters, owner, comments, start and end times, and a template id.
 * Callers can build it empty and fill it through setters, or pass every value to the 18-argument
 * constructor. A subclass can also copy an existing instance through the protected constructor.
 * equals, hashCode and toString read the same set of fields, which leaves out userTaskId, and
 * because hashCode reads mutable fields, any setter call changes the hash of an instance already
 * stored in a hash-based collection.
 */
package com.seldania.sanscreen.server.dataobject.task;

import java.io.Serializable;

public class TaskData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id is 0 after the no-arg constructor until setId is called.
     */
    private long id;

    private String name;

    private String userTaskId;

    private String referenceNumber;

    /**
     * dependedId, dependedReferenceNumber and dependedName are three independent fields; nothing
     * in this class keeps them describing the same task.
     */
    private long dependedId;

    private String dependedReferenceNumber;

    private String dependedName;

    /**
     * state and status are plain ints whose meaning is not defined in this class; the setters
     * accept any value.
     */
    private int state;

    private int status;

    /**
     * These four counters are plain ints; the setters accept any value, including negative
     * numbers.
     */
    private int temporaryViolations;

    private int vulnerabilitiesCount;

    private int violationCount;

    private int errorCount;

    private String owner;

    private String comments;

    /**
     * startTime and endTime are stored as given; nothing checks that endTime is not before
     * startTime.
     */
    private long startTime;

    private long endTime;

    private long templateId;


    /**
     * name, userTaskId and referenceNumber are three adjacent String parameters, so passing them
     * in the wrong order still compiles; callers must keep this order. The body assigns
     * referenceNumber before userTaskId, which has no effect because each assignment is
     * independent.
     */
    public TaskData(long id, String name, String userTaskId,
            String referenceNumber, long dependedId,
            String dependedReferenceNumber, String dependedName, int state,
            int status, int temporaryViolations, int vulnerabilitiesCount,
            int violationCount, int errorCount, String owner, String comments,
            long startTime, long endTime, long templateId) {
        this.id = id;
        this.name = name;
        this.referenceNumber = referenceNumber;
        this.userTaskId = userTaskId;
        this.dependedId = dependedId;
        this.dependedReferenceNumber = dependedReferenceNumber;
        this.dependedName = dependedName;
        this.state = state;
        this.status = status;
        this.temporaryViolations = temporaryViolations;
        this.vulnerabilitiesCount = vulnerabilitiesCount;
        this.violationCount = violationCount;
        this.errorCount = errorCount;
        this.owner = owner;
        this.comments = comments;
        this.startTime = startTime;
        this.endTime = endTime;
        this.templateId = templateId;
    }


    /**
     * Leaves every number at 0 and every String at null. All String fields are null-safe in
     * equals, hashCode and toString, so an empty instance can be compared, hashed and printed.
     */
    public TaskData() {
    }

    /**
     * A field-by-field copy for subclasses. Every field is a primitive or a String, so the copy
     * shares nothing mutable with the source.
     */
    protected TaskData(TaskData taskData) {
        this.id = taskData.id;
        this.name = taskData.name;
        this.referenceNumber = taskData.referenceNumber;
        this.userTaskId = taskData.userTaskId;
        this.dependedId = taskData.dependedId;
        this.dependedReferenceNumber = taskData.dependedReferenceNumber;
        this.dependedName = taskData.dependedName;
        this.state = taskData.state;
        this.status = taskData.status;
        this.temporaryViolations = taskData.temporaryViolations;
        this.vulnerabilitiesCount = taskData.vulnerabilitiesCount;
        this.violationCount = taskData.violationCount;
        this.errorCount = taskData.errorCount;
        this.owner = taskData.owner;
        this.comments = taskData.comments;
        this.startTime = taskData.startTime;
        this.endTime = taskData.endTime;
        this.templateId = taskData.templateId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getUserTaskId() {
        return userTaskId;
    }

    public void setUserTaskId(String userTaskId) {
        this.userTaskId = userTaskId;
    }

    public long getDependedId() {
        return dependedId;
    }

    public void setDependedId(long dependedId) {
        this.dependedId = dependedId;
    }

    public String getDependedReferenceNumber() {
        return dependedReferenceNumber;
    }

    public void setDependedReferenceNumber(String dependedReferenceNumber) {
        this.dependedReferenceNumber = dependedReferenceNumber;
    }

    public String getDependedName() {
        return dependedName;
    }

    public void setDependedName(String dependedName) {
        this.dependedName = dependedName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTemporaryViolations() {
        return temporaryViolations;
    }

    public void setTemporaryViolations(int temporaryViolations) {
        this.temporaryViolations = temporaryViolations;
    }

    public int getVulnerabilitiesCount() {
        return vulnerabilitiesCount;
    }

    public void setVulnerabilitiesCount(int vulnerabilitiesCount) {
        this.vulnerabilitiesCount = vulnerabilitiesCount;
    }

    public int getViolationCount() {
        return violationCount;
    }

    public void setViolationCount(int violationCount) {
        this.violationCount = violationCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    /**
     * Prints every field except userTaskId on one line; null Strings print as null.
     */
    public String toString() {
        StringBuilder str = new StringBuilder("{");
        str.append("id=").append(getId())
            .append(" name=").append(getName())
            .append(" referenceNumber=").append(getReferenceNumber())
            .append(" dependedId=").append(getDependedId())
            .append(" dependedReferenceNumber=").append(getDependedReferenceNumber())
            .append(" dependedName=").append(getDependedName())
            .append(" state=").append(getState())
            .append(" status=").append(getStatus())
            .append(" temporaryViolations=").append(getTemporaryViolations())
            .append(" vulnerabilitiesCount=").append(getVulnerabilitiesCount())
            .append(" violationCount=").append(getViolationCount())
            .append(" errorCount=").append(getErrorCount())
            .append(" owner=").append(getOwner())
            .append(" comments=").append(getComments())
            .append(" startTime=").append(getStartTime())
            .append(" endTime=").append(getEndTime())
            .append(" templateId=").append(getTemplateId());
        str.append('}');
        return str.toString();
    }

    /**
     * Eleven primitive fields are checked first, then six Strings. userTaskId is not compared, so
     * two tasks that differ only in userTaskId are equal.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TaskData))
            return false;

        TaskData taskData = (TaskData) o;

        if (dependedId != taskData.dependedId)
            return false;
        if (endTime != taskData.endTime)
            return false;
        if (errorCount != taskData.errorCount)
            return false;
        if (id != taskData.id)
            return false;
        if (startTime != taskData.startTime)
            return false;
        if (state != taskData.state)
            return false;
        if (status != taskData.status)
            return false;
        if (templateId != taskData.templateId)
            return false;
        if (temporaryViolations != taskData.temporaryViolations)
            return false;
        if (violationCount != taskData.violationCount)
            return false;
        if (vulnerabilitiesCount != taskData.vulnerabilitiesCount)
            return false;
        // Each String check works like this: if this side is non-null, compare it with equals;
        // otherwise the other side must also be null.
        if (comments != null ? !comments.equals(taskData.comments) :
                taskData.comments != null)
            return false;
        if (dependedName != null ? !dependedName.equals(taskData.dependedName)
                : taskData.dependedName != null)
            return false;
        if (dependedReferenceNumber != null ?
                !dependedReferenceNumber.equals(taskData.dependedReferenceNumber) :
                taskData.dependedReferenceNumber != null)
            return false;
        if (name != null ? !name.equals(taskData.name) : taskData.name != null)
            return false;
        if (owner != null ? !owner.equals(taskData.owner) : taskData.owner != null)
            return false;
        if (referenceNumber != null ?
                !referenceNumber.equals(taskData.referenceNumber) :
                taskData.referenceNumber != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result;
        // Starts from id folded to an int (high 32 bits XOR low 32 bits). For each following
        // field, it multiplies the running result by 29 and adds that field's hash, with 0 for a
        // null String. For example, id 3 and a null name give 3, then 29 * 3 + 0 = 87.
        result = (int) (id ^ (id >>> 32));
        result = 29 * result + (name != null ? name.hashCode() : 0);
        result = 29 * result + (referenceNumber != null ? referenceNumber
                .hashCode() : 0);
        // dependedId, startTime, endTime and templateId are folded the same way as id, while the
        // int fields such as state are added unchanged.
        result = 29 * result + (int) (dependedId ^ (dependedId >>> 32));
        result = 29 * result + (dependedReferenceNumber != null ?
                dependedReferenceNumber.hashCode() : 0);
        result = 29 * result + (dependedName != null ? dependedName.hashCode()
                : 0);
        result = 29 * result + state;
        result = 29 * result + status;
        result = 29 * result + temporaryViolations;
        result = 29 * result + vulnerabilitiesCount;
        result = 29 * result + violationCount;
        result = 29 * result + errorCount;
        result = 29 * result + (owner != null ? owner.hashCode() : 0);
        result = 29 * result + (comments != null ? comments.hashCode() : 0);
        result = 29 * result + (int) (startTime ^ (startTime >>> 32));
        result = 29 * result + (int) (endTime ^ (endTime >>> 32));
        result = 29 * result + (int) (templateId ^ (templateId >>> 32));
        return result;
    }
}
