/*
 * Holds a zone's domain/port members; adding an existing pair returns the stored member.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeDomainPortZoneMembers extends BrocadeCollection<BrocadeZone, BrocadeDomainPortZoneMember.Key, BrocadeDomainPortZoneMember>{
    BrocadeDomainPortZoneMembers(BrocadeZone parent) {
        super(parent);
    }
}
