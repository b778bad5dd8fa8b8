/*
 * Keyed collection of AutoTierPolicyConstraint nodes for one AutoTierPolicy parent, built on
 * NodeMap.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class AutoTierPolicyConstraints
        extends NodeMap<AutoTierPolicy, AutoTierPolicyConstraint.AutoTierPolicyConstraintKey, AutoTierPolicyConstraint> {
    AutoTierPolicyConstraints(AutoTierPolicy parent) {
        super(parent);
    }
}
