/*
 * An immutable key/value parameter tied to a task by its id, with final fields set once in the
 * constructor. Equality and hashing use the task id, key and value together, so each distinct
 * value under one key is a separate parameter.
 */
package com.seldania.sanscreen.server.dataobject.task;

import java.io.Serializable;

public class TaskTemplateInstanceParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long taskId;

    private final String paramKey;

    private final String paramValue;

    public TaskTemplateInstanceParam(long taskId, String paramKey, String paramValue) {
        this.taskId = taskId;
        this.paramKey = paramKey;
        this.paramValue = paramValue;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getParamKey() {
        return paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder("{");
        buffer.append("taskId=").append(getTaskId())
            .append(" paramKey=").append(getParamKey())
            .append(" paramValue=").append(getParamValue());
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * The comparison tolerates nulls: a null key or value equals only another null.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TaskTemplateInstanceParam))
            return false;

        TaskTemplateInstanceParam that = (TaskTemplateInstanceParam) o;

        if (taskId != that.taskId)
            return false;
        if (paramKey != null ? !paramKey.equals(that.paramKey) :
                that.paramKey != null)
            return false;
        if (paramValue != null ? !paramValue.equals(that.paramValue) :
                that.paramValue != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result;
        // Folds the task id to an int (high half XOR low half), then mixes in the key and value
        // with multiplier 29, with 0 for null. For example, task id 1 with a null key and value
        // hashes to 29 * (29 * 1) = 841.
        result = (int) (taskId ^ (taskId >>> 32));
        result = 29 * result + (paramKey != null ? paramKey.hashCode() : 0);
        result = 29 * result + (paramValue != null ? paramValue.hashCode() : 0);
        return result;
    }
}
