/*
 * Declares three filter constants, ALL, PLANNED and NOT_PLANNED, which carry no data.
 */
package com.seldania.sanscreen.types;

public enum ViolationPlannedFilterType {

    ALL(),
    PLANNED(),
    NOT_PLANNED();

    ViolationPlannedFilterType(){
    }

}
