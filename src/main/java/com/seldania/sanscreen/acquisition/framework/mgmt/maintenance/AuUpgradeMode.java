/*
 * Lists the AU upgrade modes: AuUpgrade reads a copied image for MANUAL, downloads one for AUTO,
 * and proceeds no further for UNKNOWN.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

public enum AuUpgradeMode {
    MANUAL("MANUAL"),
    AUTO("AUTO"),
    UNKNOWN("UNKNOWN");

    private final String mode;

    AuUpgradeMode(String mode) {
        this.mode = mode;
    }

    /**
     * Returns the stored string, which for each constant equals its own name.
     */
    public String getAuUpgradeMode(){
        return this.mode;
    }
}
