package com.seldania.sanscreen.server.resolve.sessions;

import com.soltevo.ci.ar.audit.HostResolutionAudit;
import com.soltevo.ci.ar.resolve.FcIdentification;
import com.soltevo.ci.ar.resolve.FcIdentificationInfo;
import com.soltevo.ci.ar.resolve.IpIdentification;
import com.soltevo.ci.ar.resolve.IpIdentificationInfo;
import com.soltevo.ci.ar.validator.ValidationInfo;
import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;
import com.seldania.sanscreen.server.resolve.ResolveException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote service for reading, validating, staging and committing FC identifications keyed by WWN
 * and IP identifications keyed by address. Each getter lists, in InvalidatedBy, the update types
 * that invalidate its results.
 */
@Remote
public interface IdentificationSession {
    /**
     * Read timeout, in seconds, used by clients for long running identification calls.
     */
    int MODE_B_IDENTIFICATION_TIMEOUT_SECONDS = 600;

    /**
     * Global JNDI name of the bean. It must change if the bean is renamed or this interface moves
     * package.
     */
    public static final String JNDI_NAME = "java:global/compose/IdentificationSessionBean!com.seldania.sanscreen.server.resolve.sessions.IdentificationSession";

    /**
     * Gets all FC identifications
     *
     * @return
     * @throws ResolveException
     */
    @InvalidatedBy(UpdateType.FC_IDENTIFICATION)
    Set<FcIdentification> getFcIdentifications() throws ResolveException;

    /**
     * Same as the no-argument form, but limited to the given WWNs. The HTTP client sends this
     * overload to a path ending in "2", since both share one name.
     */
    @InvalidatedBy(UpdateType.FC_IDENTIFICATION)
    Set<FcIdentification> getFcIdentifications(Set<String> wwn) throws ResolveException;

    /**
     * Gets the ip identifications
     *
     * @return
     * @throws ResolveException
     */
    @InvalidatedBy({UpdateType.IP_IDENTIFICATION, UpdateType.ISCSI_NODE})
    Set<IpIdentification> getIpIdentifications() throws ResolveException;

    /**
     * Address-limited form of the getter above. Like it, this form is also invalidated by iSCSI
     * node updates, not only by IP identification updates.
     */
    @InvalidatedBy({UpdateType.IP_IDENTIFICATION, UpdateType.ISCSI_NODE})
    Set<IpIdentification> getIpIdentifications(Set<String> addresses) throws ResolveException;

    /**
     * gets the identification infos for the collection of WWNs
     *
     * @param wwns
     * @return
     * @throws ResolveException
     */
    @InvalidatedBy(UpdateType.FC_IDENTIFICATION)
    Map<String, FcIdentificationInfo> getFcIdentificationInfos(Set<String> wwns) throws ResolveException;

    /**
     * gets the identification infos for the collection of IPs
     *
     * @param ips
     * @return
     * @throws ResolveException
     */
    @InvalidatedBy({UpdateType.IP_IDENTIFICATION, UpdateType.ISCSI_NODE})
    Map<String, IpIdentificationInfo> getIpIdentificationInfos(Set<String> ips) throws ResolveException;

    /**
     * Validates the FC identifications.
     *
     * @param identificationAddUpdates fc identifications to add or update
     * @param wwnsToRemove             the wwns of the identifications to delete
     * @return
     * @throws ResolveException
     */
    Map<String, ValidationInfo> validateFc(Set<FcIdentification> identificationAddUpdates, Set<String> wwnsToRemove,
                                           boolean resolveMissingIPs) throws ResolveException;

    /**
     * Validates the IP identifications.
     *
     * @param identificationAddUpdates ip identifications to add or update
     * @param addressesToRemove        the IP addresses to remove
     * @return
     * @throws ResolveException
     */
    Map<String, ValidationInfo> validateIp(Set<IpIdentification> identificationAddUpdates,
                                           Set<String> addressesToRemove, boolean resolveMissingIPs) throws ResolveException;

    /**
     * Commit FC or IP identifications
     */
    Map<String, ValidationInfo> commitManualIdentifications() throws ResolveException;

    /**
     * Results are keyed by String, like the validate and stage results. Only FC identification
     * updates are listed as invalidating this one.
     */
    @InvalidatedBy(UpdateType.FC_IDENTIFICATION)
    Map<String, ValidationInfo> getAllValidationInfos() throws ResolveException;

    /**
     * staging manual FC identifications
     * @param identificationAddUpdates fc identifications to add or update
     * @param wwnsToRemove             the wwns of the identifications to delete
     * @return
     * @throws ResolveException
     */
    Map<String, ValidationInfo> stageManualFCIdentifications(Set<FcIdentification> identificationAddUpdates, Set<String> wwnsToRemove, boolean resolveMissingIPs) throws ResolveException;

    /**
     * staging manual IP identifications
     * @param identificationAddUpdates ip identifications to add or update
     * @param addressesToRemove             the ips of the identifications to delete
     * @return
     * @throws ResolveException
     */
    Map<String, ValidationInfo> stageManualIPIdentifications(Set<IpIdentification> identificationAddUpdates, Set<String> addressesToRemove, boolean resolveMissingIPs) throws ResolveException;

    /**
     * Returns the audits stored under one generated key. The HTTP client sends the key as the
     * query parameter "key", not as a request body.
     */
    List<HostResolutionAudit> getAuditById(String genKey) throws ResolveException;

    /**
     * Gets parameters for the given audits.
     */

    Map<Integer, String> getParamsForAudits(List<HostResolutionAudit> audits) throws ResolveException;


}
