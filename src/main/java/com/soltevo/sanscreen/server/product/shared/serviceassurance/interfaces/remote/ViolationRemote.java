/*
 * Remote EJB contract for changing violations: callers set a severity on or dismiss a batch of
 * ViolationReferences and read or replace two separate notification configurations, one for
 * performance violations and one for assure violations. A bulk operation dismisses violations the
 * server considers outdated.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationNotificationConfiguration;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationReference;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.Set;

import javax.ejb.Remote;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Remote
public interface ViolationRemote
{
    /**
     * Portable global JNDI name: ViolationBean with the fully qualified remote interface after the
     * '!'.
     */
    public static final String JNDI_NAME = "java:global/compose/ViolationBean!com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote.ViolationRemote";


    void setViolationSeverity(Set<ViolationReference> violationReferences, ViolationSeverity severity) throws ServerInterfaceException;

    void dismissViolations(Set<ViolationReference> violationReferences) throws ServerInterfaceException;

    ViolationNotificationConfiguration getPerfViolationNotificationConfiguration() throws ServerInterfaceException;

    void setPerfViolationNotificationConfiguration(ViolationNotificationConfiguration configuration) throws ServerInterfaceException;

    ViolationNotificationConfiguration getAssureViolationNotificationConfiguration() throws ServerInterfaceException;

    void setAssureViolationNotificationConfiguration(ViolationNotificationConfiguration configuration) throws ServerInterfaceException;

    /**
     * NOT_SUPPORTED makes the container suspend any caller transaction while this bulk dismissal
     * runs, so the work is not bound into the caller's transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    void dismissOutdatedViolations() throws ServerInterfaceException;
}
