/*
 * Describes a context of type TIME that pins inventory views to one point in time, adding that
 * time to the inherited context data and to equality.
 */
package com.seldania.sanscreen.server.interfaces.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A context that looks at the inventory as it was at a given time.
 */
@SuppressWarnings("serial")
public class TimeContext extends Context implements Serializable {
    private static final long serialVersionUID = 1L;

    private Date time;

    public TimeContext(long id, Date createTime, String userId, Date time) {
        super(id, createTime, ContextType.TIME, userId);
        this.time = time;
    }

    /**
     * Leaves time null, and both equals and hashCode accept a null time.
     */
    private TimeContext() {
    }

    public Date getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        // The cast runs only after super.equals returned true.
        TimeContext that = (TimeContext) o;
        return time != null ? time.equals(that.time) : that.time == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (time != null ? time.hashCode() : 0);
    }
}
