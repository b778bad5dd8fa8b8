package com.seldania.sanscreen.server.dataobject.repository;

import com.soltevo.ci.ar.resolve.FcResolve;
import com.soltevo.ci.ar.resolve.IpResolve;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.WwnAlias;
import com.seldania.sanscreen.server.merger.MergeContext;
import com.seldania.sanscreen.server.tables.idgenerator.GuidKeyMapping;
import com.seldania.sanscreen.types.ObjectType;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The OriginRepositoryInterface was created to make various CRUD operations 
 * on the originated origin data possible to a disconnected and disposable 
 * repository with little overhead just before and right after the operation
 */
public interface OriginRepositoryInterface
{	
	/**
	 * Writes take the object alone. terminate and createOrUpdate also take an explicit time.
	 */
	public <T extends OriginObject> void create(T originObject) throws TableException;

	public <T extends OriginObject> void update(T originObject) throws TableException;

	public <T extends OriginObject> void updateNoHistory(T originObject) throws TableException;

	public <T extends OriginObject> void close(T originObject) throws TableException;

	public <T extends OriginObject> void delete(T originObject) throws TableException;

	public <T extends OriginObject> void terminate(T originObject, long time) throws TableException;
	
	/**
	 * Two overloads exist: one takes the class and originator from an object, and one takes them
	 * directly. The originator id is a boxed Long.
	 */
	public <T extends OriginObject> void deleteAllByOriginator(T originObject) throws TableException;

	public <T extends OriginObject> void deleteAllByOriginator(Class<T> objectClass, Long originatorId) throws TableException;
	
	/**
	 * The time-based reads take the moment to read at. The getAllOpen variants take no time. The
	 * two families are not interchangeable.
	 */
	public <T extends OriginObject> List<T> getAllByTime(Class<T> objectClass, long time) throws TableException;

	public <T extends OriginObject> List<T> getAllByOriginId(Class<T> objectClass, final Long originId, final long time) throws TableException;

	public <T extends OriginObject> List<T> getAllOpenByOriginId(Class<T> objectClass, final Long originId) throws TableException;
	
	public <T extends OriginObject> List<T> getAllOpenOriginObjects(Class<T> objectClass) throws TableException;

	public <T extends OriginObject> Set<Long> getAllOpenOriginObjectsIds(Class<T> objectClass) throws TableException;

	public <T extends OriginObject> List<T> getAllDead(Class<T> objectClass) throws TableException;

	public <T extends OriginObject> List<T> getAllOpen(Class<T> objectClass) throws TableException;

	/**
	 * The result is keyed by Long id. Only the given originator ids are consulted.
	 */
	public <T extends OriginObject> Map<Long, MergeContext<T>> getIdToMergeContext(
			Class<T> objectClass, Set<Long> originatorIds) throws TableException;

	public <T extends OriginObject> List<T> getAllOpenByObjId(Class<T> objectClass, long objId) throws TableException;

	/**
	 * This returns a single object for an object id and origin id, rather than a list.
	 */
	public <T extends OriginObject> T find(Class<T> objectClass, final Long objId, final Long originId) throws TableException;

	public List<Device> getDeviceChilds(final Long originatorId, final Long deviceId, final long time) throws TableException;

	public Device getByUniqueIdentifiers(Long originatorId, String machineUid, String machineIdentifier) throws TableException;

	public Device getByIp(Long originatorId, String ip) throws TableException;

	public List<Device> getDevices(Long originatorId, long time) throws TableException;

	public Device getDeviceWithAtrributes(final Long originId, final Long deviceId, final long time) throws TableException;

	public List<Device> getAllTypeByTime(ObjectType objectType, long time) throws TableException;

	public List<Device> getDevicesType(ObjectType objectType, Long originId, long time) throws TableException;

	public List<Device> getDevicesTypeWithAtrributes(final ObjectType objectType, final Long originId, final long time) throws TableException;

	public List<Device> getAllOpenDevicesTypeWithAttributes(ObjectType objectType) throws TableException;

	public List<Device> getDevicesWithAtrributes(final Long originatorId, final long time) throws TableException;

	public List<Device> getAllOpenWithAtrributes() throws TableException;

	public Map<String, FcResolve> getWwnToFcResolve() throws TableException;

	public Map<String, IpResolve> getAddressToIpResolve() throws TableException;

	/**
	 * Each iSCSI node id maps to a set of addresses, so duplicate addresses collapse.
	 */
	public Map<Long, Set<String>> getIscsiNodeIdToIps() throws TableException;

	public Map<Long, WwnAlias> getIdToWwnAlias() throws TableException;

	public void deleteResolveFromDataSource() throws TableException;

	/**
	 * Returns a count of origin objects of the given class and that were
	 * created between from a specified startTime and a specified end time inclusive of 
	 * startTime and exclusive of endTime
	 * @return
	 * @throws TableException 
	 */
	public <T extends OriginObject> long count(Class<T> objectClass, long fromTime, long toTime) throws TableException;

	/**
	 * Returns a count of origin objects of the given class and that do not have
	 * a finish time
	 * @param objectClass
	 * @return
	 * @throws TableException 
	 */
	public <T extends OriginObject> long count(Class<T> objectClass) throws TableException;

	/**
	 * Returns all {@link Port} objects that have not yet been terminated
	 * and whose names contain only 0 characters
	 * @return
	 * @throws TableException 
	 */
	public List<Port> getAllOpenGeneratedPorts() throws TableException;

	public void createOrUpdate(
			GuidKeyMapping guidKeyMapping, long time)
			throws TableException;
	
}
