/*
 * Holds a fabric's FC routers keyed by WWN; re-adding a WWN returns the stored router.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeFCRouters extends BrocadeCollection<BrocadeFabric, BrocadeFCRouter.Key, BrocadeFCRouter>{
    BrocadeFCRouters(BrocadeFabric parent) {
        super(parent);
    }
}
