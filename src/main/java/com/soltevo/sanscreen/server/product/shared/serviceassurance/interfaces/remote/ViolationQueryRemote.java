/*
 * Remote EJB contract for reading violations: callers filter all violations in a context by type
 * strings, severities or both, fetch them by ViolationReference, or group them by policy or by
 * data object id. Further queries report per policy whether any violation exists and map each
 * impacted data object to the violations touching it. Every method except
 * getRegisteredDataObjectClasses takes a Context and carries an InvalidatedBy(VIOLATION)
 * annotation. The type strings used for filtering are of the same kind as the TYPE constants on
 * the PerformanceViolation subtypes.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PolicyReference;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationReference;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;
import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;

import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface ViolationQueryRemote
{
    /**
     * Portable global JNDI name: ViolationQueryBean with the fully qualified remote interface
     * after the '!'.
     */
    public static final String JNDI_NAME = "java:global/compose/ViolationQueryBean!com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote.ViolationQueryRemote";


    /**
     * Takes no Context and declares no checked exception; the classes it returns are the ones
     * valid as dataObjectClass in getViolationsByDataObjects.
     */
    Set<Class<? extends DataObject>> getRegisteredDataObjectClasses();

    @InvalidatedBy(UpdateType.VIOLATION)
    Violation getViolation(final Context context, final ViolationReference violationReference) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VIOLATION)
    Set<Violation> getViolations(Context context) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VIOLATION)
    Set<Violation> getViolationsBySeverities(Context context, Set<ViolationSeverity> configuredViolationSeverities)
            throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VIOLATION)
    Set<Violation> getViolationsByTypes(Context context, Set<String> types) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VIOLATION)
    Set<Violation> getViolationsByTypesAndSeverities(Context context, Set<String> configuredViolationTypes, Set<ViolationSeverity> configuredViolationSeverities)
            throws ServerInterfaceException;

    /**
     * Overload of getViolations that returns a map keyed by the requested references rather than a
     * flat set.
     */
    @InvalidatedBy(UpdateType.VIOLATION)
    Map<ViolationReference, Violation> getViolations(Context context, Set<ViolationReference> violationReferences) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VIOLATION)
    Map<PolicyReference, Set<Violation>> getViolationsByPolicies(Context context, Set<PolicyReference> policyReferences) throws ServerInterfaceException;

    /**
     * Groups violations by data object id for a single class; unlike its neighbours it declares no
     * ServerInterfaceException.
     */
    @InvalidatedBy(UpdateType.VIOLATION)
    Map<Long, Set<Violation>> getViolationsByDataObjects(Context context, Class<? extends DataObject> dataObjectClass, Set<Long> dataObjectIds);

    /**
     * Returns only a flag per policy, so callers can test for violations without loading them.
     */
    @InvalidatedBy(UpdateType.VIOLATION)
    Map<PolicyReference, Boolean> getHasViolationsByPolicies(Context context, Set<PolicyReference> policyReferences) throws ServerInterfaceException;

    /**
     * Reverses the violation-to-element link: each impacted DataObjectReference maps to the subset
     * of the given violation references that affect it.
     */
    @InvalidatedBy(UpdateType.VIOLATION)
    Map<DataObjectReference, Set<ViolationReference>> getImpactedElementsByViolations(Context context, Set<ViolationReference> violationReferences) throws ServerInterfaceException;
}
