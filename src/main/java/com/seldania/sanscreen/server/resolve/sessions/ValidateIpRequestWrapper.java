/*
 * Bundles the validateIp arguments (IP identifications, addresses to remove and the
 * resolveMissingIPs flag) into the single request object that the HTTP client posts; the
 * no-argument constructor leaves every field at its default.
 */
package com.seldania.sanscreen.server.resolve.sessions;

import com.soltevo.ci.ar.resolve.IpIdentification;

import java.util.Set;

class ValidateIpRequestWrapper {
    Set<IpIdentification> identificationAddUpdates;
    Set<String> addressesToRemove;
    boolean resolveMissingIPs;

    public ValidateIpRequestWrapper() {
    }

    ValidateIpRequestWrapper(final Set<IpIdentification> identificationAddUpdates, final Set<String> addressesToRemove, final boolean resolveMissingIPs) {
        this.identificationAddUpdates = identificationAddUpdates;
        this.addressesToRemove = addressesToRemove;
        this.resolveMissingIPs = resolveMissingIPs;
    }
}
