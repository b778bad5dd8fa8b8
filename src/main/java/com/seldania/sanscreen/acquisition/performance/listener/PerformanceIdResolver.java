package com.seldania.sanscreen.acquisition.performance.listener;

import com.seldania.sanscreen.acquisition.performance.samples.server.ServerObjectType;

/**
 * Interface to resolve native key to server id (CMDB).
 */
public interface PerformanceIdResolver {
    /**
     * Resolve key for object.
     *
     * @param key the key from recording
     * @param element type of object
     * @return server id or null if not resolved
     */
    ServerId resolveKey(String key, ServerObjectType element);
}
