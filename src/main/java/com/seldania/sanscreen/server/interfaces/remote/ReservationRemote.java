/*
 * Declares the EJB remote interface for reservation requests, their statuses, violations, pending
 * tasks and eligibility checks. The read methods come in groups that fetch one kind of result for
 * everything, for one storage, host or request id, or for a collection of ids, and most return a
 * map keyed by Long. Every query except the two update-time getters and the five eligibility
 * checks is tagged with the same pair of UpdateType values, RESERVATION and RESERVATION_VIOLATION.
 * Clients obtain the bean through the global JNDI name.
 */
package com.seldania.sanscreen.server.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.reservation.PendingTask;
import com.seldania.sanscreen.server.interfaces.data.reservation.Request;
import com.seldania.sanscreen.server.interfaces.data.reservation.RequestStatus;
import com.seldania.sanscreen.server.interfaces.data.reservation.ReservationEligibility;
import com.seldania.sanscreen.server.interfaces.data.reservation.ReservationInfo;
import com.seldania.sanscreen.server.interfaces.data.reservation.ReservationViolation;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface ReservationRemote {

    /**
     * Follows the standard java:global/module/bean!interface form, so both the bean name and the
     * fully qualified interface name must match the deployment.
     */
    public static final String JNDI_NAME = "java:global/compose/ReservationBean!com.seldania.sanscreen.server.interfaces.remote.ReservationRemote";

    /**
     * This no-argument overload returns every request; the overload that takes a collection,
     * below, narrows the result to the given ids.
     */
    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, Request> getRequests() throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Request getRequest(long id) throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, Request> getRequests(Collection<Long> requestIds) throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, Request> getNewAndOpenRequests() throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, RequestStatus> getRequestStatuses(Collection<Long> requestIds) throws ServerInterfaceException;

    long getReservationUpdateTime();

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, ReservationViolation> getReservationViolations() throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, ReservationViolation> getReservationViolationsByRequest(long requestId) throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, ReservationViolation> getReservationViolationsByStorage(long storageId) throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, ReservationViolation> getReservationViolationsByHost(long hostId) throws ServerInterfaceException;

    /**
     * Answers yes or no per host instead of returning violation details;
     * getStorageHasReservationViolations is the storage counterpart.
     */
    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, Boolean> getHostHasReservationViolations(Collection<Long> hostIds) throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, Boolean> getStorageHasReservationViolations(Collection<Long> storageIds) throws ServerInterfaceException;

    /**
     * Same shape as getReservationUpdateTime but for violations: again untagged and without a
     * checked exception.
     */
    long getReservationViolationUpdateTime();

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, ReservationInfo> getReservationInfo(Collection<Long> requestIds) throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, PendingTask> getPendingTasks() throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, PendingTask> getPendingTasksByStorage(long storageId) throws ServerInterfaceException;

    @InvalidatedBy({ UpdateType.RESERVATION, UpdateType.RESERVATION_VIOLATION })
    Map<Long, PendingTask> getPendingTasksByHost(long hostId) throws ServerInterfaceException;

    Map<Long, ReservationEligibility> getStorageEligibilityForPathReservation(Set<Long> storageIds, Long pathId)
            throws ServerInterfaceException;

    Map<Long, ReservationEligibility> getStorageEligibilityForStoragePoolReservation(Set<Long> storageIds, Long poolId)
            throws ServerInterfaceException;

    /**
     * Adds a destination host id, which the storage and port variants lack;
     * getStoragePoolEligibilityForPathReservation likewise adds a destination storage id.
     */
    Map<Long, ReservationEligibility> getVolumeEligibilityForPathReservation(Set<Long> volumeIds, Long pathId, Long destinationHostId)
            throws ServerInterfaceException;

    Map<Long, ReservationEligibility> getPortEligibilityForPathReservation(Set<Long> portIds, Long pathId)
            throws ServerInterfaceException;

    Map<Long, ReservationEligibility> getStoragePoolEligibilityForPathReservation(Set<Long> poolIds, Long pathId,
            Long destinationStorageId) throws ServerInterfaceException;

}
