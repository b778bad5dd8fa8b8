/*
 * Keyed collection of AutoTierPolicy nodes belonging to one Storage parent, built on NodeMap.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class AutoTierPolicies extends NodeMap<Storage, AutoTierPolicy.AutoTierPolicyKey, AutoTierPolicy> {
    AutoTierPolicies(Storage parent) {
        super(parent);
    }
}
