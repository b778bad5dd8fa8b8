package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

/**
 * Type of the index of a zone member: a zone or an alias.
 */
public enum ZoneMemberIndexType {
    zone(1),
    alias(2),
    ;
    
    private final int e;
    
    ZoneMemberIndexType(int e) {
        this.e = e;
    }
    
    /**
     * Maps 1 to zone and 2 to alias; any other value throws IndexOutOfBoundsException.
     */
    public static ZoneMemberIndexType valueOf(int e) {
        for (ZoneMemberIndexType type : values()) {
            if (type.e == e) {
                return type;
            }
        }
        throw new IndexOutOfBoundsException("Invalid enum value " + e);
    }

}
