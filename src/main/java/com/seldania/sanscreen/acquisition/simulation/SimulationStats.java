/*
 * Keeps one integer counter for each Type. The constructor creates every counter at zero, so get,
 * set, increment and decrement never find a missing entry, and reset zeroes the counters in place.
 * Counters have no bounds, so decrement can take one below zero.
 */
package com.seldania.sanscreen.acquisition.simulation;

import java.util.EnumMap;

import org.apache.commons.lang3.mutable.MutableInt;

public class SimulationStats {

    public static enum Type {
        RECORDINGS, SIMULATION_SUCCESSFUL, SKIPPED_SUCCESSFUL, SKIPPED_FAILED, SIMULATION_FAILED, INTEGRITY_CHECK_FAILURE, UNEXPECTED_ODATA_DIFF;
    }

    /**
     * The enum map is filled for every Type before any other method can run.
     */
    private final EnumMap<Type, MutableInt> stats = new EnumMap<Type, MutableInt>(Type.class);

    public SimulationStats() {
        super();
        for (Type type : Type.values()) {
            stats.put(type, new MutableInt(0));
        }
    }

    public int get(Type type) {
        return stats.get(type).intValue();
    }

    public void set(Type type, int value) {
        stats.get(type).setValue(value);
    }

    public void increment(Type type, int delta) {
        stats.get(type).add(delta);
    }

    public void decrement(Type type, int delta) {
        stats.get(type).subtract(delta);
    }

    public void reset() {
        for (Type type : Type.values()) {
            stats.get(type).setValue(0);
        }
    }
}
