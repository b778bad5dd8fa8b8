/*
 * A mutable, serializable record of one action within a task: its id, the owning task's id, a
 * numeric UI type, owner, comments, position in the task, state and an error count. It can be
 * built empty and filled through setters, built in one call with every value, or copied field by
 * field by a subclass through the protected constructor. equals and hashCode cover all eight
 * fields, so calling any setter also changes the hash of an instance already held in a hash-based
 * collection.
 */
package com.seldania.sanscreen.server.dataobject.task;

import com.seldania.sanscreen.task.interfaces.data.ActionStateType;

import java.io.Serializable;

public class ActionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private long taskId;

    private int actionUiType;

    private String owner;

    private String comments;

    private int actionOrder;

    private ActionStateType actionStateType;

    private int actionErrorSize;

    /**
     * A fresh action starts as NOT_DONE rather than null. hashCode calls
     * actionStateType.getTypeId(), so the state must be non-null for hashing to work.
     */
    public ActionData() {
        actionStateType = ActionStateType.NOT_DONE;
    }

    /**
     * The state is stored as given, so passing null here makes a later hashCode call throw
     * NullPointerException.
     */
    public ActionData(long id, long taskId, int actionUiType, String owner,
            String comments, int actionOrder,
            ActionStateType actionStateType, int actionErrorSize) {
        this.id = id;
        this.taskId = taskId;
        this.actionUiType = actionUiType;
        this.owner = owner;
        this.comments = comments;
        this.actionOrder = actionOrder;
        this.actionStateType = actionStateType;
        this.actionErrorSize = actionErrorSize;
    }

    /**
     * This is a shallow copy for subclasses: the String and state references are shared with the
     * source. Sharing the Strings has no effect because String is immutable.
     */
    protected ActionData(ActionData actionData) {
        this.id = actionData.id;
        this.taskId = actionData.taskId;
        this.actionUiType = actionData.actionUiType;
        this.owner = actionData.owner;
        this.comments = actionData.comments;
        this.actionOrder = actionData.actionOrder;
        this.actionStateType = actionData.actionStateType;
        this.actionErrorSize = actionData.actionErrorSize;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getActionUiType() {
        return actionUiType;
    }

    public void setActionUiType(int actionUiType) {
        this.actionUiType = actionUiType;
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

    public int getActionOrder() {
        return actionOrder;
    }

    public void setActionOrder(int actionOrder) {
        this.actionOrder = actionOrder;
    }

    public ActionStateType getActionStateType() {
        return actionStateType;
    }

    public void setActionStateType(ActionStateType actionStateType) {
        this.actionStateType = actionStateType;
    }

    public int getActionErrorSize() {
        return actionErrorSize;
    }

    public void setActionErrorSize(int actionErrorSize) {
        this.actionErrorSize = actionErrorSize;
    }

    /**
     * Prints every field on one line in the form {id=5 taskId=2 ... actionErrorSize=0}; a null
     * owner or comments prints as null.
     */
    public String toString() {
        return "{" +
                "id=" + getId() +
                " taskId=" + getTaskId() +
                " actionUIType=" + getActionUiType() +
                " owner=" + getOwner() +
                " comments=" + getComments() +
                " actionOrder=" + getActionOrder() +
                " state=" + getActionStateType() +
                " actionErrorSize=" + getActionErrorSize() +
                '}';
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ActionData))
            return false;

        ActionData that = (ActionData) o;

        // The primitive fields are compared first. The state is compared with !=, so two states
        // match only when they are the same instance.
        if (actionErrorSize != that.actionErrorSize)
            return false;
        if (actionOrder != that.actionOrder)
            return false;
        if (actionUiType != that.actionUiType)
            return false;
        if (id != that.id)
            return false;
        if (actionStateType != that.actionStateType)
            return false;
        if (taskId != that.taskId)
            return false;
        if (comments != null ? !comments.equals(that.comments) :
                that.comments != null)
            return false;
        if (owner != null ? !owner.equals(that.owner) : that.owner != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result;
        // A long is folded into an int by XOR-ing its high 32 bits into its low 32 bits. For
        // example, id 4294967298 (2^32 + 2) gives 1 ^ 2 = 3.
        result = (int) (id ^ (id >>> 32));
        result = 29 * result + (int) (taskId ^ (taskId >>> 32));
        result = 29 * result + actionUiType;
        result = 29 * result + (owner != null ? owner.hashCode() : 0);
        result = 29 * result + (comments != null ? comments.hashCode() : 0);
        result = 29 * result + actionOrder;
        // The state contributes its type id rather than its identity hash. Since equals requires
        // the same state instance, equal actions feed the same state into this step.
        result = 29 * result + actionStateType.getTypeId();
        result = 29 * result + actionErrorSize;
        return result;
    }
}
