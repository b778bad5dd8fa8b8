/*
 * Keyed collection of the zones in one zone configuration, looked up by zone name.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeZones extends BrocadeCollection<BrocadeZoneConfiguration, BrocadeZone.Key, BrocadeZone> {

    BrocadeZones(BrocadeZoneConfiguration parent) {
        super(parent);
    }

}
