/*
 * Declares an EJB remote interface returning one UpdateTimes value; unlike the other remotes, its
 * single method declares no checked exception.
 */
package com.seldania.sanscreen.server.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.data.update.UpdateTimes;

import javax.ejb.Remote;

@Remote
public interface UpdateTimeRemote {

    public static final String JNDI_NAME = "java:global/compose/UpdateTimeBean!com.seldania.sanscreen.server.interfaces.remote.UpdateTimeRemote";

    UpdateTimes getUpdateTimes();

}
