/*
 * Carries the stageManualFCIdentifications arguments as the one request object the HTTP client
 * posts; its fields match ResolveFcRequestWrapper and ValidateFcRequestWrapper field for field.
 */
package com.seldania.sanscreen.server.resolve.sessions;

import com.soltevo.ci.ar.resolve.FcIdentification;

import java.util.Set;

class StageManualFCIdentificationsRequestWrapper {
    Set<FcIdentification> identificationAddUpdates;
    Set<String> wwnsToRemove;
    boolean resolveMissingIPs;

    public StageManualFCIdentificationsRequestWrapper() {
    }

    StageManualFCIdentificationsRequestWrapper(Set<FcIdentification> identificationAddUpdates, Set<String> wwnsToRemove, boolean resolveMissingIPs) {
        this.identificationAddUpdates = identificationAddUpdates;
        this.wwnsToRemove = wwnsToRemove;
        this.resolveMissingIPs = resolveMissingIPs;
    }
}
