/*
 * Lifecycle states of a request, with a fixed table of which states may follow each one.
 * getValidTransitions looks a state up in that table and returns a read-only view.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public enum RequestState {

    NEW, OPEN, CANCELLED, REJECTED, COMPLETED;

    // map of valid state transitions, accessed through getValidTransitions
    private static final Map<RequestState, EnumSet<RequestState>> transitionsMap;

    static {
        // Each of the five constants gets an entry, so no state is a dead end. For example,
        // COMPLETED and CANCELLED can only go back to OPEN.
        transitionsMap = new EnumMap<RequestState, EnumSet<RequestState>>(
                RequestState.class);
        transitionsMap.put(RequestState.NEW,
                EnumSet.of(RequestState.OPEN, RequestState.REJECTED, RequestState.COMPLETED));
        transitionsMap.put(RequestState.OPEN,
                EnumSet.of(RequestState.CANCELLED, RequestState.COMPLETED));
        transitionsMap.put(RequestState.REJECTED,
                EnumSet.of(RequestState.NEW, RequestState.OPEN));
        transitionsMap.put(RequestState.CANCELLED,
                EnumSet.of(RequestState.OPEN));
        transitionsMap.put(RequestState.COMPLETED,
                EnumSet.of(RequestState.OPEN));
    }

    public static Set<RequestState> getValidTransitions(RequestState state) {
        final Set<RequestState> transitions = transitionsMap.get(state);
        if (transitions == null) {
            // Reached only for a null argument, since every state is mapped. EnumMap.get(null)
            // returns null rather than throwing.
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(transitions);
    }

}
