/*
 * An immutable key/value parameter tied to a template by its id. It has the same shape and value
 * semantics as the task-level and action-level parameter classes, keyed here by templateId. Its
 * fields never change after construction, so its hash stays fixed and it can serve as a hash key.
 */
package com.seldania.sanscreen.server.dataobject.task;

import java.io.Serializable;

public class TaskTemplateParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long templateId;

    private final String paramKey;

    private final String paramValue;

    public TaskTemplateParam(long templateId, String paramKey,
            String paramValue) {
        this.templateId = templateId;
        this.paramKey = paramKey;
        this.paramValue = paramValue;
    }

    public long getTemplateId() {
        return templateId;
    }

    public String getParamKey() {
        return paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder("{");
        buffer.append("templateId=").append(getTemplateId())
            .append(" paramKey=").append(getParamKey())
            .append(" paramValue=").append(getParamValue());
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * The template id is compared first as a primitive. The key and the value are each compared
     * null-safely, with a null matching only another null.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TaskTemplateParam))
            return false;

        TaskTemplateParam that = (TaskTemplateParam) o;

        if (templateId != that.templateId)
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
        // XORs the template id's high and low 32 bits into an int, then mixes in the key and value
        // hashes with multiplier 29, using 0 for null.
        result = (int) (templateId ^ (templateId >>> 32));
        result = 29 * result + (paramKey != null ? paramKey.hashCode() : 0);
        result = 29 * result + (paramValue != null ? paramValue.hashCode() : 0);
        return result;
    }
}
