/*
 * Applies one originator's collected data to the shared inventory inside a transaction. A task is
 * first prepared by updateOriginatorCache, which parses the originator's XML into its working set
 * and collects the changes, or by removeOriginUpdate, which marks the originator as removed. Both
 * fill the working set and changes fields that run depends on, so run works only after one of them
 * has succeeded. run submits the working set and, when there are changes, copies the inventory,
 * DR, host virtualization and validation data, merges the changes and executes a fixed sequence of
 * runners before caching the results. In every case it then processes and persists dynamic
 * attributes, bracketed by writing and asserting an implicit commit marker.
 */
package com.seldania.sanscreen.server;

import com.soltevo.oci.platform.common.interfaces.session.SessionFactory;
import com.soltevo.oci.platform.common.table.PreparedStatementWrapper;
import com.soltevo.oci.platform.common.table.TableException;
import com.soltevo.oci.profiler.Profiler;
import com.soltevo.oci.profiler.ProfilerRegistry;
import com.soltevo.oci.server.hostcollection.FileSystemContext;
import com.soltevo.oci.server.staging.PortToFabricRunner;
import com.soltevo.sanscreen.server.product.shared.application.helper.ApplicationToObjectHelper;
import com.soltevo.sanscreen.server.product.shared.application.helper.ApplicationToObjectHelperFactory;
import com.seldania.commons.table.DbConfig;
import com.seldania.commons.util.MapOfSets;
import com.seldania.sanscreen.server.dataobject.Registry;
import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToObjectKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dr.data.DRData;
import com.seldania.sanscreen.server.hostvirtualization.data.HvData;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.originatorupdate.ConnectedPortResolver;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSet;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSetChanges;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSetFactory;
import com.seldania.sanscreen.server.originatorupdate.xml.OriginatorXMLParseHandler;
import com.seldania.sanscreen.server.sessions.ImplicitCommitCheckRemote;
import com.seldania.sanscreen.server.tables.history.AbstractDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.HistoryTableType;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.util.Schema;
import com.seldania.sanscreen.util.xml.SaxParserWrapper;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.xml.sax.InputSource;

public class OriginatorUpdateTask extends UpdateTask {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Working set of the originator, loaded from OriginatorWorkingSetFactory by either preparation
	 * method; it stays null until one of them has fetched it.
	 */
	private OriginatorWorkingSet originatorWorkingSet;
	/**
	 * Changes produced while preparing the task: taken from the XML parse handler on update, or
	 * from the working set itself on removal.
	 */
	private OriginatorWorkingSetChanges originatorWorkingSetChanges;
	/**
	 * When false, assertImplicitCommitCheck skips the remote check entirely.
	 */
	private final boolean checkImplicitCommit;
	
	/**
	 * Used to either create a new task or process the OriginatorWorkingSet properties for Remove
	 */
	public OriginatorUpdateTask(String originatorName, Long originId, boolean checkImplicitCommit) throws UpdateTaskException {
		// Only stores the originator identity and the implicit commit flag; no working set is
		// loaded until a preparation method is called.
		super(originatorName, originId);
		this.checkImplicitCommit = checkImplicitCommit;
	}

	@Override
	protected String getAuditCategory() {
		// No audit category is supplied for this task type.
		return null;
	}

	/**
	 * Updates the OriginatorWorkingSet with the data from the xml (xmlReader)
	 * 
	 */
	public boolean updateOriginatorCache(Connection connection, String xml, boolean validate, Schema schema) throws UpdateTaskException {
		// Convenience overload that wraps the XML text in a StringReader and delegates to the
		// Reader version.
		return updateOriginatorCache(connection, new StringReader(xml), validate, schema);
	}
	
	public boolean updateOriginatorCache(Connection connection, Reader reader, boolean validate, Schema schema) throws UpdateTaskException {
		
		// Cleared first so that if the factory lookup throws, the field is left null instead of
		// holding a working set from an earlier call.
		originatorWorkingSet = null;
		
		try {
			originatorWorkingSet = OriginatorWorkingSetFactory.getInstance().getOriginCache(originatorId, originatorName,
					schema, connection, OriginatorWorkingSet.class, getCreateTime());

			// The status is reset before parsing, so the created/removed flags read afterwards
			// reflect only this XML.
			originatorWorkingSet.resetStatus();
			
			final ConnectedPortResolver connectedPortResolver = ConnectedPortResolver.getInstance(connection);
			final OriginatorXMLParseHandler originatorCacheHandler = new OriginatorXMLParseHandler(originatorWorkingSet, 
					connectedPortResolver, connection);
			final SaxParserWrapper saxParser = new SaxParserWrapper(originatorCacheHandler);
			// The schema file is attached only when validate is true; with validate true and a
			// null schema, the resulting NullPointerException is caught below and rethrown as an
			// UpdateTaskException.
			if(validate)
				saxParser.setSchemaFileUri(schema.getFilename());
			
			// Parsing drives OriginatorXMLParseHandler, which fills the working set and records
			// what changed as it reads the document.
			saxParser.run(new InputSource(reader));

			originatorWorkingSetChanges = originatorCacheHandler.getOriginatorCacheChanges();
			
			// set origin on the changes, used by the runners
			originatorWorkingSetChanges.setOriginator(originatorId, originatorName);
			
			// These inherited flags later decide in run whether the working set is submitted
			// normally or as a removal.
			originatorCreated = originatorWorkingSet.isOriginatorCreated();
			originatorRemoved = originatorWorkingSet.isOriginatorRemoved();
	        
			// Returns true even when nothing changed if the working set carries dynamic
			// attributes, so an attribute-only update still counts as work for run.
			return originatorWorkingSetChanges.isChanged() || originatorWorkingSet.hasDynamicAttributes();
		}
		catch(Exception e) {
			String message = "Error processing from originId: " + originatorId + " originName: " + originatorName;
			logger.error(message, e);
			throw new UpdateTaskException(message, e);
		}
	}
	
	public boolean removeOriginUpdate(Connection connection) throws UpdateTaskException {
		originatorWorkingSet = null;
		try {
			// No schema is passed because no XML is parsed on removal.
			originatorWorkingSet = OriginatorWorkingSetFactory.getInstance().getOriginCache(originatorId, originatorName,
					null, connection, OriginatorWorkingSet.class, getCreateTime());

			originatorWorkingSet.resetStatus();

			// Unlike the update path, the changes come from the working set itself rather than
			// from a parse handler.
			originatorWorkingSetChanges = originatorWorkingSet.getOriginatorCacheChanges();

			// The flags are forced, so run always takes the submitRemoveOriginator branch after
			// this method.
			originatorCreated = false;
			originatorRemoved = true;

			// Unlike updateOriginatorCache, dynamic attributes alone do not make this return true.
			return originatorWorkingSetChanges.isChanged();
		}
		catch (Exception e) {
			String message = "Error processing from originId: " + originatorId + " originName: " + originatorName;
			logger.error(message, e);
			throw new UpdateTaskException(message, e);
		}
	}

	@Override
	public boolean run(TransactionContext transactionContext) throws UpdateTaskException {
		try {
			Profiler profiler = ProfilerRegistry.getProfiler();

			long t = System.currentTimeMillis();

			// Holds the last committed inventory; it is replaced by the merged copy when there are
			// changes, so the port attribute filtering further down checks against the newest
			// ports.
			Inventory currentInventory = transactionContext.getLastInventory();
			
			// Writes the transaction time into the implicit commit marker before any data is
			// submitted; the checks at the end of run compare against it.
			initImplicitCommitCheck(transactionContext);
			long time = transactionContext.getTime();

			if(originatorRemoved) {
				logger.info(taskClassName + ": Remove originator " + loggerPrefix);
				originatorWorkingSet.submitRemoveOriginator(transactionContext.getOriginRepositoryInterface(), time);
			}
			else {
				originatorWorkingSet.submit(transactionContext.getOriginRepositoryInterface(), time);
			}

			// Each data set is copied from the transaction's last state and stamped with the
			// transaction time, so the runners modify copies while the previous state stays intact
			// for cacheObject.
			if(originatorWorkingSetChanges.isChanged()) {
				Inventory newInventory = new Inventory(currentInventory);
				newInventory.setTime(time);

				DRData oldDrData = transactionContext.getLastDRData();
				DRData newDrData = new DRData(oldDrData);
				newDrData.setTime(time);

				HvData oldHvData = transactionContext.getLastHvData();
				HvData newHvData = new HvData(oldHvData);
				newHvData.setTime(time);

				ValidationData oldValidationData = transactionContext.getLastValidationData();
				ValidationData newValidationData = new ValidationData(oldValidationData);
				newValidationData.setTime(time);

				// The merger applies the collected changes to the new inventory; every runner
				// below works on the merged result.
				runMerger(transactionContext, newInventory, originatorWorkingSetChanges);

				if (profiler.isEnabled()) {
					profiler.log("originatorUpdate.merge", System.currentTimeMillis() - t);
				}

				// begin runners
				t = System.currentTimeMillis();

				logger.info(new StringBuilder().append(taskClassName).append(": Remove Orphan Applications ").append(loggerPrefix).toString());
				// remove application to object relationships on origin object termination
				removeOrphanApplicationToObjectRelationships(transactionContext, newInventory);

				logger.info(taskClassName + ": Build file system context " + loggerPrefix);
				FileSystemContext fileSystemContext = new FileSystemContext(transactionContext,
						newInventory, originatorWorkingSetChanges);

				// The runners execute in the order written, sharing newInventory,
				// newValidationData, newDrData and newHvData, and the two file system runners
				// reuse the context built above.
				runComputeResourceRunner(transactionContext, fileSystemContext, newInventory);
				runVirtualDiskToBackendVolumeRunner(transactionContext, newInventory, time);

				runHvPathRunner(transactionContext, newInventory, newValidationData);
				runLogicalAndRuleRunner(transactionContext, currentInventory, newInventory, newValidationData, originatorWorkingSetChanges);
				runReplicaRunners(transactionContext, newDrData, newInventory);
				runHvRuleRunner(transactionContext, newInventory, newValidationData, newHvData);

				runFileSystemToVolumeRunner(transactionContext, fileSystemContext);
				runFileSystemToVirtualDiskRunner(transactionContext, newInventory, fileSystemContext);
				
				runStagingRunners(transactionContext, newInventory, originatorWorkingSetChanges);
				
				// Only these three consolidated violation types are evaluated for this task.
				evaluateConsolidatedViolations(transactionContext, newInventory, EnumSet.of(
						ConsolidatedViolationType.OVER_COMMIT,
						ConsolidatedViolationType.BLOCKED_HOST_AND_GENERIC,
						ConsolidatedViolationType.HIGH_FANOUT));
				// end runners
				
				cacheObject(currentInventory, newInventory, newValidationData, newDrData, newHvData, transactionContext);

				// The total change count from getTotalChanges is stored on the changes object and
				// also decides this method's return value.
				originatorWorkingSetChanges.setChangesCount(getTotalChanges());
				currentInventory = newInventory;
				
				if(profiler.isEnabled()) {
					profiler.log("originatorUpdate.runners", System.currentTimeMillis() - t);
				}
			}

			// run before submitting Dynamic Attributes
			runDynamicAttributesRunner(transactionContext);
			
			// send events after DynamicAttributes Runner
			originatorWorkingSet.getAnnotationTagContext().sendAnnotationTagEvent(getStartTime(), originatorWorkingSet);
			
			logger.info(taskClassName + ": Persisting Dynamic Attributes " + loggerPrefix);

			// drop generated Port DynamicAttributes whose port is missing or belongs to another device
			Map<Long, AbstractDynamicAttributes> portIdToDynamicAttributes =
					(Map) originatorWorkingSetChanges.getClassToIdDynamicAttributes().get(Port.DynamicAttributes.class);
			if(portIdToDynamicAttributes != null) {
				t = System.currentTimeMillis();
				// Removes entries from that map in place, before the working set's dynamic
				// attributes are persisted below.
				fixGeneratedPortDynamicAttributes(portIdToDynamicAttributes, currentInventory);
				if(profiler.isEnabled()) {
					profiler.log("originatorUpdate.generatedPortDynamicAttributes", System.currentTimeMillis() - t);
				}
			}

			t = System.currentTimeMillis();
			// submit the changes to DB
			submitDynamicAttributes(transactionContext,
					originatorWorkingSet.getClassToIdToDynamicAttributes(), getStartTime());

			if(profiler.isEnabled()) {
				profiler.log("originatorUpdate.dynamicAttributes", System.currentTimeMillis() - t);
			}

			// at this point all seems ok, validate the implicit commit
			assertImplicitCommitCheck(transactionContext.getTime(), true);

			// True only when getTotalChanges reports a non-zero count.
			return getTotalChanges() != 0;
		}
		catch (Exception e) {
			throw new UpdateTaskException("Failed to run OriginatorUpdateTask, origin:" +
					getOriginatorId() + " originatorName:" + getOriginatorName(), e);
		}
		finally {
			// check the implicit commit again without throwing
			assertImplicitCommitCheck(transactionContext.getTime(), false);
		}
	}

	private void runDynamicAttributesRunner(TransactionContext transactionContext) throws Exception {
		logger.info(taskClassName + ": PostRunner " + loggerPrefix);

		// Receives the virtual disk to backend volume changes field even when no runners ran
		// because nothing changed.
		final DynamicAttributesRunner dynamicAttributesRunner = new DynamicAttributesRunner(transactionContext,
				originatorWorkingSet, virtualDiskToBackendVolumeChanges, originatorWorkingSetChanges);
		dynamicAttributesRunner.run();
	}
	
	private void runStagingRunners(TransactionContext transactionContext, Inventory newInventory,
				OriginatorWorkingSetChanges originatorWorkingSetChanges) throws Exception {
		logger.info(taskClassName + ": PortToFabricRunner " + loggerPrefix);
		
		// PortToFabricRunner is the only staging runner and works on the merged inventory and the
		// task's changes.
		new PortToFabricRunner(transactionContext, newInventory, originatorWorkingSetChanges).run();
	}

	/**
	 * Drops dynamic attributes for ports that are absent from the inventory, or whose working set
	 * port with the same key has a different device id. For example, port id 7 missing from the
	 * inventory is removed; if present with device 3 while the working set port for its key has
	 * device 4, it is removed too; if the working set has no port for the key, it is kept.
	 */
	private void fixGeneratedPortDynamicAttributes(Map<Long, AbstractDynamicAttributes> daMap,
			Inventory inventory) throws Exception {

		Set<Long> daRemovePortIds = new HashSet<>();
		Key portKey;
		Map<Key, Port> originPorts = originatorWorkingSet.getMap(Port.class);
		Port port;
		for(Long portId: daMap.keySet()) {
			port = inventory.findPort(portId);
			if(port == null) {
				daRemovePortIds.add(portId);
				continue;
			}

			portKey = port.getKey();
			Port originPort = originPorts.get(portKey);
			if(originPort != null) {
				if(!originPort.getDeviceId().equals(port.getDeviceId())) {
					daRemovePortIds.add(portId);
					continue;
				}
			}
		}
		
		// remove invalid ports
		daRemovePortIds.forEach((portId) -> daMap.remove(portId));
	}

	public OriginatorWorkingSetChanges getOriginatorWorkingSetChanges() {
		return originatorWorkingSetChanges;
	}

	public OriginatorWorkingSet getCache() {
		return originatorWorkingSet;
	}
	
	private void initImplicitCommitCheck(TransactionContext transactionContext)
			throws TableException, TransactionContextException {
		// Updates every row of the implicit_commit table in the configured database, since the
		// statement has no WHERE clause, setting starttime to the transaction time concatenated
		// into the SQL.
		PreparedStatementWrapper
				.createForUpdate(transactionContext.getConnection(),
						"UPDATE " + DbConfig.getSanscreenDbName() + ".implicit_commit SET starttime=" + transactionContext.getTime())
				.executeUpdateEx();
	}

	/**
	 * For each attribute class with a non-empty map, the current table is updated first and the
	 * ids it reports are then passed to the history table; after all classes, history rows of
	 * terminated origin objects are closed. Any failure becomes an UpdateTaskException carrying
	 * the origin id.
	 */
	private void submitDynamicAttributes(TransactionContext transactionContext,
			Map<Class<? extends AbstractDynamicAttributes>, Map<Long, AbstractDynamicAttributes>> classToIdToDynamicAttributes,
			long updateTime) throws UpdateTaskException {
		try {
			Connection connection = transactionContext.getConnection();
			
			for (final Map.Entry<Class<? extends AbstractDynamicAttributes>, Map<Long, AbstractDynamicAttributes>> entry : classToIdToDynamicAttributes
					.entrySet()) {
				Collection<AbstractDynamicAttributes> dynamicAttributes = entry.getValue().values();

				if(dynamicAttributes.isEmpty())
					continue;
				
				Class<? extends AbstractDynamicAttributes> daClass = entry.getKey();
				AbstractDynamicAttributesTable<AbstractDynamicAttributes> currentTable =
						(AbstractDynamicAttributesTable) Registry.INSTANCE.getAbstractDynamicAttributesTable(connection, daClass, HistoryTableType.CURRENT);
				AbstractDynamicAttributesTable<AbstractDynamicAttributes> historyTable =
						(AbstractDynamicAttributesTable) Registry.INSTANCE.getAbstractDynamicAttributesTable(connection, daClass, HistoryTableType.HISTORY);

				Set<Long> updatedIds = updateCurrentDynamicAttributes(updateTime, dynamicAttributes, currentTable);
				updateHistoricalDynamicAttributes(updateTime, dynamicAttributes, historyTable, updatedIds);
			}
			
			closeHistoryDynamicAttributes(updateTime, connection);
		}
		catch(Exception e) {
			throw new UpdateTaskException("Failed to submit dynamic attributes, origin:" +
					originatorWorkingSet.getOriginId(), e);
		}
	}

	private <T extends AbstractDynamicAttributes> Set<Long> updateCurrentDynamicAttributes(
			long updateTime, Collection<T> dynamicAttributes,
			AbstractDynamicAttributesTable<T> currentTable) throws TableException {
		Set<Long> updatedIds = new HashSet<>();

		// Copies the ids returned by setCurrentDynamicAttributes into a new HashSet, which is what
		// the history update is then given.
		updatedIds.addAll(currentTable.setCurrentDynamicAttributes(dynamicAttributes, updateTime));
		
		return updatedIds;
	}

	private <T extends AbstractDynamicAttributes> void updateHistoricalDynamicAttributes(
			long updateTime, Collection<T> dynamicAttributes,
			AbstractDynamicAttributesTable<T> historyTable, Set<Long> updatedIds) throws TableException {
		// The history table receives the full collection plus the ids reported as updated by the
		// current table.
		historyTable.setHistoryDynamicAttributes(dynamicAttributes, updatedIds, updateTime);
	}

	private void closeHistoryDynamicAttributes(long updateTime, Connection connection)
			throws TableException {
		// Terminated origin objects are grouped by concrete class, then every history dynamic
		// attribute table registered for that class closes the grouped ids at the update time.
		MapOfSets<Class<? extends OriginObject>, Long> ooClassToOriginIds = new MapOfSets<>();
		this.getOriginObjectChanges()
			.stream()
			.filter(HistoryObject::isTerminate)
			.forEach(originObject -> {
				ooClassToOriginIds.add(originObject.getClass(), originObject.getId());
			});
		
		for(Map.Entry<Class<? extends OriginObject>, Set<Long>> entry: ooClassToOriginIds.entrySet()) {
			Class<OriginObject> ooClass = (Class<OriginObject>)entry.getKey();
			for(AbstractDynamicAttributesTable<AbstractDynamicAttributes> table:
					Registry.INSTANCE.getDynamicAttributeTablesByOriginObject(connection, ooClass, HistoryTableType.HISTORY)) {
				table.close(entry.getValue(), updateTime);
			}
		}
	}

	private void assertImplicitCommitCheck(long time, boolean throwException) throws UpdateTaskException {
		if(checkImplicitCommit) {
			try {
				// The remote bean is looked up through JNDI on every call.
				final ImplicitCommitCheckRemote implicitCommitCheckRemote =
						(ImplicitCommitCheckRemote) SessionFactory
						.createSession("java:global/compose/ImplicitCommitCheckBean!com.seldania.sanscreen.server.sessions.ImplicitCommitCheckRemote");
				implicitCommitCheckRemote.assertImplicitCommitCheck(time, throwException);
			}
			catch (NamingException e) {
				logger.fatal("Error checking implicit commit, originId:" +
						getOriginatorId() + " originatorName:" + getOriginatorName(), e);
				
				// TODO verify how to manage the following kind of exception
				if(throwException) {
					throw new UpdateTaskException("Error checking implicit commit, originId:" +
							getOriginatorId() + " originatorName:" + getOriginatorName(), e);
				}
			}
		}
	}
	
	private void removeOrphanApplicationToObjectRelationships(TransactionContext transactionContext,  Inventory inventory)
			throws UpdateTaskException {
		
		// Terminated origin objects are grouped by concrete class, but only for classes that have
		// an application relationship helper; each group is then handed with its helper to
		// removeApplicationToObjectRelationshipForHistoryObjects.
		Map<Class<? extends OriginObject>, Set<Long>> originObjectClassToTerminatedIds = new HashMap<>();
		
		getOriginObjectChanges()
			.stream()
			.filter(HistoryObject::isTerminate)
			.forEach(originObject -> {
				ApplicationToObjectHelper applicationToObjectHelper = ApplicationToObjectHelperFactory.INSTANCE.getHelperByHistoryObjectClass(originObject.getClass());
				if (applicationToObjectHelper != null) {
					// Creates the id set the first time a class is seen, so ids of the same class
					// accumulate in one set.
					if (!originObjectClassToTerminatedIds.containsKey(originObject.getClass()))
						originObjectClassToTerminatedIds.put(originObject.getClass(), new HashSet<Long>());
					
					originObjectClassToTerminatedIds.get(originObject.getClass()).add(originObject.getId());
				}
			});
		
		for (final Map.Entry<Class<? extends OriginObject>, Set<Long>> entry: originObjectClassToTerminatedIds.entrySet()) {
			// The helper is looked up again per class; it is non-null here because only classes
			// with a helper were added to the map.
			ApplicationToObjectHelper<? extends ApplicationToObject, ? extends ApplicationToObjectKey> applicationToObjectHelper = ApplicationToObjectHelperFactory.INSTANCE.getHelperByHistoryObjectClass(entry.getKey());
			removeApplicationToObjectRelationshipForHistoryObjects(transactionContext, inventory, entry.getValue(), applicationToObjectHelper);
		}
	}
	
}
