/*
 * Declares one get-and-set pair for a long time value and another for a string parameter map.
 */
package com.seldania.sanscreen.server.dataobject;

import java.util.Map;

public interface Context {
    long getTimeContext();
    void setTimeContext(long time);
    Map<String, String> getParametersContext();
    void setParametersContext(Map<String, String> parameters);
}
