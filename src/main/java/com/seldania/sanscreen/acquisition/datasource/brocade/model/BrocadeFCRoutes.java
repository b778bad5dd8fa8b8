/*
 * Holds a router's routes keyed by WWN; re-adding a WWN returns the stored route.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

public class BrocadeFCRoutes extends BrocadeCollection<BrocadeFCRouter, BrocadeFCRoute.Key, BrocadeFCRoute>{
    BrocadeFCRoutes(BrocadeFCRouter parent) {
        super(parent);
    }
}
