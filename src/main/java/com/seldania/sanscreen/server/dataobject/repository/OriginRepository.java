/*
 * Routes persistence of origin history objects (devices, ports, attributes, aliases, iSCSI
 * sessions and others) to per-class tables looked up through Registry on one shared JDBC
 * connection. For each class, Registry says whether storage is split. Non-split classes use one
 * table. Split classes go through the inner OriginRepositoryForSplitTables, which writes merged
 * objects (origin id MERGE_ORIGINATOR) to a CURRENT and a HISTORY table and all other objects to
 * an ORIGINATOR table. The current flag set at construction picks CURRENT or HISTORY when a merged
 * split read goes through getTable(class, originId). The class also builds merge contexts per
 * object id, attaches attributes to devices by origin id and id, and loads the FC and IP resolve
 * tables into lookup maps.
 */
package com.seldania.sanscreen.server.dataobject.repository;

import com.google.common.base.Preconditions;
import com.soltevo.ci.ar.resolve.FcResolve;
import com.soltevo.ci.ar.resolve.IpResolve;
import com.soltevo.ci.ar.table.ResolveFcTable;
import com.soltevo.ci.ar.table.ResolveIpTable;
import com.soltevo.oci.common.CommonConstant;
import com.soltevo.oci.platform.common.table.PreparedStatementWrapper;
import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;
import com.soltevo.oci.platform.common.table.TableResultParser;
import com.seldania.sanscreen.server.dataobject.Registry;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Attribute;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.WwnAlias;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiSession;
import com.seldania.sanscreen.server.merger.MergeContext;
import com.seldania.sanscreen.server.merger.MergeContextWithOriginList;
import com.seldania.sanscreen.server.tables.history.HistoryTableType;
import com.seldania.sanscreen.server.tables.history.origin.AttributeTable;
import com.seldania.sanscreen.server.tables.history.origin.DeviceTable;
import com.seldania.sanscreen.server.tables.history.origin.OriginTable;
import com.seldania.sanscreen.server.tables.history.origin.PortTable;
import com.seldania.sanscreen.server.tables.idgenerator.GuidKeyHistoryTable;
import com.seldania.sanscreen.server.tables.idgenerator.GuidKeyMapping;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Execute SQL command on underlying tables.
 */
public class OriginRepository implements OriginRepositoryInterface {
	/**
	 * The FC and IP resolve tables share this repository's connection. Methods that use them wrap
	 * the resolve layer's own TableException in the platform TableException.
	 */
	private final ResolveFcTable fcResolveTable;
    private final ResolveIpTable ipResolveTable;
    private final Connection connection;
    /**
     * When true, reads of merged objects of split classes through getTable(class, originId) use
     * the CURRENT table; when false, they use the HISTORY table.
     */
    private final boolean current;
    /**
     * This non-static inner helper handles split classes for the routing methods. It calls the
     * outer getTable overloads, so it uses this instance's connection and current flag.
     */
    private final OriginRepositoryForSplitTables splitImpl;

    /**
     * With this constructor, merged split objects are read from the CURRENT table.
     */
    public OriginRepository(Connection connection) {
    	this(connection, true);
    }
    
    public OriginRepository(Connection connection, boolean current) {
    	this.connection = connection;
    	this.current = current;
    	
    	fcResolveTable = new ResolveFcTable(connection);
    	ipResolveTable = new ResolveIpTable(connection);
    	splitImpl = new OriginRepositoryForSplitTables();
    }  
    
    /** 
	 * Get a list of all origin objects of currently discovered originators (alive)
	 * @param <T>
	 * @param objectClass
	 * @return
	 * @throws TableException
	 */
	@Override
	public <T extends OriginObject> List<T> getAllOpenOriginObjects(Class<T> objectClass) throws TableException {
		// Asks Registry for the ORIGINATOR table type of the class in every case, whatever
		// isSplitTable would answer for it.
		final OriginTable<T> originTable =
    		getTable(objectClass, HistoryTableType.ORIGINATOR);
    	return originTable.findAllOpenOrigins();
	}     
    
	/**
	 * Get a list of all ids of all origin objects of currently discovered originators (alive)
	 * @param objectClass
	 * @return
	 * @throws TableException
	 */
	@Override
	public <T extends OriginObject> Set<Long> getAllOpenOriginObjectsIds(
			Class<T> objectClass) throws TableException {
		final OriginTable<T> originTable =
	    	getTable(objectClass, HistoryTableType.ORIGINATOR);
	    // The ids are copied into a HashSet, so an id returned more than once by the table appears
	    // once in the result.
	    return new HashSet<>(originTable.findAllOpenOriginObjectIds());
	}

	

	/**
	 * Create new Origin object and store it on OriginTable.
	 * @param originObject new origin object
	 * @throws TableException
	 */
	@Override
	public<T extends OriginObject> void create(T originObject) throws TableException {
		// Every new record gets the fixed end time that getIdToMergeContextNonSplit later selects
		// on. Its create time equals its start time, and it is flagged as the creating record, not
		// a terminating one. These fields are set before routing, so split and non-split storage
		// store the same values.
		originObject.setEndTime(5000000000000L);
    	originObject.setCreateTime(originObject.getStartTime());
    	originObject.setIsCreateRecord(true);
    	originObject.setIsTerminateRecord(false);
    	
    	// isSplitTable throws NullPointerException for a null object before any table is looked
    	// up.
    	if (!isSplitTable(originObject)) {
	    	final OriginTable<T> historyTable = getTable(originObject.getClass());
	    	historyTable.createHistoryObject(originObject);
    	} else {
    		splitImpl.create(originObject);
    	}
		
	}
	
	/**
	 * Close the current record at the object's start time and store a new history record.
	 * @param originObject
	 * @throws TableException
	 */
	@Override
	public <T extends OriginObject> void update(T originObject) throws TableException {
    	if (!isSplitTable(originObject)) {
	    	final OriginTable<T> historyTable = getTable(originObject.getClass());
	    	// The stored record is closed at the new start time before the replacement is
	    	// inserted, so the old row ends where the new one begins. For example, with start time
	    	// 2000 the old row gets end time 2000 and the new row runs from 2000 with the fixed
	    	// end time.
	    	historyTable.close(originObject, originObject.getStartTime());
	    	// Flags and end time are reset only after close, so close still sees the object as
	    	// passed in. The inserted row is then an ordinary continuation record.
	    	originObject.setIsCreateRecord(false);
	    	originObject.setIsTerminateRecord(false);
	    	originObject.setEndTime(5000000000000L);
	    	historyTable.createHistoryObject(originObject);
    	} else {
    		splitImpl.update(originObject);
    	}
    }

	/**
	 * updateNoHistory for state update without history update
	 * @param originObject
	 * @throws TableException
	 */
	@Override
	public <T extends OriginObject> void updateNoHistory(T originObject) throws TableException {
    	if (!isSplitTable(originObject)) {
	    	final OriginTable<T> originTable = getTable(originObject.getClass());
	    	// The stored row is rewritten in place with the fixed end time, so no closed record is
	    	// kept. The split path rejects merged objects here.
	    	originObject.setEndTime(5000000000000L);
	    	originTable.update(originObject);
    	} else {
    		splitImpl.updateNoHistory(originObject);
    	}
    }
    
	/**
	 * Close origin object at its end time and mark it with "isTerminateRecord" = true
	 * @param originObject
	 * @throws TableException
	 */
	@Override
	public<T extends OriginObject> void close(T originObject) throws TableException {
    	if (!isSplitTable(originObject)) {
	    	final OriginTable<T> historyTable = getTable(originObject.getClass());
	    	// The terminate flag is set before closing, so the closing write carries it. The
	    	// record is closed at the object's own end time, unlike update, which closes at the
	    	// start time.
	    	originObject.setIsTerminateRecord(true);
	    	historyTable.close(originObject, originObject.getEndTime());
    	} else {
    		splitImpl.close(originObject);
    	}
    }

	/**
	 * Delete the records of the given object.
	 * @param originObject
	 * @throws TableException
	 */
	@Override
	public <T extends OriginObject> void delete(T originObject) throws TableException {
    	if (!isSplitTable(originObject)) {
	    	final OriginTable<T> historyTable = getTable(originObject.getClass());
	    	// deleteFromTable is shared with the split close and delete paths, which call it once
	    	// for each table they clear.
	    	deleteFromTable(originObject, historyTable);
    	} else {
    		splitImpl.delete(originObject);
    	}
	}
	
	/**
	 * Delete the object from the given table.
	 * @param originObject
	 * @param table
	 * @throws TableException
	 */
	private <T extends OriginObject> void deleteFromTable(
		T originObject,
		OriginTable<T> table)
		throws TableException
	{
    	table.delete(originObject);
    }

     
    /**
     * Get ALL entries endTime termTime and for this objId=originObject.objid and originid=originObject.originId
     * terminate them. This is not same as close. It means close it at termTime.
     * @param originObject
     * @param termTime
     * @throws TableException
     */
    @Override
    public <T extends OriginObject> void terminate(T originObject, long termTime) throws TableException {
    	// Unlike close, which uses the object's end time, terminate takes its time from the
    	// caller. For merged split objects both the HISTORY and CURRENT tables are terminated.
    	if (!isSplitTable(originObject)) {
	    	final OriginTable<T> historyTable = getTable(originObject.getClass());
	    	historyTable.terminate(originObject, termTime);
    	} else {
    		splitImpl.terminate(originObject, termTime);
    	}
    }
    
    /**
     * Delete all rows of the originator of this object. 
     * @param originObject
     * @throws TableException
     */
    @Override
    public <T extends OriginObject> void deleteAllByOriginator(T originObject) throws TableException {
    	if (!isSplitTable(originObject)) {
	    	final OriginTable<T> historyTable = getTable(originObject.getClass());
	    	// Removes rows by the originator of the given object. For split classes only the
	    	// ORIGINATOR table is touched, so merged rows in CURRENT and HISTORY stay.
	    	historyTable.deleteAllByOriginator(originObject);
    	} else {
    		splitImpl.deleteAllByOriginator(originObject);
    	}
    }
    
    /**
     * Delete from given class rows with given originId. 
     * @param <T>
     * @param originObjectClass
     * @param originId
     * @throws TableException
     */
    @Override
	public <T extends OriginObject> void deleteAllByOriginator(final Class<T> originObjectClass, final Long originId) throws TableException {
    	// A null class fails here with NullPointerException. originId is passed on as given.
    	Preconditions.checkNotNull(originObjectClass);
    	if (!isSplitTable(originObjectClass)) {
	    	final OriginTable<T> historyTable = getTable(originObjectClass);
	    	historyTable.deleteAllByOriginator(originId);
    	} else {
    		splitImpl.deleteAllByOriginator(originObjectClass, originId);
    	}
    }

	/**
	 * Bind string and primitive type (long)
	 * @param mapping guid mapping
	 * @param timeMs
	 * @throws TableException
	 */
	@Override
	public void createOrUpdate(GuidKeyMapping mapping, long timeMs) throws TableException {
		// MySQL-style upsert of one row into the GUID key history table, with five positional
		// values. On a duplicate key the GUID is overwritten, while createtime keeps the smaller
		// of the stored and the new value. For example, a mapping first written at 1000 and
		// rewritten at 3000 keeps createtime 1000.
		final String sql =
				"INSERT INTO " + GuidKeyHistoryTable.FULL_NAME + "  " +
				"VALUES (?, ?, ?, ?, ?) " +
				"  ON DUPLICATE KEY UPDATE " +
				"    guid = VALUES(guid), " +
				"    createtime = LEAST(createtime, VALUES(createtime))";
		// The values are bound in the order of the VALUES placeholders: object type name, object
		// id, GUID version, GUID, time. Reordering these calls shifts the values into other
		// columns.
		PreparedStatementWrapper.createForUpdate(connection, sql)
	    	.setNext(mapping.getObjectType().getName())
	    	.setNext(mapping.getObjectId())
	    	.setNext(mapping.getGuidKey().getVersion())
	    	.setNext(mapping.getGuidKey().getGuid())
	    	.setNext(timeMs)
	    	.executeUpdateEx();
	}
	
    /**
     * Get all objects valid at the given time.
     * @param objectClass
     * @param time
     * @throws TableException
     */
    @Override
	public <T extends OriginObject> List<T> getAllByTime(Class<T> objectClass, long time) throws TableException {
    	// Split classes are read from the HISTORY table, which the split create path fills only
    	// for merged objects.
    	if (!isSplitTable(objectClass)) {
	    	final OriginTable<T> historyTable = getTable(objectClass);
	    	return historyTable.findAllByTime(time);
    	} else {
    		return splitImpl.getAllByTime(objectClass, time);
    	}
	}
	
    @Override
	public <T extends OriginObject> List<T> getAllOpenByOriginId(Class<T> objectClass, Long originId) throws TableException {
    	// For split classes the table is chosen by getTable(class, originId). A normal originator
    	// reads ORIGINATOR, and MERGE_ORIGINATOR reads CURRENT or HISTORY according to the current
    	// flag.
    	if (!isSplitTable(objectClass)) {
	    	final OriginTable<T> originTable = getTable(objectClass);
	    	return originTable.findAllOpenByOriginId(originId);
    	} else {
    		return splitImpl.getAllOpenByOriginId(objectClass, originId);
    	}
	}

    @Override
	public <T extends OriginObject> List<T> getAllByOriginId(Class<T> objectClass, Long originId, long time) throws TableException {
		// The originId-aware getTable is used for every class. When the class is not split, it
		// returns the plain per-class table.
		final OriginTable<T> originTable = getTable(objectClass, originId);
		return originTable.findAllByOriginId(originId, time);
	}

    @Override
	public <T extends OriginObject> List<T> getAllDead(Class<T> objectClass) throws TableException {
    	// Dead merged objects of split classes come from HISTORY, because closing a merged split
    	// object keeps its HISTORY row and deletes its CURRENT row.
    	if (!isSplitTable(objectClass)) {
	    	final OriginTable<T> originTable = getTable(objectClass);
	    	return originTable.findAllDeadMerger();
    	} else {
    		return splitImpl.getAllDead(objectClass);
    	}
	}

    @Override
	public <T extends OriginObject> List<T> getAllOpen(Class<T> objectClass) throws TableException {
    	// Uses Registry's default table for the class in every case, whatever isSplitTable would
    	// answer.
    	final OriginTable<T> historyTable = getTable(objectClass);
    	return historyTable.findAllOpen();
	}

    @Override
	public <T extends OriginObject> Map<Long, MergeContext<T>> getIdToMergeContext(Class<T> objectClass, final Set<Long> filterIds) throws TableException {
    	if (!isSplitTable(objectClass)) {
    		return getIdToMergeContextNonSplit(objectClass, filterIds);
    	} else {
    		// Port uses its own variant that also collects every originator port per id. Other
    		// split classes keep one originator object per id.
    		if (objectClass==Port.class)
    			return splitImpl.getIdToMergeContextPort(filterIds);
    		else 
    			return splitImpl.getIdToMergeContext(objectClass, filterIds);
    	}
	}

	/**
     * Get all open objects with the given object id.
     */
    @Override
	public <T extends OriginObject> List<T> getAllOpenByObjId(Class<T> objectClass, long id) throws TableException {
    	// Like getAllOpen, this uses Registry's default per-class table with no split check.
    	final OriginTable<T> historyTable = getTable(objectClass);
    	return historyTable.findAllOpenByObjId(id);
	}

    @SuppressWarnings("unchecked")
    @Override
	public <T extends OriginObject> T find(Class<T> objectClass, Long originId, Long id) throws TableException {
    	// The unchecked cast narrows the table's result to T. For split classes, merged ids are
    	// read from HISTORY and other originators from ORIGINATOR.
    	if (!isSplitTable(objectClass)) {
	    	final OriginTable<T> historyTable = getTable(objectClass);
	    	return (T) historyTable.find(originId, id);
    	} else {
    		return splitImpl.find(objectClass, originId, id);
    	}
	}

    @Override
	public <T extends OriginObject> long count(Class<T> objectClass, long fromStartTime, long toStartTime) throws TableException {
        // Counts records whose start time falls between the two bounds, using Registry's default
        // per-class table.
        final OriginTable<T> historyTable = getTable(objectClass);
        return historyTable.count(fromStartTime, toStartTime);
    }

    @Override
	public <T extends OriginObject> long count(Class<T> objectClass) throws TableException {
        // Passing MERGE_ORIGINATOR makes split classes count the CURRENT or HISTORY table
        // according to the current flag. Non-split classes count their single table.
        final OriginTable<T> historyTable = getTable(objectClass, CommonConstant.MERGE_ORIGINATOR);
        return historyTable.count();
    }

    @Override
	public List<Port> getAllOpenGeneratedPorts() throws TableException {
        final OriginTable<Port> originTable = getTable(Port.class, HistoryTableType.ORIGINATOR);
        // The cast assumes Registry returns a PortTable for the ORIGINATOR type of Port; any other
        // table class fails with ClassCastException.
        return ((PortTable)originTable).getAllOpenGeneratedPorts();
    }

    @Override
	public List<Device> getDeviceChilds(Long id, Long originId, long time) throws TableException {
        final OriginTable<Device> deviceTable = getTable(Device.class);
        // Queries outside the generic OriginTable interface cast the Registry table to
        // DeviceTable, as the other device methods below also do.
        return ((DeviceTable)deviceTable).findDeviceChilds(id, originId, time);
	}

    @Override
	public Device getByUniqueIdentifiers(Long originId, String wwn, String ip) throws TableException {
        final OriginTable<Device> deviceTable = getTable(Device.class);
        return ((DeviceTable)deviceTable).findByIdentifiers(originId, wwn, ip);
	}

    @Override
	public Device getByIp(Long originId, String ip) throws TableException {
        final OriginTable<Device> deviceTable = getTable(Device.class);
        return ((DeviceTable)deviceTable).findByIps(originId, ip);
	}

    @Override
	public List<Device> getDevices(Long originId, long time) throws TableException {
        final OriginTable<Device> deviceTable = getTable(Device.class);
        return deviceTable.findAllByOriginId(originId, time);
    }

    /**
     * Get a device with its attributes at the given time.
     * @param id device id
     * @param originId originator id
     * @param time
     * @return device with attributes, or null if not found
     * @throws TableException
     */
    @Override
	public Device getDeviceWithAtrributes(Long id, Long originId, long time) throws TableException {
        final OriginTable<Attribute> attributeOriginTable = getTable(Attribute.class);
        final AttributeTable attributeTable = (AttributeTable)attributeOriginTable;
        final OriginTable<Device> deviceTable = getTable(Device.class);

        final Device device;
        // The device is looked up at the given time first. Attributes are queried only when it
        // exists, so a missing device returns null without an attribute query.
        device = (Device) deviceTable.find(originId, id, time);
        if (device != null) {
        	device.setAttributes(attributeTable.findAll(originId, id, time));
        }

        return device;
    }

    @Override
	public List<Device> getAllTypeByTime(ObjectType objectType, long time) throws TableException {
        final OriginTable<Device> deviceOriginTable = getTable(Device.class);
        final DeviceTable deviceTable = (DeviceTable)deviceOriginTable;

        final OriginTable<Attribute> attributeTable = getTable(Attribute.class);

        List<Device> devices = deviceTable.findAllByTypeTime(objectType, time);
        // The devices come from all originators, so getDataAndAttributes is called without an
        // originId. It loads the attributes of every originator valid at that time and matches
        // them by origin id and id.
        devices = getDataAndAttributes(attributeTable, devices, time);
        return devices;
    }

    @Override
	public List<Device> getDevicesType(ObjectType objectType, Long originId, long time) throws TableException {
        final OriginTable<Device> deviceOriginTable = getTable(Device.class);
        final DeviceTable deviceTable = (DeviceTable)deviceOriginTable;
        // Returns the devices without attributes. getDevicesTypeWithAtrributes runs the same query
        // and then attaches them.
        List<Device> devices = deviceTable.findAllByOriginatorAndType(objectType, originId, time);
        return devices;
    }

    /**
     * Get devices of the given type for the given originator at the given time.
     * Returns fully resolved list of devices with attributes.
     * @param objectType
     * @param originId
     * @param time
     * @return -
     * @throws TableException -
     */
    @Override
	public List<Device> getDevicesTypeWithAtrributes(ObjectType objectType, Long originId, long time) throws TableException {
        final OriginTable<Device> deviceOriginTable = getTable(Device.class);
        final DeviceTable deviceTable = (DeviceTable)deviceOriginTable;

        final OriginTable<Attribute> attributeTable = getTable(Attribute.class);

        List<Device> devices = deviceTable.findAllByOriginatorAndType(objectType, originId, time);
        // Attributes are limited to the same originator as the devices, so only that originator's
        // attribute rows are loaded.
        devices = getDataAndAttributes(attributeTable, originId, devices, time);
        return devices;
    }

    /**
     * Get all open devices of the given type.
     * Returns fully resolved list of devices with open attributes.
     * @param objectType
     * @return -
     * @throws TableException -
     */
    @Override
	public List<Device> getAllOpenDevicesTypeWithAttributes(ObjectType objectType) throws TableException {
        final OriginTable<Device> deviceOriginTable = getTable(Device.class);
        final DeviceTable deviceTable = (DeviceTable)deviceOriginTable;

        final OriginTable<Attribute> attributeTable = getTable(Attribute.class);

        List<Device> devices = deviceTable.findAllOpenByType(objectType);
        // Open devices are paired with open attributes, so no time bound applies to either side.
        devices = getOpenAttributes((AttributeTable)attributeTable, devices);
        return devices;
    }

    @Override
	public List<Device> getDevicesWithAtrributes(Long originId, long time) throws TableException {
        final OriginTable<Device> deviceTable = getTable(Device.class);

        final OriginTable<Attribute> attributeTable = getTable(Attribute.class);

        List<Device> devices = deviceTable.findAllByOriginId(originId, time);
        // Devices and attributes are both limited to the one originator at the given time.
        devices = getDataAndAttributes(attributeTable, originId, devices, time);
        return devices;
    }


    /**
     * Get all open devices with their open attributes.
     *
     * @return list of devices
     * @throws TableException
     */
    @Override
	public List<Device> getAllOpenWithAtrributes() throws TableException {
        final OriginTable<Device> deviceTable = getTable(Device.class);
        final OriginTable<Attribute> attributeOriginTable = getTable(Attribute.class);
        final AttributeTable attributeTable = (AttributeTable)attributeOriginTable;

        List<Device> devices = deviceTable.findAllOpen();
        // Every open attribute is loaded once and attached to its open device by origin id and id.
        devices = getOpenAttributes(attributeTable, devices);
        return devices;
    }
    
    
    /**
     * FC data source
     * @return FC discovered resolve map wwn->FcResolve
     *
     */
    @Override
	public Map<String, FcResolve> getWwnToFcResolve() throws TableException {
        try {
        	final Map<String, FcResolve> res = new HashMap<>();
	        // A later row with the same WWN replaces an earlier one in the map, so each WWN maps
	        // to the last resolve the table returned.
	        final List<FcResolve> resolves = fcResolveTable.findAll();
	        for (FcResolve resolve: resolves)
	            res.put(resolve.getWwn(), resolve);
	        return res;
        } catch (com.soltevo.ci.foundationbase.table.TableException e) {
            // The resolve layer's exception is wrapped with the original as cause, so callers
            // handle only the platform TableException.
            throw new TableException("", e);
        }
    }

    /**
     * IP data source
     * @return IP discovered resolve map address->IpResolve
     * @throws TableException
     */
    @Override
	public Map<String /*address*/, IpResolve> getAddressToIpResolve() throws TableException {
        try	{
        	Map<String /*address*/, IpResolve> addressToIpResolve = new HashMap<>();
            // Only host entries from findHosts are read, keyed by address. Duplicate addresses
            // keep the last entry.
            List<IpResolve> resolves = ipResolveTable.findHosts();
            for (IpResolve resolve: resolves) {
                addressToIpResolve.put(resolve.getAddress(), resolve);
            }
            return addressToIpResolve;
        } catch (com.soltevo.ci.foundationbase.table.TableException e)
        {
            throw new TableException("", e);
        }
    }

	/**
	 * iSCSI data source is set of IPs
	 * @return map from node id to IPs
	 * @throws TableException
	 */
    @Override
	public Map<Long /*iscsiNodeId*/, Set<String> /*IPs*/> getIscsiNodeIdToIps() throws TableException {
        final Map<Long, String> nodeIdToIps = new HashMap<>();
        // The first pass joins, with commas, the initiator IP strings of every open iSCSI session
        // for each initiator node id, skipping sessions without IPs. The second pass splits each
        // joined string on commas into a TreeSet, which sorts the values and drops duplicates. For
        // example, node 7 with sessions "b" and "a,b" gives the joined string "b,a,b" and the set
        // {a, b}.
        for (IscsiSession session: getAllOpen(IscsiSession.class))
            if (session.getInitiatorIps() != null)
                nodeIdToIps.merge(session.getInitiatorNodeId(), session.getInitiatorIps(), (a, b) -> a + "," + b);

        final Map<Long /*iscsiNodeId*/, Set<String> /*IPs*/> iscsiNodeIdToIps = new HashMap<>();
        for (Map.Entry<Long, String> entry: nodeIdToIps.entrySet()) {
            final String initiatorIps = entry.getValue();
            final Long iscsiNodeId = entry.getKey();
            // Each node id occurs once in nodeIdToIps, so computeIfAbsent always creates a new set
            // here.
            iscsiNodeIdToIps.computeIfAbsent(iscsiNodeId, id -> new TreeSet<String>()).
                addAll(Arrays.asList(initiatorIps.split(",")));
        }
        return iscsiNodeIdToIps;
    }



    @Override
	public void deleteResolveFromDataSource() throws TableException {
        try {
            // The discovered-host check runs before either delete, and both tables get the same
            // flag. The FC and IP clean-ups therefore act on one answer taken before any row was
            // removed.
            boolean haveDiscoveredIps = ipResolveTable.findDiscoveredHostIps();
            fcResolveTable.deleteResolveFromDataSource(haveDiscoveredIps);
            ipResolveTable.deleteResolveFromDataSource(haveDiscoveredIps);
        } catch (com.soltevo.ci.foundationbase.table.TableException e) {
            throw new TableException("", e);
        }
    }


    /**
     * Actually retrieve merged objects and return them as map stored at id.
     * @return map from id to wwnAlias (merged)
     * @throws TableException
     */
    @Override
	public Map<Long, WwnAlias> getIdToWwnAlias() throws TableException {
    	final Map<Long, WwnAlias> res = new HashMap<>();

    	// Reads merged aliases valid at the current clock time. For split storage,
    	// MERGE_ORIGINATOR sends the read to CURRENT or HISTORY according to the current flag.
    	// Duplicate ids keep the last alias read.
    	List<WwnAlias> list = getAllByOriginId(WwnAlias.class, CommonConstant.MERGE_ORIGINATOR, System.currentTimeMillis());
    	for (WwnAlias wwnAlias: list)
    		res.put(wwnAlias.getId(), wwnAlias);
    	return res;
    }


    //
    // Internal Utils
    //

    /**
     * Get devices with attributes of all originators at a given time.
     * @param attributeTable
     * @param devices
     * @param time
     * @return
     * @throws TableException
     */
    private List<Device> getDataAndAttributes(
    	OriginTable<Attribute> attributeTable,
    	List<Device> devices,
    	long time)
    throws TableException {
    	
    	// A null originId tells the four-argument overload to load the attributes of all
    	// originators.
    	return getDataAndAttributes(attributeTable, null, devices, time);
    }
    
    /**
     * If origin id is not passed, attributes for all originators are loaded.
     * @param attributeTable
     * @param originId
     * @param devices
     * @param time
     * @return
     * @throws TableException
     */
    private List<Device> getDataAndAttributes(
        OriginTable<Attribute> attributeTable,
        Long originId,
        List<Device> devices,
        long time)
    throws TableException {

        final List<Device> list = new LinkedList<>();
        // An empty device list returns a new empty list at once and skips the attribute query.
        if (devices.size() == 0)
            return list;

        final Map<String, Device> map = new HashMap<>();
        for (Device device: devices) {
        	// Devices are keyed by origin id and id joined with an underscore, so origin 3 and
        	// device 42 give "3_42". The returned list keeps the input order. If two devices share
        	// a key, the later one replaces the earlier in the map, and only the later one
        	// receives attributes.
        	map.put(device.getOriginId() + "_" + device.getId(), device);
            list.add(device);
        }

        final List<Attribute> attributes;
        // A null originId selects all attributes valid at the time; otherwise only that
        // originator's attributes are loaded.
        if (originId == null)
        	attributes = attributeTable.findAllByTime(time);
        else
        	attributes = attributeTable.findAllByOriginId(originId, time);
        
        fillAttributes(attributes, map);

        return list;
    }

    /**
     * Get all open attributes
     * @param devices
     * @return
     * @throws TableException
     */
    private List<Device> getOpenAttributes(
    	AttributeTable attributeTable,
        List<Device> devices)
    throws TableException {

    	final List<Device> list = new LinkedList<>();
        // As in getDataAndAttributes, an empty device list skips the attribute query.
        if (devices.size() == 0)
            return list;

        final Map<String, Device> map = new HashMap<>();
        for (Device device: devices) {
            map.put(device.getOriginId() + "_" + device.getId(), device);
            list.add(device);
        }

        // All open attributes of every originator are fetched, not only those of these devices.
        // fillAttributes drops those without a matching device.
        final List<Attribute> attributes = attributeTable.findAllOpen();
        fillAttributes(attributes, map);

        return list;
    }
    
    private void fillAttributes(
    	List<Attribute> attributes,
    	Map<String, Device> map)
    {
        for (Attribute attribute: attributes) {
            // The attribute key is built the same way as the device map key. An attribute whose
            // origin id and id match no device is ignored. Devices are changed in place, which is
            // why callers return the list they built before this call.
            final Device device = map.get(attribute.getOriginId() + "_" + attribute.getId());
            if (device != null) {
                device.addAttribute(attribute);
            }
        }
    }
    
    //
    // Generics translation
    //
    
    @SuppressWarnings("unchecked")
    private <T extends OriginObject>
    OriginTable<T> getTable(
    	Class<? extends OriginObject> objectClass)
    {
    	// Returns Registry's default table for the class. The unchecked cast lets the caller
    	// choose T, so a mismatched T shows up only when elements are used.
    	return (OriginTable<T>)Registry.INSTANCE.getHistoryTable(connection, objectClass); 
    }
        
    /**
     * For split tables merged objects use the current or history table, others the originator table.
     * @param objectClass
     * @param originId
     * @return
     */
    @SuppressWarnings("unchecked")
    private <T extends OriginObject>
    OriginTable<T> getTable(
    	final Class<? extends OriginObject> objectClass,
    	final Long originId)
    {
    	if (isSplitTable(objectClass)) {
	    	final HistoryTableType type;
	    	// For split classes a null originId throws NullPointerException here. The non-split
	    	// branch does not read originId.
	    	if (originId.equals(CommonConstant.MERGE_ORIGINATOR)) {
	    		if (current)
	    			type = HistoryTableType.CURRENT;
	    		else
	    			type = HistoryTableType.HISTORY;
	    	} else {
	    		type = HistoryTableType.ORIGINATOR;
	    	}
	    	return (OriginTable<T>)Registry.INSTANCE.getHistoryTable(connection, objectClass, type);
    	} else {
    		final OriginTable<T> originTable = getTable(objectClass);
    		return originTable;
    	}
    }
    
    @SuppressWarnings("unchecked")
    private <T extends OriginObject>
    OriginTable<T> getTable(
    	Class<? extends OriginObject> objectClass,
    	HistoryTableType type)
    {
    	// Asks Registry for one explicit table type. The split helper and the ORIGINATOR-only
    	// reads use this overload.
    	return (OriginTable<T>)Registry.INSTANCE.getHistoryTable(connection, objectClass, type);
    }
    
    private <T extends OriginObject> Map<Long, MergeContext<T>> getIdToMergeContextNonSplit(
    	Class<T> objectClass,
    	final Set<Long> filterIds)
    throws TableException
    {
    	// The row parser below fills this map. The list the parser returns is empty and is not
    	// used.
    	final Map<Long, MergeContext<T>> idToMergeContext = new HashMap<>();

        // Join with a temporary table holding the filter ids
    	final OriginTable<T> table = getTable(objectClass);
        final String idTempTable = "tempIdTable";
        // filterIds is loaded into a temporary table named tempIdTable on the table's own
        // connection, so the query joins against it.
        Table.createIdsTemporaryTableForJoin(table.getConnection(), idTempTable, filterIds);
        // Selects only rows whose endTime equals the fixed end time that create and update write,
        // joined on objid, newest start time first.
        final String sql =
            "SELECT * FROM " + table.getFullName() + " a, " + idTempTable +
            " b WHERE a.objid = b.objid AND endTime=" + 5000000000000L + " ORDER BY starttime DESC";

        table.getPrepareStatementEx(sql, new TableResultParser<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<T> parseResult(ResultSet resultSet) throws SQLException {
                while (resultSet.next()) {
                	final Long objid = resultSet.getLong("objid");
                	// Because rows arrive newest first, the first non-merged row for an objid
                	// becomes its most recent origin object. Once both objects are set, later rows
                	// are skipped without parsing. For example, rows for objid 5 from originator 2
                	// at start 300, the merge originator at 200 and originator 4 at 100 give
                	// originator 2 and the merged row, and the row at 100 is skipped.
                	final MergeContext<T> mergeContext = idToMergeContext.computeIfAbsent(objid, k -> new MergeContext<T>());
                	if (mergeContext.getMergeObject() != null && mergeContext.getMostRecentOriginObject() != null) {
                        continue; // both objects already found
                    }
                    
                	final T originObject = (T) table.parseObject(resultSet);
                	if (originObject.getOriginId().equals(CommonConstant.MERGE_ORIGINATOR)) {
                		mergeContext.setMergeObject(originObject);
                	} else {
                		if (mergeContext.getMostRecentOriginObject() == null)
                			mergeContext.setMostRecentOriginObject(originObject);
                	}
                }
                // The results are in idToMergeContext; this empty list only satisfies the parser
                // interface.
                return Collections.<T>emptyList();
            }
        }).executeQueryEx();

        return idToMergeContext;
    }
    
	//
	// SPLIT TABLES UTILS
	//

	private static <T extends OriginObject> boolean isSplitTable(T originObject) {		
		// Guava's checkNotNull throws NullPointerException for a null object before Registry is
		// consulted.
		Preconditions.checkNotNull(originObject);
		return isSplitTable(originObject.getClass());
	}
	
	private static boolean isSplitTable(Class<? extends OriginObject> c) {		
		// All split routing in this class depends on Registry's answer for the concrete class.
		return Registry.INSTANCE.isSplitTable(c);
	}

	/**
	 * Each split operation first asks whether the object is merged (origin id MERGE_ORIGINATOR).
	 * Merged objects use CURRENT and HISTORY; all others use only ORIGINATOR.
	 */
	private class OriginRepositoryForSplitTables implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Create new Origin object and store it on OriginTable.
		 * @param originObject new origin object
		 * @throws TableException
		 */
		public<T extends OriginObject> void create(T originObject) throws TableException {
	    	// Merged objects are inserted into both CURRENT and HISTORY with identical values;
	    	// other originators' objects go only into ORIGINATOR. A null origin id throws
	    	// NullPointerException at equals.
	    	if (originObject.getOriginId().equals(CommonConstant.MERGE_ORIGINATOR)) {
		    	final OriginTable<T> currentTable = getTable(originObject.getClass(), HistoryTableType.CURRENT);
		    	currentTable.createHistoryObject(originObject);
		    	
		    	final OriginTable<T> historyTable = getTable(originObject.getClass(), HistoryTableType.HISTORY);
	    		historyTable.createHistoryObject(originObject);
	    	} else {
	    		final OriginTable<T> origTable = getTable(originObject.getClass(), HistoryTableType.ORIGINATOR);
	    		origTable.createHistoryObject(originObject);
	    	}
		}
		
		/**
		 * get all valid by given time.
		 * @param <T>
		 * @param objectClass
		 * @param time
		 * @return
		 * @throws TableException
		 */
		public <T extends OriginObject> List<T> getAllByTime(
	    	Class<T> objectClass,
	    	long time) 
		throws TableException
		{
	    	// The split read by time always uses HISTORY, whatever the current flag.
	    	final OriginTable<T> historyTable = getTable(objectClass, HistoryTableType.HISTORY);
	    	return historyTable.findAllByTime(time);
	    }
		
		public<T extends OriginObject> void close(T originObject) throws TableException {
	    	// For a merged object the HISTORY row is closed at the end time with the terminate
	    	// flag, and then the CURRENT row is deleted, so CURRENT keeps no closed merged object.
	    	// For other objects only the ORIGINATOR row is closed.
	    	if (originObject.getOriginId().equals(CommonConstant.MERGE_ORIGINATOR)) {
		    	final OriginTable<T> historyTable = getTable(originObject.getClass(), HistoryTableType.HISTORY);
		    	originObject.setIsTerminateRecord(true);
		    	historyTable.close(originObject, originObject.getEndTime());
		    	
		    	final OriginTable<T> currentTable = getTable(originObject.getClass(), HistoryTableType.CURRENT);
		    	deleteFromTable(originObject, currentTable);
	    	} else {
		    	final OriginTable<T> historyTable = getTable(originObject.getClass(), HistoryTableType.ORIGINATOR);
		    	originObject.setIsTerminateRecord(true);
		    	historyTable.close(originObject, originObject.getEndTime());
	    	}
	    }
		
		public <T extends OriginObject> void delete(T originObject) throws TableException {
	    	// Merged objects are removed from both HISTORY and CURRENT; other objects only from
	    	// ORIGINATOR.
	    	if (originObject.getOriginId().equals(CommonConstant.MERGE_ORIGINATOR)) {
		    	final OriginTable<T> historyTable = getTable(originObject.getClass(), HistoryTableType.HISTORY);
		    	deleteFromTable(originObject, historyTable);
		    	
		    	final OriginTable<T> currentTable = getTable(originObject.getClass(), HistoryTableType.CURRENT);
		    	deleteFromTable(originObject, currentTable);
	    	} else {
		    	final OriginTable<T> originTable = getTable(originObject.getClass(), HistoryTableType.ORIGINATOR);
		    	deleteFromTable(originObject, originTable);
	    	}
		}
		
		public <T extends OriginObject> void deleteAllByOriginator(T originObject) throws TableException {
			// Only ORIGINATOR is cleared, so merged rows in CURRENT and HISTORY are not touched.
			final OriginTable<T> originTable = getTable(originObject.getClass(), HistoryTableType.ORIGINATOR);
	    	originTable.deleteAllByOriginator(originObject);
		}
		
		public <T extends OriginObject> void deleteAllByOriginator(Class<T> originObjectClass, Long originId) 
		throws TableException
		{
			final OriginTable<T> originTable = getTable(originObjectClass, HistoryTableType.ORIGINATOR);
			originTable.deleteAllByOriginator(originId);
		}
		
		/**
	     * Get ALL entries endTime termTime and for this objId=originObject.objid and originid=originObject.originId
	     * terminate them. This is not same as close. It means close it at endTime.
	     * @param originObject
	     * @param endTime
	     * @throws TableException
	     */
		public <T extends OriginObject> void terminate(T originObject, long endTime) throws TableException {
	    	// For merged objects, HISTORY and CURRENT are both terminated at the same time, so the
	    	// two tables stay consistent for that object.
	    	if (originObject.getOriginId().equals(CommonConstant.MERGE_ORIGINATOR)) {
		    	final OriginTable<T> historyTable = getTable(originObject.getClass(), HistoryTableType.HISTORY);
		    	historyTable.terminate(originObject, endTime);
		    	final OriginTable<T> currentTable = getTable(originObject.getClass(), HistoryTableType.CURRENT);
		    	currentTable.terminate(originObject, endTime);
	    	} else {
		    	final OriginTable<T> originTable = getTable(originObject.getClass(), HistoryTableType.ORIGINATOR);
		    	originTable.terminate(originObject, endTime);
	    	}
		}
		
	    public <T extends OriginObject> List<T> getAllOpenByOriginId(
	    	Class<T> objectClass,
	    	Long originId)
		throws TableException
		{
			final OriginTable<T> originTable = getTable(objectClass, originId);
	    	return originTable.findAllOpenByOriginId(originId);
		}
	    
	    @SuppressWarnings("unchecked")
	    public <T extends OriginObject> T find(
	    	Class<T> objectClass,
	    	Long originId,
	    	Long id)
		throws TableException
		{
	    	final OriginTable<T> originTable;
	    	// Merged ids are read from HISTORY whatever the current flag; other originators are
	    	// read from ORIGINATOR.
	    	if (originId.equals(CommonConstant.MERGE_ORIGINATOR))
	    		originTable = getTable(objectClass, HistoryTableType.HISTORY);
	    	else
	    		originTable = getTable(objectClass, HistoryTableType.ORIGINATOR);
	    	
	    	return (T) originTable.find(originId, id);
		}
	    
	    public <T extends OriginObject> List<T> getAllDead(Class<T> objectClass) throws TableException {
	    	final OriginTable<T> originTable = getTable(objectClass, HistoryTableType.HISTORY);
	    	return originTable.findAllDeadMerger();
		}
	    
	    public <T extends OriginObject> Map<Long, MergeContext<T>> getIdToMergeContext(
	        	final Class<T> objectClass,
	        	final Set<Long> filterIds)
	    throws TableException
	    {
	    	final Map<Long, MergeContext<T>> idToMergeContext = new HashMap<>();
	    	
	    	// The first pass creates a context per id found in CURRENT and sets its merged object.
	    	// Ids found in neither table get no entry.
	    	final OriginTable<T> currentOriginTable = getTable(objectClass, HistoryTableType.CURRENT);
	    	for (T t: currentOriginTable.findByIdsNoTime(filterIds)) {
	    		final MergeContext<T> mergeContext = new MergeContext<T>();
				mergeContext.setMergeObject(t);
	    		idToMergeContext.put(t.getId(), mergeContext);
	    	}
	    	
	    	final OriginTable<T> originatorOriginTable = getTable(objectClass, HistoryTableType.ORIGINATOR);
	    	for (T t: originatorOriginTable.findByIdsNoTime(filterIds)) {
	    		// The first originator row returned for an id becomes the most recent origin
	    		// object; later rows for that id are ignored. An id with no CURRENT row still gets
	    		// a context here.
	    		final MergeContext<T> mergeContext = idToMergeContext.computeIfAbsent(t.getId(), id -> new MergeContext<T>());
	    		if (mergeContext.getMostRecentOriginObject() == null) {
	    			mergeContext.setMostRecentOriginObject(t);
	    		}
	    	}

	        return idToMergeContext;
	    }
	    
	    @SuppressWarnings("unchecked")
	    public <T extends OriginObject> Map<Long, MergeContext<T>> getIdToMergeContextPort(
	        	final Set<Long> filterIds)
	    throws TableException
	    {
	    	final Map<Long, MergeContext<T>> idToMergeContext = new HashMap<>();

	    	// Same two passes as getIdToMergeContext, but each context is a
	    	// MergeContextWithOriginList, which can also hold every originator port of the id.
	    	final OriginTable<Port> currentOriginTable = (OriginTable<Port>)getTable(Port.class, HistoryTableType.CURRENT);
	    	for (Port t: currentOriginTable.findByIdsNoTime(filterIds)) {
	    		final MergeContextWithOriginList<Port> mergeContext = new MergeContextWithOriginList<Port>();
				mergeContext.setMergeObject(t);
	    		idToMergeContext.put(t.getId(), (MergeContext<T>)mergeContext);
	    	}
	    	
	    	final OriginTable<Port> originatorOriginTable = (OriginTable<Port>)getTable(Port.class, HistoryTableType.ORIGINATOR);
	    	for (Port t: originatorOriginTable.findByIdsNoTime(filterIds)) {
	    		MergeContext<T> mergeContext = idToMergeContext.get(t.getId());
	    		if (mergeContext == null) {
	    			final MergeContextWithOriginList<Port> mergeContextWithOriginList = new MergeContextWithOriginList<Port>();
	    	    	idToMergeContext.put(t.getId(), (MergeContext<T>)mergeContextWithOriginList);
	    			mergeContext = (MergeContext<T>)mergeContextWithOriginList;
	    		}
	    	
	    		// Only the first originator port returned becomes the most recent origin object,
	    		// but every port is added to the context's list.
	    		if (mergeContext.getMostRecentOriginObject() == null) {
					T originObject = (T)t;
	    			mergeContext.setMostRecentOriginObject(originObject);
	    		}
	    		((MergeContextWithOriginList<Port>)mergeContext).addOriginObject(t);
	    	}

	    	// Set empty to still have all if they don't have any origin object
	    	filterIds.removeAll(idToMergeContext.keySet());
	    	// The removeAll above changes the caller's set: afterwards it holds only the ids with
	    	// no merged or originator port, and each gets an empty context. For example, filter
	    	// {1, 2, 3} with rows only for 1 leaves the caller's set as {2, 3}, and the result has
	    	// all three ids.
	    	for (Long id: filterIds) {
	    		idToMergeContext.put(id, (MergeContext<T>)new MergeContextWithOriginList<Port>());
	    	}
	    	
	        return idToMergeContext;
	    }
	    
	    /**
		 * Update given object. For merged objects the history record is closed and a new one created,
		 * and the current table is updated; other objects are updated in the originator table.
		 * @param originObject
		 * @throws TableException
		 */
		public<T extends OriginObject> void update(T originObject) throws TableException {
	    	if (originObject.getOriginId().equals(CommonConstant.MERGE_ORIGINATOR)) {
		    	final OriginTable<T> historyTable = getTable(originObject.getClass(), HistoryTableType.HISTORY);
		    	// For a merged object, the HISTORY row is closed at the new start time and a new
		    	// HISTORY row is inserted. The CURRENT row is then overwritten in place, so
		    	// CURRENT holds one row per merged object.
		    	historyTable.close(originObject, originObject.getStartTime());
		    	originObject.setIsCreateRecord(false);
		    	originObject.setIsTerminateRecord(false);
		    	originObject.setEndTime(5000000000000L);
		    	historyTable.createHistoryObject(originObject);
		    	
		    	final OriginTable<T> currentTable = getTable(originObject.getClass(), HistoryTableType.CURRENT);
		    	currentTable.update(originObject);
	    	} else {
		    	// For other originators the ORIGINATOR row is rewritten in place, and no closed
		    	// record is kept.
		    	originObject.setIsCreateRecord(false);
		    	originObject.setIsTerminateRecord(false);
		    	originObject.setEndTime(5000000000000L);
		    	final OriginTable<T> currentTable = getTable(originObject.getClass(), HistoryTableType.ORIGINATOR);
		    	currentTable.update(originObject);
	    	}
	    }
		
		public<T extends OriginObject> void updateNoHistory(T originObject) throws TableException {
			// Merged objects are rejected with IllegalArgumentException naming their id and class.
			// All others get their ORIGINATOR row rewritten in place with the fixed end time.
			if (originObject.getOriginId().equals(CommonConstant.MERGE_ORIGINATOR))
				throw new IllegalArgumentException("updateNoHistory for split can not take merged object id = " + originObject.getId() + " class=" + originObject.getClass());
	    	final OriginTable<T> originTable = getTable(originObject.getClass(), HistoryTableType.ORIGINATOR);
	    	originObject.setEndTime(5000000000000L);
	    	originTable.update(originObject);
	    }
	}

}
