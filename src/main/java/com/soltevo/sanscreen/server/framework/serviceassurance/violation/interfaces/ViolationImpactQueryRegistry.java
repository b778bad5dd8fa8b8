/*
 * Keeps one ViolationImpactQuery per violation type string in a HashMap. Registering the same type
 * again replaces the earlier query, and unregistered types look up as null. isEmpty tells whether
 * anything has been registered.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * All the ViolationImpactQuery queries are being registered here.
 *
 */
public class ViolationImpactQueryRegistry {
    private Map<String, ViolationImpactQuery> violationTypeToImpactQuery = new HashMap<>();

    public void registerViolationImpactQuery(String violationType, ViolationImpactQuery impactQuery) {
        violationTypeToImpactQuery.put(violationType, impactQuery);
    }

    public ViolationImpactQuery getImpactQueryByViolationType(String violationType) {
        return violationTypeToImpactQuery.get(violationType);
    }

    public boolean isEmpty() {
        return violationTypeToImpactQuery.isEmpty();
    }
}
