/*
 * Implements Context with a long time and an optional parameter map. Equality, hashing and the
 * text form all depend on the time alone.
 */
package com.seldania.sanscreen.server.dataobject;

import java.io.Serializable;
import java.util.Map;

public class TimeContext implements Context, Serializable
{
    private static final long serialVersionUID = 1L;
    protected long time;
    protected Map<String, String> parameters;

    public TimeContext(final long time)
    {
        this.time = time;
    }

    /**
     * Leaves time at 0 and parameters null; only subclasses and classes in this package can call
     * it.
     */
    protected TimeContext()
    {
    }

    @Override
    public long getTimeContext()
    {
        return time;
    }

    @Override
    public void setTimeContext(final long time)
    {
        this.time = time;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        // instanceof lets a subclass instance equal a TimeContext with the same time. Parameters
        // are not compared, so contexts with different maps still count as equal.
        if (!(o instanceof TimeContext)) return false;

        TimeContext timeContext = (TimeContext)o;

        if (time != timeContext.time) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return (int)(time ^ (time >>> 32));
    }

    @Override
    public Map<String, String> getParametersContext()
    {
        return parameters;
    }

    @Override
    public void setParametersContext(final Map<String, String> parameters)
    {
        this.parameters = parameters;
    }

    @Override
    public String toString()
    {
        return "TimeContext{" +
                "time=" + time +
                '}';
    }

}
