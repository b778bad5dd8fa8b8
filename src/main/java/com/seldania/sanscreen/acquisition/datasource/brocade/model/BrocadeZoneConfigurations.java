/*
 * Keyed collection of the zone configurations in one fabric, also carrying a flag for whether they
 * are in effect.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeZoneConfigurations extends BrocadeCollection<BrocadeFabric, BrocadeZoneConfiguration.Key, BrocadeZoneConfiguration> {


    protected BrocadeZoneConfigurations(BrocadeFabric parent) {
        super(parent);
    }

    /**
     * Defaults to true until setZoneConfigurationsInEffect(false) is called.
     */
    private boolean zoneConfigurationsInEffect = true;

    public boolean isZoneConfigurationsInEffect() {
        return zoneConfigurationsInEffect;
    }

    public void setZoneConfigurationsInEffect(boolean zoneConfigurationsInEffect) {
        this.zoneConfigurationsInEffect = zoneConfigurationsInEffect;
    }
}
