/*
 * Bundles the three resolveFc arguments into the single request object that the HTTP client posts;
 * the no-argument constructor leaves both sets null and resolveMissingIPs false.
 */
package com.seldania.sanscreen.server.resolve.sessions;

import com.soltevo.ci.ar.resolve.FcIdentification;

import java.util.Set;

class ResolveFcRequestWrapper {
    Set<FcIdentification> identificationAddUpdates;
    Set<String> wwnsToRemove;
    boolean resolveMissingIPs;

    public ResolveFcRequestWrapper() {
    }

    ResolveFcRequestWrapper(final Set<FcIdentification> identificationAddUpdates, final Set<String> wwnsToRemove, final boolean resolveMissingIPs) {
        this.identificationAddUpdates = identificationAddUpdates;
        this.wwnsToRemove = wwnsToRemove;
        this.resolveMissingIPs = resolveMissingIPs;
    }
}
