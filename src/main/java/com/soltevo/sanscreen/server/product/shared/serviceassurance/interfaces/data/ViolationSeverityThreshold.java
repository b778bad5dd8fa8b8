/*
 * Answers yes or no for a severity per threshold constant through isUnder: NONE answers false,
 * WARNING answers true even for null, and CRITICAL answers true only for
 * ViolationSeverity.CRITICAL.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

public enum ViolationSeverityThreshold {
    NONE {
        public boolean isUnder(ViolationSeverity violationSeverity) {
            return false;
        }
    },
    WARNING {
        public boolean isUnder(ViolationSeverity violationSeverity) {
            return true;
        }
    },
    CRITICAL {
        public boolean isUnder(ViolationSeverity violationSeverity) {
            return violationSeverity == ViolationSeverity.CRITICAL;
        }
    };

    public abstract boolean isUnder(ViolationSeverity violationSeverity);

}
