/*
 * Fixed PolicyTarget described as "Global"; the constructor is private, so code obtains it through
 * the shared INSTANCE.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

public final class GlobalPolicyTarget extends PolicyTarget {
    private static final long serialVersionUID = -1L;
    public static final GlobalPolicyTarget INSTANCE = new GlobalPolicyTarget();

    private GlobalPolicyTarget() {
        super("Global");
    }
}
