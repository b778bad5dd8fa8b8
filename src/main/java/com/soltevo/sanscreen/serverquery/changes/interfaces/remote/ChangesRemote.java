/*
 * Remote EJB view that returns Event lists for a single object between a start and an end time.
 * The object is a VM, host, datastore, disk, internal volume, volume, port or storage pool. Every
 * call may throw ServerInterfaceException.
 */
package com.soltevo.sanscreen.serverquery.changes.interfaces.remote;

import com.soltevo.sanscreen.serverquery.changes.interfaces.data.Event;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface ChangesRemote {
    /**
     * Global JNDI name by which clients look up this interface.
     */
    public static final String JNDI_NAME =  "java:global/compose/ChangesBean!com.soltevo.sanscreen.serverquery.changes.interfaces.remote.ChangesRemote";


    /**
     * Every parameter is a boxed Long, so callers can pass null, and the interface itself says
     * nothing of how a null id or time bound is treated.
     */
    public List<Event> getEventsByVm(Long vmId, Long startTime, Long endTime) throws ServerInterfaceException;

    public List<Event> getEventsByHost(Long hostId, Long startTime, Long endTime) throws ServerInterfaceException;

    public List<Event> getEventsByDataStore(Long dataStoreId, Long startTime, Long endTime) throws ServerInterfaceException;

    public List<Event> getEventsByDisk(Long diskId, Long startTime, Long endTime) throws ServerInterfaceException;

    public List<Event> getEventsByInternalVolume(Long dataStoreId, Long startTime, Long endTime) throws ServerInterfaceException;

    public List<Event> getEventsByVolume(Long volumeId, Long startTime, Long endTime) throws ServerInterfaceException;

    public List<Event> getEventsByPort(Long portId, Long startTime, Long endTime) throws ServerInterfaceException;

    public List<Event> getEventsByStoragePool(Long storagePoolId, Long startTime, Long endTime) throws ServerInterfaceException;
}
