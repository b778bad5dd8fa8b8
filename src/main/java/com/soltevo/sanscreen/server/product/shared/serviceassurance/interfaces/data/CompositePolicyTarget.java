/*
 * Abstract PolicyTarget base whose constructor only forwards the target description to the parent.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data;

public abstract class CompositePolicyTarget extends PolicyTarget {

    protected CompositePolicyTarget(final String targetDescription) {
        super(targetDescription);
    }
}
