/*
 * Remote EJB interface, looked up under JNDI_NAME, that handles FC and IP resolves together in one
 * call. Its two methods take the same five arguments, two resolve lists, two removal sets and a
 * flag, and both return String-keyed ValidationInfo maps.
 */
package com.seldania.sanscreen.server.resolve.sessions;

import com.soltevo.ci.ar.engine.ArException;
import com.soltevo.ci.ar.resolve.FcResolve;
import com.soltevo.ci.ar.resolve.IpResolve;
import com.soltevo.ci.ar.validator.ValidationInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface ResolveSession {
    String JNDI_NAME = "java:global/compose/ResolveSessionBean!com.seldania.sanscreen.server.resolve.sessions.ResolveSession";

    /**
     * Failures are reported as ArException here, not as the ResolveException used by
     * IdentificationSession.
     */
    public Map<String, ValidationInfo> resolve(List<FcResolve> fcResolves, List<IpResolve> ipResolves,
                                               Set<String> fcWwnsToRemove, Set<String> ipAddressesToRemove,
                                               boolean resolveMissingIPs) throws ArException;

    public Map<String, ValidationInfo> validate(List<FcResolve> fcResolves, List<IpResolve> ipResolves,
                                                Set<String> fcWwnsToRemove, Set<String> ipAddressesToRemove,
                                                boolean resolveMissingIPs) throws ArException;
}
