package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance;

import java.math.BigInteger;

/**
 * Utilities for calculating with counters that may be absent or
 * have turnovers
 */
public class SVCCounterUtils {

    /**
     * Negative, so passing a result back into either method yields INVALID_VALUE again.
     */
    private static final BigInteger INVALID_VALUE = new BigInteger("-1");

    /**
     * Calculates sum with handling for one or both counters being absent or empty. Sum is
     * only defined if neither counter is absent or empty.
     * @param counter first counter
     * @param otherCounter second counter
     * @return INVALID_VALUE if either counter is null or empty
     */
    static BigInteger calculateSumHandleMissingData(BigInteger counter, BigInteger otherCounter) {
        if (counter == null || otherCounter == null) return INVALID_VALUE;
        // Negative values mark empty counters; a real counter is never negative.
        if ((counter.signum() < 0 || otherCounter.signum() < 0)) return INVALID_VALUE;
        // E.g. 5 and 7 give 12; 5 and -1 give -1.
        return counter.add(otherCounter);
    }

    /**
     * Calculates delta between two counter samples in time, handling turn over or
     * missing data. Delta is only defined if neither counter is absent or
     * empty (signum of <0).
     *
     * @param counterAtTimeT1 the later sample
     * @param counterAtTimeT0 the earlier sample
     * @return the delta, or INVALID_VALUE if either sample is missing or the counter turned over
     */
    static BigInteger calculateDeltaHandleCounterTurnover(BigInteger counterAtTimeT1,
                                                          BigInteger counterAtTimeT0) {
        if (counterAtTimeT1 == null || counterAtTimeT0 == null) return INVALID_VALUE;
        // Negative values mark empty counters; a real counter is never negative.
        if ((counterAtTimeT1.signum() < 0 || counterAtTimeT0.signum() < 0)) return INVALID_VALUE;
        // A later sample below the earlier one counts as a turnover; no wrapped delta is
        // reconstructed.
        if (counterAtTimeT1.compareTo(counterAtTimeT0) < 0) return INVALID_VALUE;
        // E.g. 100 at T1 and 40 at T0 give 60; 10 and 4000 give -1.
        return counterAtTimeT1.subtract(counterAtTimeT0);
    }

}
