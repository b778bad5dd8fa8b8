/*
 * Remote EJB contract for managing migration tasks: listing, fetching, adding, updating and
 * removing them, moving batches of tasks between lifecycle states, updating snapshot data, and
 * reporting violations per migration path. Every operation reports failure as MigrationException.
 */
package com.seldania.sanscreen.server.migration.sessions;

import com.seldania.sanscreen.server.migration.query.data.MigrationTask;
import com.seldania.sanscreen.server.migration.query.data.MigrationTaskStateType;
import com.seldania.sanscreen.server.migration.tables.data.MigrationPathData;
import com.seldania.sanscreen.types.ViolationType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface MigrationSession
{
	/**
	 * Portable global JNDI name, in the form java:global/module/bean!interface, that remote
	 * clients look up to obtain a proxy for this interface.
	 */
	public static final String JNDI_NAME =
			"java:global/compose/MigrationSessionEJB!com.seldania.sanscreen.server.migration.sessions.MigrationSession";

	List<MigrationTask> getAllMigrationTasks() throws MigrationException;
	
	MigrationTask getMigrationTask(long migrationTaskId) throws MigrationException;

	void addMigrationTask(MigrationTask task) throws MigrationException;

	void updateMigrationTask(MigrationTask task, boolean updateObjectIds) throws MigrationException;

	void removeMigrationTask(List<Long> migrationTaskIds) throws MigrationException;

	void setMigrationTaskState(List<Long> migrationTaskIds,
			MigrationTaskStateType state) throws MigrationException;

	void updateSnapshotPaths(List<Long> migrationIds) throws MigrationException;

	void updateSnapshotTime(List<Long> migrationTaskIds, long snapshotTime)
			throws MigrationException;

	/**
	 * The three violation lookups share one shape: for one task id each maps migration paths to
	 * sets of violation types.
	 */
	Map<MigrationPathData, Set<ViolationType>> getMigrationPathToCurrentViolations(
			long migrationTaskId) throws MigrationException;
	
	Map<MigrationPathData, Set<ViolationType>> getMigrationPathToImpactViolations(
			long migrationTaskId) throws MigrationException;
	
	Map<MigrationPathData, Set<ViolationType>> getMigrationPathToSnapshotTimeViolations(
			long migrationTaskId) throws MigrationException;
}
