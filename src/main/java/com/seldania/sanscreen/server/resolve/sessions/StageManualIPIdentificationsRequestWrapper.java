/*
 * Carries the stageManualIPIdentifications arguments as the one request object the HTTP client
 * posts; its fields match ResolveIpRequestWrapper and ValidateIpRequestWrapper field for field.
 */
package com.seldania.sanscreen.server.resolve.sessions;

import com.soltevo.ci.ar.resolve.IpIdentification;

import java.util.Set;

class StageManualIPIdentificationsRequestWrapper {
    Set<IpIdentification> identificationAddUpdates;
    Set<String> addressesToRemove;
    boolean resolveMissingIPs;

    public StageManualIPIdentificationsRequestWrapper() {
    }

    StageManualIPIdentificationsRequestWrapper(Set<IpIdentification> identificationAddUpdates, Set<String> addressesToRemove, boolean resolveMissingIPs) {
        this.identificationAddUpdates = identificationAddUpdates;
        this.addressesToRemove = addressesToRemove;
        this.resolveMissingIPs = resolveMissingIPs;
    }
}
