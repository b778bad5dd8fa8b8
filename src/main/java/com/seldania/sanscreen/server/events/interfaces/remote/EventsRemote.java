package com.seldania.sanscreen.server.events.interfaces.remote;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.ChangeException;
import com.seldania.sanscreen.server.events.interfaces.data.Event;
import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;

import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * The Events Remote interface
 */
@Remote
public interface EventsRemote {

	/**
	 * The name must match the deployed EventsBean's global JNDI binding and this interface's fully
	 * qualified name, or remote lookups fail.
	 */
	public static final String JNDI_NAME = "java:global/compose/EventsBean!com.seldania.sanscreen.server.events.interfaces.remote.EventsRemote";

	/**
	 * Get the events for a list of violation IDs.
	 * @param context the context
	 * @param violationIds the violation IDs
	 * @return the events
	 * @throws ChangeException
	 */
	@InvalidatedBy(UpdateType.VIOLATION)
	public Map<Long, Event> getEventsByViolations(final Context context, final Set<Long> violationIds) throws ChangeException;

    /**
     * Get the events for a list of changes.
     * @param changes the changes to get events for
     * @return the events
     * @throws ChangeException
     */
    public Map<Long, Event> getEventByChanges(final Map<Long, Set<Change>> changes) throws ChangeException;

}
