/*
 * Keyed collection of WWN-based members belonging to one zone, looked up by member WWN.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeWWNZoneMembers extends BrocadeCollection<BrocadeZone, BrocadeWWNZoneMember.Key, BrocadeWWNZoneMember> {

    BrocadeWWNZoneMembers(BrocadeZone parent) {
        super(parent);
    }
}
