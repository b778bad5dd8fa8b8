/*
 * Management interface that starts and stops the periodic profiling schedule and returns read-only
 * views of its latest stats.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import java.util.Map;

public interface ProfilingManagerMBean {

    void startProfiling();

    void stopProfiling();

    Map<String, Object> displaySystemProfilingStats();

    Map<Long, String> displayDataSourceProfilingStats();

    Map<String, String> displayTaskQueueStats();

}
