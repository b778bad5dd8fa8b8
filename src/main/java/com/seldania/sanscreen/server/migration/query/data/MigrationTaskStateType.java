/*
 * Lifecycle states of a migration task, each with a numeric id for storage, plus a fixed
 * transition table: PREPARATION goes to MIGRATION, MIGRATION to QUALITY_ASSURANCE,
 * QUALITY_ASSURANCE back to MIGRATION or on to COMPLETED, and COMPLETED is final.
 */
package com.seldania.sanscreen.server.migration.query.data;

import com.seldania.util.SetUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum MigrationTaskStateType {
    PREPARATION(1),
    MIGRATION(2),
    QUALITY_ASSURANCE(3),
    COMPLETED(4),
    ;

    private int typeId;

    MigrationTaskStateType(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Linear scan over the four constants; an id with no match, such as 0 or 5, yields null rather
     * than an exception.
     */
    public static MigrationTaskStateType getById(int typeId) {
        for (MigrationTaskStateType migrationTaskStateType : values()) {
            if (typeId == migrationTaskStateType.getTypeId()) {
                return migrationTaskStateType;
            }
        }
        return null;
    }

    /* ------------------------ State Machine ----------------------------- */

    private static final Map<MigrationTaskStateType, Set<MigrationTaskStateType>> STATE_MACHINE = createStateMachine();

    /**
     * No state lists itself as a next state, so staying put is refused:
     * MIGRATION.canChangeTo(MIGRATION) is false.
     */
    public boolean canChangeTo(MigrationTaskStateType nextState) {
        return getLegalNextStates().contains(nextState);
    }

    public Set<MigrationTaskStateType> getLegalNextStates() {
        Set<MigrationTaskStateType> types = STATE_MACHINE.get(this);
        if (types != null) {
            return types;
        }
        // Fallback for a state absent from the table; all four states are mapped, COMPLETED to an
        // empty set.
        return Collections.emptySet();
    }

    private static Map<MigrationTaskStateType, Set<MigrationTaskStateType>> createStateMachine() {
        Map<MigrationTaskStateType, Set<MigrationTaskStateType>> map = new HashMap<MigrationTaskStateType, Set<MigrationTaskStateType>>();
        map.put(PREPARATION, SetUtil.setOf(MIGRATION));
        map.put(MIGRATION, SetUtil.setOf(QUALITY_ASSURANCE));
        map.put(QUALITY_ASSURANCE, SetUtil.setOf(MIGRATION, COMPLETED));
        map.put(COMPLETED, new HashSet<MigrationTaskStateType>());
        return map;
    }
}
