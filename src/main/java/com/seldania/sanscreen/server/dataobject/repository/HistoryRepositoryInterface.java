package com.seldania.sanscreen.server.dataobject.repository;

import com.google.common.collect.BiMap;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;

import java.util.Collection;

/**
 * HistoryRepository is an interface for CRUD operations 
 * on various HistoryObjects to a data store of some sort
 * 
 * This interface was created mainly to allow for CRUD operations 
 * that may take place on disconnected history repository instances 
 * for which an open sql connection doesn't need to exist whenever 
 * datamodel updates are made.
 */
public interface HistoryRepositoryInterface
{

	/**
	 * Creates the historyObject in the database
	 * @param historyObject
	 * @throws TableException
	 */
	public <T extends HistoryObject> void create(T historyObject) throws TableException;

	/**
	 * Creates all the historyObjects in the database
	 * @param historyObjects
	 * @throws TableException
	 */
	// TODO consider removing this method
	public <T extends HistoryObject> void create(Collection<T> historyObjects) throws TableException;

	/**
	 * Updates the historyObject in the database
	 * 
	 * @param historyObject
	 * @throws TableException
	 */
	public <T extends HistoryObject> void update(T historyObject) throws TableException;

	/**
	 * Updates all the historyObjects in the database
	 * @param historyObjects
	 * @throws TableException
	 */
	// TODO consider removing this method
	public <T extends HistoryObject> void update(Collection<T> historyObjects) throws TableException;

	/**
	 * Closes the historyObject at its end time.
	 */
	public <T extends HistoryObject> void close(T historyObject) throws TableException;

	/**
	 * Sets the finish time for all the historyObjects specified
	 * @param historyObjects
	 * @param time
	 * @throws TableException
	 */
	public <T extends HistoryObject> void close(Collection<T> historyObjects, long time) throws TableException;

	/**
	 * Deletes a row representing the given historyObject.
	 */
	public <T extends HistoryObject> void delete(T historyObject) throws TableException;

	/**
	 * Finds all history objects of the specified class with the given time that exist:
	 * Records that are open with start_time <= time or any records with start_time == time
	 * @param historyObjectClass
	 * @param time
	 * @return
	 * @throws TableException
	 */
	public <T extends HistoryObject> Collection<T> getAllByTime(Class<T> historyObjectClass, final long time) throws TableException;

	/**
	 * Returns all open rows for the specified historyObjectClass.
	 * @param historyObjectClass
	 * @return
	 * @throws TableException
	 */
	public <T extends HistoryObject> Collection<T> getAllOpen(Class<T> historyObjectClass) throws TableException;
	/**
	 * Returns all open rows for the specified historyObjectClass by ID.
	 * @param id
	 * @return 
	 * @throws TableException
	 */
	public <T extends HistoryObject> Collection<T> getAllOpenByObjId(Class<T> historyObjectClass, long id) throws TableException;
	/**
	 * Returns all rows for the specified historyObjectClass where objId is as specified.
	 * @param historyObjectClass
	 * @param id
	 * @return
	 * @throws TableException
	 */
	public <T extends HistoryObject> Collection<T> getAllByObjId(Class<T> historyObjectClass, long id) throws TableException;
	
	/**
	 * Returns a map from compute resource IDs to the corresponding host IDs.
	 *
	 * @return
	 * @throws TableException 
	 */
	public BiMap<Long, Long> getComputeResourceIdToHostId() throws TableException;
	
	/**
	 * Returns a map from compute resource IDs to the corresponding virtual machine IDs.
	 *
	 * @return
	 * @throws TableException 
	 */
	public BiMap<Long, Long> getComputeResourceIdToVmId() throws TableException;
	
	/**
	 * Returns a count of history objects of the given class and with a start time 
	 * between from startTime and toStartTime inclusive
	 * @return
	 * @throws TableException 
	 */
	public <T extends HistoryObject> long count(Class<T> historyObjectClass, long fromStartTime, long toStartTime) throws TableException;
}
