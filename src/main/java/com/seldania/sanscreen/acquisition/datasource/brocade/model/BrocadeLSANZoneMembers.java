/*
 * Collection of BrocadeLSANZoneMember items keyed by their WWN-based key and owned by a
 * BrocadeLSANZone.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeLSANZoneMembers extends BrocadeCollection<BrocadeLSANZone,BrocadeLSANZoneMember.Key,BrocadeLSANZoneMember> {
    protected BrocadeLSANZoneMembers(BrocadeLSANZone parent) {
        super(parent);
    }
}
