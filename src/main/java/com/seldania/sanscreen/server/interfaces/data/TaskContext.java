/*
 * A TASK-type Context that also records a task id and the order of an action within that task.
 * Equality and hashing add both values to the base Context fields, so two contexts that differ
 * only in actionOrder are distinct.
 */
package com.seldania.sanscreen.server.interfaces.data;

import java.io.Serializable;
import java.util.Date;

/**
 * TASK context information for a task number (which is a process)
 */
@SuppressWarnings("serial")
public class TaskContext extends Context implements Serializable {
    private static final long serialVersionUID = 1L;

    private long taskId;
    private int actionOrder;

    private TaskContext() {
    }

    public TaskContext(long id, Date createTime, String userId, long taskId, int actionOrder) {
        super(id, createTime, ContextType.TASK, userId);
        this.taskId = taskId;
        this.actionOrder = actionOrder;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getActionOrder() {
        return actionOrder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        TaskContext that = (TaskContext) o;

        if (actionOrder != that.actionOrder)
            return false;
        if (taskId != that.taskId)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (taskId ^ (taskId >>> 32));
        // actionOrder is an int and is added directly, while the long taskId is folded by XOR of
        // its two halves, as the base id is.
        result = 31 * result + actionOrder;
        return result;
    }

    @Override
    public String toString() {
        // Prints only the task fields; the id, user and times from Context are left out.
        return "TaskContext{" +
               "taskId=" + taskId +
               ", actionOrder=" + actionOrder +
               '}';
    }
}
