/*
 * Persists history objects through per-class history tables that the Registry looks up on one
 * shared Connection. Classes listed in SPLIT_TABLES are stored twice, in a CURRENT table and a
 * HISTORY table, and every write for them goes to an inner helper that keeps both tables in step;
 * other classes use a single table. Create writes a fresh row, update closes the previous row at
 * the new start time and inserts another, close ends the row at the object's end time, and delete
 * removes rows. The current flag changes only reads: when it is set, queries for split classes go
 * to the CURRENT table.
 */
package com.seldania.sanscreen.server.dataobject.repository;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableSet;
import com.soltevo.oci.platform.common.table.TableException;
import com.soltevo.oci.server.hostcollection.dataobject.ComputeResource;
import com.soltevo.oci.server.hostcollection.dataobject.FileSystemToShare;
import com.soltevo.oci.server.hostcollection.dataobject.FileSystemToVirtualDisk;
import com.soltevo.oci.server.hostcollection.dataobject.FileSystemToVolume;
import com.soltevo.oci.server.hostcollection.dataobject.ResourceType;
import com.soltevo.oci.server.hostcollection.table.ComputeResourceTable;
import com.seldania.sanscreen.server.backendvirtualization.dataobject.VirtualDiskToBackendVolume;
import com.seldania.sanscreen.server.dataobject.Registry;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.application.Application;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToHost;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToInternalVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToPort;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToQtree;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToShare;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToStorage;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToSwitch;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToVm;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.path.FcLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.GenericLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.NasPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.PhysicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvFcLogical;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvNasPath;
import com.seldania.sanscreen.server.dr.dataobject.InternalVolumeReplica;
import com.seldania.sanscreen.server.dr.dataobject.QtreeReplica;
import com.seldania.sanscreen.server.dr.dataobject.VolumeReplica;
import com.seldania.sanscreen.server.hostvirtualization.data.HvLunToVolume;
import com.seldania.sanscreen.server.hostvirtualization.data.HvNasShareToShare;
import com.seldania.sanscreen.server.tables.history.HistoryTable;
import com.seldania.sanscreen.server.tables.history.HistoryTableType;

import java.sql.Connection;
import java.util.Collection;
import java.util.Set;

/** <p>
 * This class represents a Registry that contains multiple history tables, each of which corresponds to the data in 
 * an seldania.com.server.dataobject derived from com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject. The HistoryRepository
 * implements a simple CRUD interface through methods such as create(), update(), etc. and is passed objects of the 
 * corresponding com.seldania.sanscreen.server.dataobject to perform its operations.
 * </p><p>
 * The history repository maintains a Connection object that keeps track of the transaction in which all operations 
 * on the repository should participate. Therefore, an object of this class must be instantiated within the context
 * of a database transaction. Once the transaction is committed, a new transaction must be started (via instantiation
 * of a new repository) in order for further operations on the repository to occur.
 * </p>
 **/
public class HistoryRepository implements HistoryRepositoryInterface
{
	
	/**
	 * Membership is by exact class, so a subclass of a listed class is not treated as split. For
	 * example, an object whose runtime class extends Application, but is not Application itself,
	 * goes to the single-table path.
	 */
	private static final Set<Class<? extends HistoryObject>> SPLIT_TABLES = new ImmutableSet.Builder<Class<? extends HistoryObject>>()		
            .add(Application.class)
            .add(ApplicationToHost.class)
            .add(ApplicationToInternalVolume.class)
            .add(ApplicationToPort.class)
            .add(ApplicationToQtree.class)
            .add(ApplicationToShare.class)
            .add(ApplicationToStorage.class)
            .add(ApplicationToSwitch.class)
            .add(ApplicationToVm.class)
            .add(ApplicationToVolume.class)
            .add(ComputeResource.class)
            .add(FcLogicalPath.class)
            .add(FileSystemToShare.class)
            .add(FileSystemToVirtualDisk.class)
            .add(FileSystemToVolume.class)
            .add(GenericLogicalPath.class)
            .add(HvFcLogical.class)
            .add(HvLunToVolume.class)
            .add(HvNasPath.class)
            .add(HvNasShareToShare.class)
            .add(InternalVolumeReplica.class)
            .add(IscsiLogicalPath.class)
            .add(NasPath.class)
            .add(PhysicalPath.class)
            .add(QtreeReplica.class)
            .add(Violation.class)
            .add(VirtualDiskToBackendVolume.class)
            .add(VolumeReplica.class)
            .build();
	
    /**
     * Every table lookup passes this connection to the Registry, so all operations share its
     * transaction.
     */
    private final Connection connection;
    /**
     * Read only by getTable(Class). When it is true, reads, counts and the compute resource maps
     * for split classes use the CURRENT table. The split helper names its table types explicitly,
     * so its writes ignore this flag.
     */
    private final boolean current;
    /**
     * An inner instance, so its methods reach this repository's connection through the outer
     * getTable overloads.
     */
    private HistoryRepositoryForSplitTables splitTableImpl = new HistoryRepositoryForSplitTables();

    /**
     * Constructs a new HistoryRepository using the specified connection.
     * 
     * @param connection the connection to be used for all operations on this repository
     */
    public HistoryRepository(Connection connection)
    {
        // Defaults current to false, so every lookup uses the table returned by the two-argument
        // Registry lookup.
        this(connection, false);
    }

    /**
     * Constructs a new HistoryRepository using the specified connection.
     * 
     * @param connection the connection to be used for all operations on this repository
     */
    public HistoryRepository(Connection connection, boolean current)
    {
        this.connection = connection;
        this.current = current;
    }

    private static <T extends HistoryObject> boolean isSplitTable(T historyObject)
    {
    	// Rejects null with a NullPointerException before getClass is reached.
    	Preconditions.checkNotNull(historyObject);
    	
    	// Uses the runtime class rather than T, so routing follows the actual object.
    	return isSplitTable(historyObject.getClass());
    }
    
    public static boolean isSplitTable(Class<? extends HistoryObject> c)
    {
    	return SPLIT_TABLES.contains(c);
    }
    
    /**
     * Inserts a new row into the repository for the specified historyObject.
     * 
     * @param historyObject
     * @throws TableException 
     */
    @Override
    public <T extends HistoryObject> void create(T historyObject) throws TableException
    {
    	// Split classes take the dual-table path and skip the single-table stamping below.
    	if (isSplitTable(historyObject))
    	{
    		splitTableImpl.create(historyObject);
    		return;
    	}
    		
        // Every new row gets the same end-time constant that update also writes, a zero change id
        // and a create time equal to its start time. It is flagged as a create record but not a
        // terminate record.
        historyObject.setEndTime(5000000000000L);
        historyObject.setChangeId(0);
        historyObject.setCreateTime(historyObject.getStartTime());
        historyObject.setIsCreateRecord(true);
        historyObject.setIsTerminateRecord(false);
        // The table is chosen by runtime class. Split classes never reach this line, so the
        // current flag has no effect here.
        HistoryTable<T> historyTable = getTable(historyObject.getClass());
        historyTable.createHistoryObject(historyObject);
    }
    
    @Override
    public <T extends HistoryObject> void create(Collection<T> historyObjects) throws TableException
    {
        // Each element is routed on its own, so a mixed collection may write some objects to split
        // tables and others to single tables. A TableException stops the loop, and the objects
        // before it are already written.
        for (T historyObject : historyObjects)
            create(historyObject);
    }

    /**
     * Updates the repository for the specified historyObject. A new row is inserted into the proper history table
     * to record the new state of the object. The existing row is closed by setting the endTime field to the
     * new row's startTime.
     * 
     * @param historyObject
     * @throws TableException 
     */
    @Override
    public <T extends HistoryObject> void update(T historyObject) throws TableException
    {
    	if (isSplitTable(historyObject))
    	{
    		splitTableImpl.update(historyObject);
    		return;
    	}
        HistoryTable<T> historyTable = getTable(historyObject.getClass());
        // The open row is closed at the new start time before the object's fields are reset, so
        // the old row ends exactly where the new one begins. For example, an update with start
        // time 2000 closes the prior row at 2000 and inserts a row starting at 2000.
        historyTable.close(historyObject, historyObject.getStartTime());
        // The new row is neither a create nor a terminate record and gets the same end-time
        // constant and zero change id as create. Its create time stays as already set on the
        // object.
        historyObject.setIsCreateRecord(false);
        historyObject.setIsTerminateRecord(false);
        historyObject.setEndTime(5000000000000L);
        historyObject.setChangeId(0);
        historyTable.createHistoryObject(historyObject);
    }
    
    @Override
    public <T extends HistoryObject> void update(Collection<T> historyObjects) throws TableException
    {
        // Same per-element routing and early stop on failure as the collection create.
        for (T historyObject : historyObjects)
            update(historyObject);
    }
    
    /**
     * Logically deletes a row from the repository for the specified historyObject. This method simply closes
     * all rows representing the given historyObject.
     * 
     * @param historyObject
     * @throws TableException 
     */
    @Override
    public <T extends HistoryObject> void close(T historyObject) throws TableException 
    {
    	if (isSplitTable(historyObject))
    	{
    		splitTableImpl.close(historyObject);
    		return;
    	}
        HistoryTable<T> historyTable = getTable(historyObject.getClass());
        // The row is closed at getEndTime, so the end time must already be set on the object; the
        // collection overload below sets it.
        historyObject.setIsTerminateRecord(true);
        historyTable.close(historyObject, historyObject.getEndTime());
    }
    
    @Override
	public <T extends HistoryObject> void close(Collection<T> historyObjects, long time) throws TableException
    {
    	for (T historyObject: historyObjects)
    	{
    		// Overwrites each object's end time with the given time so the single-object close
    		// uses it. For example, time 3000 ends every row in the batch at 3000.
    		historyObject.setEndTime(time);
    		close(historyObject);
    	}
    }
    
    @Override
	public <T extends HistoryObject> void delete(T historyObject) throws TableException
    {
    	if (isSplitTable(historyObject))
    	{
    		splitTableImpl.delete(historyObject);
    		return;
    	}
    	
    	HistoryTable<T> historyTable = getTable(historyObject.getClass());
        // Removes the row from the single table, whereas close keeps it and only ends it.
        historyTable.delete(historyObject);
    }

    @Override
	public <T extends HistoryObject> Collection<T> getAllByTime(Class<T> historyObjectClass, final long time) throws TableException
    {
        // Reads go through getTable(Class), so with current true a split class is read from its
        // CURRENT table, and otherwise from the table the two-argument lookup returns. The same
        // choice applies to the other read methods below.
        HistoryTable<T> historyTable = getTable(historyObjectClass);
        return historyTable.findAllByTime(time);
    }
	
    @Override
	public <T extends HistoryObject> Collection<T> getAllOpen(Class<T> historyObjectClass) throws TableException
    {
        HistoryTable<T> historyTable = getTable(historyObjectClass);
        return historyTable.findAllOpen();
    }
    
    @Override
	public <T extends HistoryObject> Collection<T> getAllOpenByObjId(Class<T> historyObjectClass, long id) throws TableException
    {
        HistoryTable<T> historyTable = getTable(historyObjectClass);
        return historyTable.findAllOpenByObjId(id);
    }
    
    @Override
	public <T extends HistoryObject> Collection<T> getAllByObjId(Class<T> historyObjectClass, long id) throws TableException
    {
        HistoryTable<T> historyTable = getTable(historyObjectClass);
        return historyTable.findAllById(id);
    }

	@Override
	public BiMap<Long, Long> getComputeResourceIdToHostId() throws TableException 
	{
        // ComputeResource is a split class, so with current true the CURRENT table is cast here.
        // The cast requires the Registry to return a ComputeResourceTable for that lookup;
        // otherwise a ClassCastException is thrown.
        ComputeResourceTable computeResourceTable = (ComputeResourceTable) getTable(ComputeResource.class);        
        return computeResourceTable.getComputeResourceIdToDeviceId(ResourceType.HOST);
	}

	@Override
	public BiMap<Long, Long> getComputeResourceIdToVmId() throws TableException 
	{
        // Same table choice and cast as the host map, but filtered to VM resources.
        ComputeResourceTable computeResourceTable = (ComputeResourceTable) getTable(ComputeResource.class);        
        return computeResourceTable.getComputeResourceIdToDeviceId(ResourceType.VM);
	}

    private <T extends HistoryObject> HistoryTable<T> getTable(Class<T> dataObjectClass)
    {
    	// Both conditions are needed: a repository built with current false, or any non-split
    	// class, falls through to the two-argument Registry lookup.
    	if (current && isSplitTable(dataObjectClass))
    		return getTable(dataObjectClass, HistoryTableType.CURRENT);
    		
        return Registry.INSTANCE.getHistoryTable(connection, dataObjectClass);
    }

    private <T extends HistoryObject> HistoryTable<T> getTable(Class<T> dataObjectClass, HistoryTableType historyTableType)
    {
        // Explicit-type lookup, used by the split helper for every write and by current-mode
        // reads.
        return Registry.INSTANCE.getHistoryTable(connection, dataObjectClass, historyTableType);
    }
    
    @Override
	public <T extends HistoryObject> long count(Class<T> historyObjectClass, long fromStartTime, long toStartTime) throws TableException
    {
        HistoryTable<T> historyTable = getTable(historyObjectClass);
        // Uses the same table choice as the reads, so in current mode a split class is counted in
        // its CURRENT table.
        return historyTable.count(fromStartTime, toStartTime); 
    }   
    
    /**
     * Each method writes both tables of a split class, fetching them by explicit type so the
     * current flag has no effect. The two writes run in sequence, so if the second throws, the
     * first has already been applied on the shared connection.
     */
    private class HistoryRepositoryForSplitTables
    {
    	public <T extends HistoryObject> void close(T historyObject) throws TableException
    	{
            // The CURRENT row is deleted outright while the HISTORY row is only closed, so the
            // CURRENT table holds only objects that have not been closed.
            HistoryTable<T> currentHistoryTable = getTable(historyObject.getClass(), HistoryTableType.CURRENT);
            currentHistoryTable.delete(historyObject);
            
        	HistoryTable<T> historyTable = getTable(historyObject.getClass(), HistoryTableType.HISTORY);
            historyObject.setIsTerminateRecord(true);
            historyTable.close(historyObject, historyObject.getEndTime());
    	}

    	public <T extends HistoryObject> void create(T historyObject) throws TableException
    	{
            // Stamps the same fields as the single-table create before either insert, so both
            // tables receive the same values from one object.
            historyObject.setEndTime(5000000000000L);
            historyObject.setChangeId(0);
            historyObject.setCreateTime(historyObject.getStartTime());
            historyObject.setIsCreateRecord(true);
            historyObject.setIsTerminateRecord(false);
            
            HistoryTable<T> currentHistoryTable = getTable(historyObject.getClass(), HistoryTableType.CURRENT);
            currentHistoryTable.createHistoryObject(historyObject);
            
        	// The HISTORY insert follows the CURRENT insert and uses the same stamped object.
        	HistoryTable<T> historyTable = getTable(historyObject.getClass(), HistoryTableType.HISTORY);
        	historyTable.createHistoryObject(historyObject);
    	}
    	
    	public <T extends HistoryObject> void delete(T historyObject) throws TableException
    	{
            HistoryTable<T> currentHistoryTable = getTable(historyObject.getClass(), HistoryTableType.CURRENT);
            currentHistoryTable.delete(historyObject);
            
        	HistoryTable<T> historyTable = getTable(historyObject.getClass(), HistoryTableType.HISTORY);
        	// Removes the object's rows from both tables, leaving no closed history row behind,
        	// unlike close.
        	historyTable.delete(historyObject);    		
    	}
    	
        public <T extends HistoryObject> void update(T historyObject) throws TableException
        {
        	HistoryTable<T> historyTable = getTable(historyObject.getClass(), HistoryTableType.HISTORY);
            // HISTORY handling matches the single-table update: close the open row at the new
            // start time, then insert a new row with reset fields.
            historyTable.close(historyObject, historyObject.getStartTime());
            historyObject.setIsCreateRecord(false);
            historyObject.setIsTerminateRecord(false);
            historyObject.setEndTime(5000000000000L);
            historyObject.setChangeId(0);
            historyTable.createHistoryObject(historyObject);

            HistoryTable<T> currentHistoryTable = getTable(historyObject.getClass(), HistoryTableType.CURRENT);
            // The CURRENT row is replaced by a delete followed by a create of the updated object,
            // so the CURRENT table keeps only the latest state.
            currentHistoryTable.delete(historyObject);
            currentHistoryTable.create(historyObject);
        }
    }
}
