/*
 * Maps numeric physical class codes 1 to 12 to enum constants, each with a sort order in which
 * chassis ranks 1, module 2 and every other class shares 12.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

public enum CiscoPhysicalClass {
    other(1, 12),
    unknown(2, 12),
    chassis(3, 1),
    backplane(4, 12),
    container(5, 12),
    powerSupply(6, 12),
    fan(7, 12),
    sensor(8, 12),
    module(9, 2),
    port(10, 12),
    stack(11, 12),
    cpu(12, 12);

    private final int e;
    private final int sortOrder;

    private CiscoPhysicalClass(int e, int sortOrder) {
        this.e = e;
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getValue() {
        return e;
    }

    /**
     * Linear scan over values(); a code with no constant, such as 0 or 13, falls back to other.
     */
    public static CiscoPhysicalClass valueOf(int e) {
        for (CiscoPhysicalClass ciscoPhysicalClass : values()) {
            if (ciscoPhysicalClass.e == e) {
                return ciscoPhysicalClass;
            }
        }
        return other;
    }
}
