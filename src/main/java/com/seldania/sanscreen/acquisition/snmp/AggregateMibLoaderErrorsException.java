/*
 * Exception that holds the per-MIB failures gathered by its aggregating base class and reports how
 * many of all MIBs failed to load.
 */
package com.seldania.sanscreen.acquisition.snmp;

import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;

/**
 * Thrown when one or more MIBs failed to load.
 */
public class AggregateMibLoaderErrorsException extends AggregatedDataSourceErrorsException {

    public AggregateMibLoaderErrorsException(int totalNumberOfMibs) {
        super(totalNumberOfMibs);
    }

    @Override
    public String getMessage() {
        // The failure count is the size of the base class's collected exception list, so 3
        // recorded failures out of 10 MIBs gives "3 out of 10 mibs failed to load."
        final StringBuilder sb = new StringBuilder(160);
        final int failCount = getExceptions().size();
        sb.append(failCount).append(" out of ").append(getTotalNumberOfMibs()).append(" mibs failed to load.");
        return sb.toString();
    }

    public int getTotalNumberOfMibs() {
        return getTotalNumberOfOriginators();
    }
}
