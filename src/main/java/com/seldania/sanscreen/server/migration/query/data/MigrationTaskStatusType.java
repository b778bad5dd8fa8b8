package com.seldania.sanscreen.server.migration.query.data;

/**
 * Migration status.
 */
public enum MigrationTaskStatusType {

    /**
     * Success.
     */
    SUCCESS;
}
