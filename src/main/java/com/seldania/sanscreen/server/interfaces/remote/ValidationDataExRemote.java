/*
 * Declares the EJB remote interface for violation flags, policy presence and policy types over
 * hosts and FC or iSCSI logical paths, plus NAS path details for violations. Most queries take a
 * Context and either an explicit id set or no ids, and the no-id variants cover every FC or iSCSI
 * path. Results are maps keyed by Long holding Boolean flags, PolicyType values or info objects.
 * Violation flags are tagged VIOLATION, policy lookups are tagged with policy update types, and
 * NAS lookups are tagged FILER and HV_VIRTUAL_MACHINE.
 */
package com.seldania.sanscreen.server.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.annotations.SupportedTypes;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.inventory.Host;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;
import com.seldania.sanscreen.server.interfaces.data.validation.FcLogicalPath;
import com.seldania.sanscreen.server.interfaces.data.validation.IscsiLogicalPath;
import com.seldania.sanscreen.server.interfaces.data.validation.PolicyType;
import com.seldania.sanscreen.server.interfaces.data.validation.info.NasPathViolationInfo;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface ValidationDataExRemote {

    public static final String JNDI_NAME = "java:global/compose/ValidationDataExBean!com.seldania.sanscreen.server.interfaces.remote.ValidationDataExRemote";

    @InvalidatedBy(UpdateType.VIOLATION)
    @SupportedTypes({ Host.class, FcLogicalPath.class, IscsiLogicalPath.class })
    Map<Long, Boolean> getHasViolationsByDataObjects(Context context, Class<? extends DataObject> clazz,
            Set<Long> objectIds, boolean showNoiseViolation) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VIOLATION)
    Map<Long, Boolean> getHasViolationsByAllFcPaths(Context context, boolean showNoiseViolation)
            throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VIOLATION)
    Map<Long, Boolean> getHasViolationsByAllIscsiPaths(Context context, boolean showNoiseViolation)
            throws ServerInterfaceException;

    /**
     * Tagged with both the FC and the iSCSI host and path policy types, so policy updates for
     * either protocol appear in its list.
     */
    @InvalidatedBy({ UpdateType.FC_PATH_POLICY, UpdateType.FC_HOST_POLICY, UpdateType.ISCSI_HOST_POLICY,
            UpdateType.ISCSI_PATH_POLICY })
    Map<Long, Boolean> getHasPolicyByHosts(Context context, Set<Long> hostIds) throws ServerInterfaceException;

    @InvalidatedBy(UpdateType.VIOLATION)
    Map<Long, Boolean> getHasRedundancyViolationsByHosts(Context context, Set<Long> hostIds)
            throws ServerInterfaceException;

    /**
     * Unlike getHasPolicyByHosts, this list adds the FC global policy types and FC_PATH and
     * includes no iSCSI types.
     */
    @InvalidatedBy({ UpdateType.FC_PATH_POLICY, UpdateType.FC_HOST_POLICY, UpdateType.FC_CAPACITY_GLOBAL_POLICY,
            UpdateType.FC_STORAGE_GLOBAL_POLICY, UpdateType.FC_TAPE_GLOBAL_POLICY,
            UpdateType.FC_VOLUME_TYPES_GLOBAL_POLICY, UpdateType.FC_PATH })
    Map<Long, Boolean> getHasRedundancyPolicyByHosts(Context context, Set<Long> hostIds)
            throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.FC_HOST_POLICY, UpdateType.FC_PATH_POLICY })
    Map<Long, PolicyType> getPolicyTypeByFcPaths(Context context, Set<Long> pathIds) throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.FC_HOST_POLICY, UpdateType.FC_PATH_POLICY })
    Map<Long, PolicyType> getPolicyTypeByAllFcPaths(Context context) throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.ISCSI_PATH_POLICY, UpdateType.ISCSI_HOST_POLICY })
    Map<Long, PolicyType> getPolicyTypeByIscsiPaths(Context context, Set<Long> pathIds) throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.ISCSI_PATH_POLICY, UpdateType.ISCSI_HOST_POLICY })
    Map<Long, PolicyType> getPolicyTypeByAllIscsiPaths(Context context) throws ServerInterfaceException;

    /**
     * Returns a collection per host instead of a single PolicyType, so one host can map to several
     * types across FC and iSCSI.
     */
    @InvalidatedBy({ UpdateType.FC_HOST_POLICY, UpdateType.FC_PATH_POLICY, UpdateType.ISCSI_PATH_POLICY,
            UpdateType.ISCSI_HOST_POLICY })
    Map<Long, Collection<PolicyType>> getPolicyTypesByHosts(Context context, Set<Long> hostIds)
            throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.FILER, UpdateType.HV_VIRTUAL_MACHINE })
    Map<Long, NasPathViolationInfo> getNasPathInfosByViolations(Context context, Set<Long> violationIds)
            throws ServerInterfaceException;

    /**
     * Takes a set named filerIds and returns a String per Long key, sharing the FILER and
     * HV_VIRTUAL_MACHINE tags with the NAS path lookup above.
     */
    @InvalidatedBy({ UpdateType.FILER, UpdateType.HV_VIRTUAL_MACHINE })
    Map<Long, String> getVFilerNameByViolations(Context context, Set<Long> filerIds) throws ServerInterfaceException;

}
