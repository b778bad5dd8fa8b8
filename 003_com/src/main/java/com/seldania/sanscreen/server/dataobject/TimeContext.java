package com.seldania.sanscreen.server.dataobject;

import java.io.Serializable;
import java.util.Map;

/**This class (bean) is a {@link Context} defined by a point in time.
 */

public class TimeContext implements  Context, Serializable {
    private static final long serialVersionUID = 1L;
    protected long time;
    protected Map<String, String> parameters;
     
    public TimeContext(long time) {
        this.time = time;
    }

    /**
     * Leaves time at 0 and parameters null until they are set.
     */
    protected TimeContext() { 
        
    }
    
    /**
	 * @return the time of this context.
	 * @see Context
	 */

    @Override
    public long getTimeContext() {
        return time;
    }

    /**
    * Sets the time of this context.
    * @param time a time long value representing a point in time.  
    */

    @Override
    public void setTimeContext(long time) {
        this.time = time;
    }

    /**
     * Only time is compared. Contexts with different parameters are equal, and subclass instances
     * can equal a plain TimeContext.
     */
    @Override
    public boolean equals(Object o) {
        if(this==o)  {
            return true;
        }
        if(!(o instanceof TimeContext))  {
            return false;
        }
        TimeContext timeContext = (TimeContext)o;
        if(time!=timeContext.time)  {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into 32 bits and uses only time, matching equals. For time = 2^32
        // + 1: (2^32 + 1) ^ 1 = 2^32, cast to int gives 0.
        return (int)(time ^ (time >>> 32));
    }

    @Override
    public Map<String, String> getParametersContext() {
        // Returns the stored map itself, so edits through it change this context.
        return parameters;
    }

    @Override
    public void setParametersContext(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        return "TimeContext{" + "time=" + time + '}';
    }
}
