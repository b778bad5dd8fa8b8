/*
 * Abstract serializable base for contexts that record when and by whom an operation runs: an id, a
 * creation time, a ContextType and a user id. It also records the client IP, taken from the name
 * of the constructing thread. Subclasses fix the type by passing it to the public constructor.
 * Value equality and hashing cover all five fields. The static getTime turns a TIME or CURRENT
 * context into a millisecond value and rejects any other type.
 */
package com.seldania.sanscreen.server.interfaces.data;

import java.io.Serializable;
import java.util.Date;

/**
 * The parent class of the contexts
 */
@SuppressWarnings("serial")
public abstract class Context implements Serializable {
    private long id;
    private Date createTime;
    private ContextType type;
    private String userId;
    private String userIp;

    protected Context() {
    }

    public Context(long id, Date createTime, ContextType type, String userId) {
        this.id = id;
        this.createTime = createTime;
        this.type = type;
        this.userId = userId;
        // Captured at construction, so the IP depends on which thread builds the context;
        // setUserIp can replace it later.
        this.userIp = getClientIpAddress();
    }

    public long getId() {
        return id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public ContextType getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Context context = (Context) o;

        if (id != context.id)
            return false;
        // createTime is dereferenced directly, so the compared context needs a non-null creation
        // time. hashCode has the same requirement for both createTime and type.
        if (!createTime.equals(context.createTime))
            return false;
        if (type != context.type)
            return false;
        if (userId != null ? !userId.equals(context.userId) : context.userId != null)
            return false;
        if (userIp != null ? !userIp.equals(context.userIp) : context.userIp != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + createTime.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (userIp != null ? userIp.hashCode() : 0);
        return result;
    }

    /**
     * A TIME context yields its stored time in epoch millis through TimeContext, and a CURRENT
     * context yields the fixed value 4999999999999. TASK throws UnsupportedOperationException,
     * with the context's class in the message.
     */
    public static long getTime(Context context) throws UnsupportedOperationException {
        if (context.getType() == ContextType.TIME) {
            return ((TimeContext) context).getTime().getTime();
        } else if (context.getType() == ContextType.CURRENT) {
            return 4999999999999L;
        } else {
            throw new UnsupportedOperationException(" context does not support get time. " + context.getClass());
        }
    }

    private static String getClientIpAddress() {
        //Thread name contains calling ip address as //Thread-TP-Processor115[/203.0.113.20:57294]
        String currentThreadName = Thread.currentThread().getName();
        // With no '[' indexOf gives -1, so begin is 0 and the whole thread name is returned.
        // Otherwise a ']' must follow, or substring throws. The bracketed text is split on ':' and
        // the part before the first colon is kept, so a name ending in [/host:port] yields
        // "/host".
        int begin = currentThreadName.indexOf('[') + 1;
        if (begin > 0) {
            int end = currentThreadName.indexOf(']') - 1;
            String ipAddress[] = currentThreadName.substring(begin, end).split(":");
            return ipAddress[0];
        } else {
            return currentThreadName;
        }
    }
}
