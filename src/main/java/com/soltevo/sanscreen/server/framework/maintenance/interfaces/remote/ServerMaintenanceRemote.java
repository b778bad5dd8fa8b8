/*
 * A remote EJB contract for starting a server maintenance task. Clients look it up by JNDI_NAME,
 * and a failure comes back as ServerInterfaceException.
 */
package com.soltevo.sanscreen.server.framework.maintenance.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import javax.ejb.Remote;

/**
 * Remote interface for running server maintenance tasks.
 */
@Remote
public interface ServerMaintenanceRemote {
    static final String JNDI_NAME = "java:global/compose/ServerMaintenanceBean!com.soltevo.sanscreen.server.framework.maintenance.interfaces.remote.ServerMaintenanceRemote";

    public void runServerTask() throws ServerInterfaceException;
}
