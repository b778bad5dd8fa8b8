/*
 * Callback contract for collecting Change objects, one at a time or as a whole collection.
 */
package com.seldania.sanscreen.task.validation;

import com.seldania.sanscreen.server.changes.Change;

import java.util.Collection;

public interface ActionChangesReport {
	public void addChange(Change change);
	public void addChanges(Collection<Change> addedChanges);
}
