/*
 * Remote EJB contract for policy management: callers find the policy types that apply to a data
 * object class, resolve targets for objects or violations, read a profile for a set of targets,
 * then set or remove conditions for those targets. Policies are also read by context, by data
 * object ids or by PolicyReference, and a map from policy type to violation severity can be read
 * and replaced. Data objects are named by a class plus a set of long ids throughout, and results
 * keyed by id come back as maps. Arguments and results cross the remote boundary by value.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Policy;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PolicyConditions;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PolicyProfile;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PolicyReference;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PolicyTarget;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationSeverity;
import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;

import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface PolicyRemote {
    /**
     * Portable global JNDI name for lookup, in the form java:global, module, bean name, then the
     * fully qualified remote interface after the '!'.
     */
    public static final String JNDI_NAME = "java:global/compose/PolicyBean!com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.remote.PolicyRemote";

    Set<String> getPolicyTypesByDataObjectClass(
            final Class<? extends DataObject> dataObjectClass)
            throws ServerInterfaceException;

    /**
     * Result maps each requested data object id to its set of targets for one policy type; the
     * annotation ties it to POLICY and ANNOTATION_VALUE updates.
     */
    @InvalidatedBy(value = { UpdateType.POLICY, UpdateType.ANNOTATION_VALUE })
    Map<Long, Set<PolicyTarget>> getPolicyTargetsByPolicyTypeAndDataObjects(
            final String policyType,
            final Class<? extends DataObject> dataObjectClass,
            final Set<Long> dataObjectIds) throws ServerInterfaceException;

    /**
     * Keyed by violation id with a single target per violation, and, unlike the method above, it
     * carries no InvalidatedBy annotation.
     */
    Map<Long, PolicyTarget> getPolicyTargetsByViolations(
            final String policyType, final Set<Long> violationIds)
            throws ServerInterfaceException;

    /**
     * Collapses a whole set of targets into one profile, so callers pass every target they intend
     * to edit before calling setPolicyConditions or removePolicies.
     */
    @InvalidatedBy(value = { UpdateType.POLICY, UpdateType.ANNOTATION_VALUE })
    PolicyProfile getPolicyProfileByPolicyTargets(
            final String policyType,
            final Set<PolicyTarget> policyTargetsSet) throws ServerInterfaceException;

    void setPolicyConditions(final String policyType,
            final Set<PolicyTarget> policyTargets,
            final PolicyConditions policyConditions)
            throws ServerInterfaceException;

    void removePolicies(final String policyType,
            final Set<PolicyTarget> policyTargets)
            throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.POLICY)
    Set<Policy> getPolicies(Context context) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.POLICY)
    Set<Policy> getGlobalPolicies(Context context) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.POLICY)
    Map<Long, Set<Policy>> getPoliciesByDataObjects(Context context, Class<? extends DataObject> dataObjectClass, Set<Long> dataObjectIds) throws ServerInterfaceException;

    /**
     * Returns at most one Policy per data object id for the given type, whereas
     * getPoliciesByDataObjects returns a set per id; it has no InvalidatedBy annotation.
     */
    Map<Long, Policy> getPoliciesByDataObjectsAndType(Context context, Class<? extends DataObject> dataObjectClass, Set<Long> dataObjectIds, String policyType) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.POLICY)
    Set<Policy> getPolicies(Context context, Set<PolicyReference> policyReferences) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.POLICY)
    Policy getPolicy(Context context, PolicyReference policyReference) throws ServerInterfaceException;

    /**
     * Severity map keyed by policy type string, the same strings that
     * getPolicyTypesByDataObjectClass returns.
     */
    Map<String, ViolationSeverity> getViolationSeverityByPolicyType() throws ServerInterfaceException;

    void setViolationSeverityByPolicyType(Map<String, ViolationSeverity> violationSeverityByPolicyType) throws ServerInterfaceException;
}
