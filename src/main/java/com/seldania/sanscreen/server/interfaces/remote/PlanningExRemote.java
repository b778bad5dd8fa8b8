/*
 * Declares an EJB remote interface with one query that maps Long keys to collections of plan-name
 * strings for a set of violation ids, scoped by a Context.
 */
package com.seldania.sanscreen.server.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface PlanningExRemote {

    public static final String JNDI_NAME = "java:global/compose/PlanningExBean!com.seldania.sanscreen.server.interfaces.remote.PlanningExRemote";

    @InvalidatedBy(UpdateType.TASKS)
    Map<Long, Collection<String>> getPlanNamesByViolations(Context context, Set<Long> violationIds)
            throws ServerInterfaceException;

}
