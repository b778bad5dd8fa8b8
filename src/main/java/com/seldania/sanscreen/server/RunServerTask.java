/*
 * Runs a full server recomputation as an update task: each origin object class is treated as
 * changed, so the whole history is reprocessed. run copies the last Inventory, DR, Hv and
 * validation snapshots into new objects stamped with the transaction time. It then runs the
 * inherited runners in a fixed order, sharing those objects and one FileSystemContext, and
 * evaluates thin-provisioning storage pool policies. Caches are reset before and after the work.
 * Finally the old and new snapshots are passed to cacheObject, and the method reports whether any
 * changes were counted.
 */
package com.seldania.sanscreen.server;

import com.soltevo.oci.platform.common.InternalServerException;
import com.soltevo.oci.server.hostcollection.FileSystemContext;
import com.soltevo.oci.server.staging.PortToFabricRunner;
import com.soltevo.sanscreen.server.framework.Param;
import com.soltevo.sanscreen.server.framework.serviceassurance.policy.evaluation.PolicyEvaluationResult;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.StoragePoolCapacityAssuranceRegistration;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.StoragePoolCapacityRegistration;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.StoragePoolOverCommitRegistration;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.violation.data.StoragePoolOverCommitViolation;
import com.seldania.sanscreen.server.cache.CacheFactory;
import com.seldania.sanscreen.server.dataobject.Registry;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StoragePool;
import com.seldania.sanscreen.server.dataobject.repository.OriginRepositoryInterface;
import com.seldania.sanscreen.server.dr.data.DRData;
import com.seldania.sanscreen.server.hostvirtualization.data.HvData;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSetChanges;
import com.seldania.sanscreen.server.tables.history.HistoryTable;
import com.seldania.sanscreen.server.tables.history.HistoryTableType;
import com.seldania.sanscreen.server.tables.history.origin.StoragePoolTable;
import com.seldania.sanscreen.server.validation.ValidationData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RunServerTask extends UpdateTask {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     *
     * @throws UpdateTaskException in case of failure
     */
    public RunServerTask(String originatorName) throws UpdateTaskException {
        // Every instance uses the inherited RUN_SERVER_TASK_ORIGIN_ID, so all RunServerTasks share
        // one originator id.
        super(originatorName, RUN_SERVER_TASK_ORIGIN_ID);
    }

    @Override
    protected String getAuditCategory() {
        return null;
    }

    /**
     * Runs the the task
     *
     * @param transactionContext Transaction Context
     * @return True if any changes were found
     * @throws UpdateTaskException failed to run task
     */
    @Override
    public boolean run(TransactionContext transactionContext) throws UpdateTaskException {
        try {
            // Built before the first cache reset, but its id lookups run lazily when each runner
            // calls them, through this transaction's origin repository.
            OriginatorWorkingSetChanges originatorWorkingSetChanges = getOriginatorCacheChanges(transactionContext);

            // Reset Cache
            CacheFactory.getInstance().resetAllCache();

            // Create Started Cache
            long time = transactionContext.getTime();
            // The getLast* calls come after the cache reset, and the context fetches through
            // CacheFactory only when it has not already stored a snapshot.
            Inventory oldInventory = transactionContext.getLastInventory();
            // Each new snapshot is a copy of the old one stamped with the transaction time; the
            // runners change the copy, while the old one is kept for comparison in the logical
            // runner and cacheObject.
            Inventory newInventory = new Inventory(oldInventory);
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

            // This one FileSystemContext is shared by the compute resource runner and by both file
            // system runners further down.
            FileSystemContext fileSystemContext = new FileSystemContext(transactionContext, newInventory, originatorWorkingSetChanges);

            // The merger runs first, so every later runner sees the merged newInventory.
            runMerger(transactionContext, newInventory, originatorWorkingSetChanges);

            runComputeResourceRunner(transactionContext, fileSystemContext, newInventory);

            runVirtualDiskToBackendVolumeRunner(transactionContext, newInventory, time);

            runHvPathRunner(transactionContext, newInventory, newValidationData);

            runLogicalAndRuleRunner(transactionContext, oldInventory, newInventory, newValidationData,
                        originatorWorkingSetChanges, true);

            // Replica runners fill newDrData, and the Hv rule runner after them receives
            // newHvData.
            runReplicaRunners(transactionContext, newDrData, newInventory);

            runHvRuleRunner(transactionContext, newInventory, newValidationData, newHvData);

            runFileSystemToVolumeRunner(transactionContext, fileSystemContext);

            runFileSystemToVirtualDiskRunner(transactionContext, newInventory, fileSystemContext);

            runStagingRunners(transactionContext, newInventory, originatorWorkingSetChanges);

            // Policies run after all runners, so they see the storage pool rows written in this
            // transaction.
            evaluateAllThinProvisioningPolicies(transactionContext);

            // Reset Cache
            CacheFactory.getInstance().resetAllCache();

            // Runs after the second cache reset, giving both old and new snapshots to the
            // inherited cacheObject.
            cacheObject(oldInventory, newInventory, newValidationData, newDrData, newHvData, transactionContext);

            // Reports true when any change was counted during this run; getResult reports the same
            // count.
            return getTotalChanges() != 0;
        } catch (Exception e) {
            // Every failure, including one thrown from the anonymous working-set lookups, reaches
            // the caller as an UpdateTaskException.
            throw new UpdateTaskException("Failed run server", e);
        }
    }

    private void runStagingRunners(TransactionContext transactionContext, Inventory newInventory, OriginatorWorkingSetChanges originatorWorkingSetChanges) throws Exception {

        logger.info(taskClassName + ": PortToFabricRunner " + loggerPrefix);
        // PortToFabricRunner gets the same transaction, inventory and working-set changes as the
        // other runners and runs last among them.
        PortToFabricRunner runner  = new PortToFabricRunner(transactionContext, newInventory, originatorWorkingSetChanges);
        runner.run();

    }

    protected void evaluateAllThinProvisioningPolicies(TransactionContext transactionContext) throws InternalServerException {
        // The CURRENT history table for StoragePool; it is also cast to StoragePoolTable below,
        // which fails with ClassCastException if the registry returns another table type.
        HistoryTable<StoragePool> historyTable = (HistoryTable<StoragePool>)
                Registry.INSTANCE.getHistoryTable(transactionContext.getConnection(), StoragePool.class, HistoryTableType.CURRENT);
        // A mutable copy of the open pool ids, so the auto-tier removal below does not change the
        // table's own list.
        Set<Long> storagePoolIds = new HashSet<Long>(historyTable.findAllOpenIds());

        PolicyEvaluationResult<StoragePoolOverCommitViolation> overCommitResult =
                StoragePoolOverCommitRegistration.createPolicyEvaluator(storagePoolIds).
                evaluate(transactionContext.getConnection(), transactionContext.getTime());
        // Over-commit is checked against every open pool before any removal, and only its
        // violations are added to this task's violation changes.
        getViolationChanges().addAll(overCommitResult.getAllViolations());

        // Unless this parameter is set to true, auto-tiered pools are left out of the two capacity
        // checks.
        boolean enableAutoTierAlert = Param.getInstance().getBoolean("ENABLE_CAPACITY_ALERT_FOR_POOLS_WITH_AUTO_TIERING", false);
        if(!enableAutoTierAlert)
        {
            List<Long> autoTieredStoragePoolIds = ((StoragePoolTable)historyTable).findAutoTieredStoragePoolIds();
            storagePoolIds.removeAll(autoTieredStoragePoolIds);
        }

        // The return values of the capacity evaluations below are not collected into this task's
        // violation changes.
        StoragePoolCapacityRegistration.createPolicyEvaluator(storagePoolIds).
                evaluate(transactionContext.getConnection(), transactionContext.getTime());

        StoragePoolCapacityAssuranceRegistration.createPolicyEvaluator(storagePoolIds).
                evaluate(transactionContext.getConnection(), transactionContext.getTime());
    }

    /**
     * @return Result details
     */
    public String getResult() {
        // Yields text such as "Total Changes:3".
        return "Total Changes:" + getTotalChanges();
    }

    private OriginatorWorkingSetChanges getOriginatorCacheChanges(final TransactionContext transactionContext) {
        return new OriginatorWorkingSetChanges() {

            private static final long serialVersionUID = 1L;

            @Override
            public <T extends OriginObject> boolean hasChange(Class<T> originObjectClass) {
                // Reporting a change for each class makes every runner reprocess all objects, not
                // just a delta.
                return true;    // Requires reexecution of all history
            }

            @Override
            public <T extends OriginObject> Set<Long> getOriginObjectIds(Class<T> originObjectClass) {
                try
                {
                    OriginRepositoryInterface originRepositoryInterface = transactionContext.getOriginRepositoryInterface();
                    // Returns every open id of the class, so the working set is the whole live
                    // population.
                    return originRepositoryInterface.getAllOpenOriginObjectsIds(originObjectClass);
                }
                catch(Exception e)
                {
                    // Wrapped because the interface method cannot throw checked exceptions; run's
                    // catch then turns it into an UpdateTaskException.
                    throw new RuntimeException(e);
                }
            }
        };
    }
}
