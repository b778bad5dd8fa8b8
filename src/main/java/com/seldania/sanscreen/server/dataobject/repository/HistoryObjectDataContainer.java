/*
 * Stamps batches of history objects with one shared time, marks them created, updated or
 * terminated, and keeps an id-keyed map of live objects in step before passing each batch to a
 * HistoryRepositoryInterface. The time field is also the cache timestamp exposed through getTime
 * and setTime. Every add, update and remove helper reads it, so setTime must be called before any
 * of them.
 */
package com.seldania.sanscreen.server.dataobject.repository;

import com.soltevo.oci.platform.common.InternalServerException;
import com.seldania.sanscreen.server.cache.TimeCacheObject;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public class HistoryObjectDataContainer implements TimeCacheObject, Serializable 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all helpers below: it becomes the start time of created and updated objects and
	 * the end time of removed ones.
	 */
	protected long time;

	/* (non-Javadoc)
	 * @see com.seldania.sanscreen.server.cache.TimeCacheObject#getTime()
	 */
	@Override
	public long getTime() 
	{
		return time;
	}
	
	/* (non-Javadoc)
	 * @see com.seldania.sanscreen.server.cache.TimeCacheObject#setTime(long)
	 */
	@Override
	public void setTime(long time) 
	{
		this.time = time;
	}

	protected <T extends HistoryObject> void addHistoryObjectsToRepositoryAndMap(HistoryRepositoryInterface historyRepositoryInterface, Collection<T> addedHistoryObjects, Map<Long, T> historyObjectsMap) throws InternalServerException
	{
		// The map changes before the repository call, so if create throws, the map and objects
		// keep the new state. An object whose id is already mapped replaces the earlier entry.
		for (T historyObject : addedHistoryObjects) {
			
			historyObject.setStartTime(time);
			historyObject.setObjectStateType(HistoryObject.ObjectStateType.CREATED);
			historyObjectsMap.put(historyObject.getId(), historyObject);
		}
				
		addHistoryObjectsToRepository(historyRepositoryInterface, addedHistoryObjects);
	}

	protected <T extends HistoryObject> void addHistoryObjectsToRepository(HistoryRepositoryInterface historyRepositoryInterface, Collection<T> historyObjects) throws InternalServerException
	{
		historyRepositoryInterface.create(historyObjects);
	}

	protected <T extends HistoryObject> void updateHistoryObjectsInRepositoryAndMap(HistoryRepositoryInterface historyRepositoryInterface, Collection<T> updatedHistoryObjects, Map<Long, T> historyObjectsMap) throws InternalServerException
	{
		for (T historyObject : updatedHistoryObjects) {
			
			historyObject.setStartTime(time);
			historyObject.setObjectStateType(HistoryObject.ObjectStateType.UPDATED);
			historyObjectsMap.put(historyObject.getId(), historyObject);
		}
				
		updateHistoryObjectsInRepository(historyRepositoryInterface, updatedHistoryObjects);
	}

	protected <T extends HistoryObject> void updateHistoryObjectsInRepository(HistoryRepositoryInterface historyRepositoryInterface, Collection<T> historyObjects) throws InternalServerException
	{
		historyRepositoryInterface.update(historyObjects);
	}

	protected <T extends HistoryObject> void removeHistoryObjectsFromRepositoryAndMap(HistoryRepositoryInterface historyRepositoryInterface, Collection<T> removedHistoryObjects, Map<Long, T> historyObjectsMap) throws InternalServerException
	{
		for (T historyObject : removedHistoryObjects) {
			
			// The end time set here and the time passed again to close are the same value, so
			// every object in one removal batch ends at one instant.
			historyObject.setObjectStateType(HistoryObject.ObjectStateType.TERMINATED);
			historyObjectsMap.remove(historyObject.getId());
			historyObject.setEndTime(time);
		}

		removeHistoryObjectsFromRepository(historyRepositoryInterface, removedHistoryObjects);
		
	}

	protected <T extends HistoryObject> void removeHistoryObjectsFromRepository(HistoryRepositoryInterface historyRepositoryInterface, Collection<T> historyObjects) throws InternalServerException
	{
		historyRepositoryInterface.close(historyObjects, time);
	}

	
}
