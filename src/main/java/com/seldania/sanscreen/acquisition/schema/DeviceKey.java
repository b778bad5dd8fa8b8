/*
 * Key that also yields a performance key string.
 */
package com.seldania.sanscreen.acquisition.schema;

public interface DeviceKey<O> extends Key<O> {
    
    public String getPerformanceKeyString();
}
