/*
 * Keyed collection of WWN aliases owned by one fabric, identified by the full alias key.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeWWNAliases extends BrocadeCollection<BrocadeFabric, BrocadeWWNAlias.Key, BrocadeWWNAlias> {

    BrocadeWWNAliases(BrocadeFabric parent) {
        super(parent);
    }
}
