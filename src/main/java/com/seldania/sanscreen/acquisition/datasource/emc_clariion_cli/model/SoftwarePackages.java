/*
 * Keeps one instance's software packages in a node map keyed by package key (instance key plus
 * name).
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SoftwarePackages  extends NodeMap<ClariionInstance, SoftwarePackage.SoftwarePackageKey, SoftwarePackage> {

    protected SoftwarePackages(ClariionInstance parent) {
        super(parent);
    }

    @Override
    public boolean add(SoftwarePackage sp) {
        // Returns true only when put reports no earlier package stored under the same key.
        return put(sp.getKey(), sp) == null;
    }

}
