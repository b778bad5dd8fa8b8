/*
 * The two severity levels for violations, declared WARNING first and then CRITICAL.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

/**
 * The severity of a violation or of the policy that raises it.
 */
public enum ViolationSeverity {
    WARNING,
    CRITICAL
}
