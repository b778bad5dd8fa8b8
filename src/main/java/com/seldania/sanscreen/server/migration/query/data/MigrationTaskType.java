package com.seldania.sanscreen.server.migration.query.data;

/**
 * Migration task type.
 */
public enum MigrationTaskType
{
    /**
     * Switch migration.
     */
	SWITCH_MIGRATION,
	/**
	 * Unlike the state enum, these constants carry no numeric id.
	 */
	PORT_MIGRATION,
}
