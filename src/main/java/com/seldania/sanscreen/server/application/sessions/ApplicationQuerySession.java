/*
 * Remote EJB contract for reading application and host data, looked up through JNDI_NAME; every
 * query takes a currentTime value and reports failure as ApplicationException.
 */
package com.seldania.sanscreen.server.application.sessions;

import com.seldania.sanscreen.server.application.ApplicationException;
import com.seldania.sanscreen.server.application.query.data.ApplicationData;
import com.seldania.sanscreen.server.application.query.data.HostData;

import java.util.Collection;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote session for application and host data queries.
 */
@Remote
public interface ApplicationQuerySession {
    public static final String JNDI_NAME = "java:global/compose/ApplicationQuerySessionEJB"
            + "!com.seldania.sanscreen.server.application.sessions.ApplicationQuerySession";

    public Collection<ApplicationData> getAllApplicationDataQuery(long currentTime) throws ApplicationException;

    /**
     * The id-based queries take a Set, so each id is passed once; getAllApplicationDataQuery takes
     * no id filter.
     */
    public Collection<ApplicationData> getApplicationDataQuery(Set<Long> ids, long currentTime) throws ApplicationException;

    public Collection<HostData> getHostDataQuery(Set<Long> ids, long currentTime) throws ApplicationException;

}
