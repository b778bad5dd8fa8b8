/*
 * Storage synchronization modes, each with a long display name that getByName matches and getName
 * returns.
 */
package com.seldania.sanscreen.types;

public enum StorageSynchronizationModeType {
	SYNC("SYNCHRONOUS"),
    ASYNC("ASYNCHRONOUS"),
    SEMI_SYNC("SEMI_SYNCHRONOUS"),
    COPY("COPY"),
    UNKNOWN("UNKNOWN");
    
    private String name;

    private StorageSynchronizationModeType(String name) {
    	this.name = name;
    }
    
    /**
     * Matches the long name, such as "SYNCHRONOUS", not the constant name, and the match is
     * case-sensitive. An unmatched name throws IllegalArgumentException, and a null name throws
     * NullPointerException from equals.
     */
    public static StorageSynchronizationModeType getByName(String name) {
    	for (StorageSynchronizationModeType modeType : StorageSynchronizationModeType.values()) {
    		if (name.equals(modeType.name)) {
    			return modeType;
    		}
    	}
    	throw new IllegalArgumentException(name + " StorageSynchronizationModeType is not supported");
    }

	public String getName() {
		return name;
	}
	
	public static StorageSynchronizationModeType[] getAll() {
		return StorageSynchronizationModeType.values();
	}
}
