/*
 * Holds the violation references and new severity that
 * ViolationRemoteEjbHttpClient.setViolationSeverity sends together as one request object.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationReference;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;

import java.util.Set;

class SetViolationSeverityRequestWrapper {

    Set<ViolationReference> violationReferences;

    ViolationSeverity severity;

    public SetViolationSeverityRequestWrapper() {

    }

    /**
     * Package-private, so only code in this package, such as the violation client, builds a filled
     * wrapper; the set is stored as passed, not copied.
     */
    SetViolationSeverityRequestWrapper(Set<ViolationReference> violationReferences, ViolationSeverity severity) {
        this.violationReferences = violationReferences;
        this.severity = severity;
    }
}
