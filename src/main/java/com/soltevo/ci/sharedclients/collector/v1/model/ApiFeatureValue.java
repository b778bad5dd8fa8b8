/*
 * Feature flag state for one tenant and feature; FeatureFlagCache reads only active, and toString
 * prints all three fields through Guava's helper.
 */
package com.soltevo.ci.sharedclients.collector.v1.model;

import com.google.common.base.MoreObjects;

public class ApiFeatureValue {
    public String tenantId;
    public String featureId;
    public boolean active;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("tenantId", tenantId)
                .add("featureId", featureId)
                .add("active", active)
                .toString();
    }
}
