/*
 * An immutable key/value pair tied to an action by the action's id; all three fields are final and
 * set only in the constructor. Equality and hashing cover the id, the key and the value together,
 * so one key with two different values gives two distinct parameters.
 */
package com.seldania.sanscreen.server.dataobject.task;

import java.io.Serializable;

public class ActionParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long actionId;

    private final String paramKey;

    private final String paramValue;

    public ActionParam(long actionId, String paramKey, String paramValue) {
        this.actionId = actionId;
        this.paramKey = paramKey;
        this.paramValue = paramValue;
    }

    public long getActionId() {
        return actionId;
    }

    public String getParamKey() {
        return paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

    public String toString() {
        final StringBuilder sb =
                new StringBuilder("{");
        sb.append("actionId=").append(getActionId())
            .append(" paramKey=").append(getParamKey())
            .append(" paramValue=").append(getParamValue());
        sb.append('}');
        return sb.toString();
    }

    /**
     * The key and the value may each be null; a null matches only another null.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ActionParam))
            return false;

        ActionParam actionParam = (ActionParam) o;

        if (actionId != actionParam.actionId)
            return false;
        if (paramKey != null ? !paramKey.equals(actionParam.paramKey) :
                actionParam.paramKey != null)
            return false;
        if (paramValue != null ? !paramValue.equals(actionParam.paramValue) :
                actionParam.paramValue != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result;
        // The action id is folded to an int by XOR of its two 32-bit halves. The key and value
        // hashes are then mixed in with multiplier 29, using 0 for null.
        result = (int) (actionId ^ (actionId >>> 32));
        result = 29 * result + (paramKey != null ? paramKey.hashCode() : 0);
        result = 29 * result + (paramValue != null ? paramValue.hashCode() : 0);
        return result;
    }
}
