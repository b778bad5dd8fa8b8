package com.seldania.sanscreen.server.tables.idgenerator.sessions;

import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import javax.ejb.Remote;

@Remote
public interface IdGeneratorSession {
    /**
     * Portable global name clients use to look up this remote bean; it must match the deployed
     * module, bean name and interface.
     */
    public static final String JNDI_NAME =
            "java:global/compose/IdGeneratorSessionEJB!com.seldania.sanscreen.server.tables.idgenerator.sessions.IdGeneratorSession";

    /**
     * Retrieves next seed number.
     * 
     * @return the next seed number
     * @throws ServerInterfaceException
     */
    public long getNextSeedNumber() throws ServerInterfaceException;

    /**
     * resets state to default values.
     */
    public void reset() throws ServerInterfaceException;

    /**
     * resets in memory object state to default values.
     */
    public void resetState() throws ServerInterfaceException;
}
