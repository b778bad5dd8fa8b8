/*
 * States a Brocade port reports for its physical link, with Unknown as the fallback for text that
 * matches none of them.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public enum BrocadePortPhysicalState {
    No_Card,
    No_Module,
    No_Light,
    No_SigDet,
    Mod_Val,
    Mod_Inv,
    No_Sync,
    In_Sync,
    Laser_Flt,
    Port_Flt,
    Diag_Flt,
    Lock_Ref,
    Testing,
    Offline,
    Online,
    Transient,
    Unknown;

    /**
     * Parse physical state
     * @param physicalState
     * @return {@link #Unknown} if passed state is unrecognized
     */
    public static BrocadePortPhysicalState parsePhysicalState(String physicalState) {
        // Matches against the constant names ignoring case, so "online" and "NO_LIGHT" both parse.
        // Null text matches nothing and gives Unknown.
        for (BrocadePortPhysicalState bpps : values()) {
            if (bpps.toString().equalsIgnoreCase(physicalState)) {
                return bpps;
            }
        }
        return Unknown;
    }
}
