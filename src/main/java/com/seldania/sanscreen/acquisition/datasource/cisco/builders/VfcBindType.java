package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

/**
 * Type of the value that identifies what a virtual Fibre Channel interface is bound to.
 */
public enum VfcBindType {
    interfaceIndex (1),
    macAddress (2);
    
    private final int e;
    
    private VfcBindType(int e) {
        this.e = e;
    }

    /**
     * Maps the numeric value to its constant; any value other than 1 or 2 throws
     * IndexOutOfBoundsException.
     */
    public static VfcBindType valueOf(int e) {
        for (VfcBindType type : values()) {
            if (type.e == e) {
                return type;
            }
        }
        throw new IndexOutOfBoundsException("Invalid enum value " + e);
    }
}
