/*
 * Defines string names for policy levels, one public static field per level.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.util;

public class PolicyLevels {
    
    /**
     * Each value is its field name in camel case without underscores, for example STORAGE_POOL
     * holds "StoragePool" and DATA_STORE holds "DataStore".
     */
    public static String GLOBAL = "Global";
    public static String STORAGE = "Storage";
    public static String HOST = "Host";
    public static String TAPE = "Tape";
    public static String STORAGE_POOL = "StoragePool";
    public static String DATA_STORE = "DataStore";
    public static String VOLUME = "Volume";
    public static String INTERNAL_VOLUME = "InternalVolume";
    
    public static String SERVICE_LEVEL = "ServiceLevel";
    
    public static String PERFORMANCE = "Performance";
}
