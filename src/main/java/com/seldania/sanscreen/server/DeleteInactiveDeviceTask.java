/*
 * Removes devices marked inactive from the current model in one update transaction. run first
 * deletes the FC and IP resolve rows and the last-acquired rows for the requested ids. Merger then
 * drops the dead devices and ports from a copy of the inventory. Application links, approves,
 * iSCSI policies and violations that reference them are pruned from a copy of the validation data.
 * The compute, logical, rule and replica runners then rerun on the new state. The new inventory,
 * validation and DR snapshots are cached together at the end, and the removed objects remain
 * readable through the getters.
 */
package com.seldania.sanscreen.server;

import com.soltevo.ci.ar.resolve.FcResolve;
import com.soltevo.ci.ar.resolve.IpResolve;
import com.soltevo.ci.ar.resolve.ResolveSource;
import com.soltevo.ci.ar.table.ResolveFcTable;
import com.soltevo.ci.ar.table.ResolveIpTable;
import com.soltevo.oci.platform.common.audit.AuditType;
import com.soltevo.oci.platform.common.table.TableException;
import com.soltevo.oci.server.audit.AuditUtils;
import com.soltevo.oci.server.hostcollection.FileSystemContext;
import com.soltevo.sanscreen.server.product.shared.application.helper.ApplicationToObjectHelper;
import com.soltevo.sanscreen.server.product.shared.application.helper.ApplicationToObjectHelperFactory;
import com.seldania.sanscreen.server.audit.AuditWriter;
import com.seldania.sanscreen.server.dataobject.DataObject;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToObjectKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiHostPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPathPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.dr.data.DRData;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.inventory.InventoryException;
import com.seldania.sanscreen.server.merger.Merger;
import com.seldania.sanscreen.server.originatorupdate.OriginatorWorkingSetChanges;
import com.seldania.sanscreen.server.tables.changes.LastAcquiredTable;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.types.ObjectType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DeleteInactiveDeviceTask extends UpdateTask {
    private static final long serialVersionUID = 1L;
    /**
     * Requested ids. Only those the inventory shows as dead lose their FC and IP identifications,
     * while last-acquired rows are deleted for all of them.
     */
    private final Collection<Long> deviceIds;
    /**
     * Filled by run with the dead devices first and then the dead ports the merger reported; each
     * run appends to it and nothing clears it.
     */
    private final List<OriginObject> removedOriginObjects = new LinkedList<>();

    public List<OriginObject> getRemovedOriginObjects() {
        return removedOriginObjects;
    }

    /**
     * Keeps only the Device entries, dropping ports, in their original order.
     */
    public List<Device> getRemovedDevices() {
        return removedOriginObjects.stream().
                filter(o -> o instanceof Device).
                map(d -> (Device) d).
                collect(Collectors.toList());
    }

    /**
     * Working-set change set shared by the merger, the file system context and the logical and
     * rule runner. It declares changes only for Device and Port, and run adds the removed objects
     * to it before the runners start.
     */
    private final OriginatorWorkingSetChanges ocChanges = new OriginatorWorkingSetChanges() {
        private static final long serialVersionUID = 1L;

        public <T extends OriginObject> boolean hasChange(Class<T> originObjectClass) {
            return Device.class.equals(originObjectClass) || Port.class.equals(originObjectClass);
        }
    };
    /**
     * Wraps the single id in an immutable one-element list.
     */
    public DeleteInactiveDeviceTask(long deviceId, String user, Long originId) {
        this(Collections.singletonList(Long.valueOf(deviceId)), user, originId);
    }

    public DeleteInactiveDeviceTask(Collection<Long> deviceIds, String user, Long originId) {
        super(user, originId);
        this.deviceIds = deviceIds;
    }

    public boolean run(TransactionContext transactionContext) throws UpdateTaskException
    {
        try
        {
            Inventory oldInventory = transactionContext.getLastInventory();
            Inventory newInventory = new Inventory(oldInventory);
            newInventory.setTime(transactionContext.getTime());

            // These cleanups read the old inventory, where the dead devices are still present, and
            // run before the merger removes those devices from the new copy.
            deleteFcIdentifications(transactionContext.getConnection(), this.deviceIds, oldInventory);
            deleteIpIdentifications(transactionContext.getConnection(), this.deviceIds, oldInventory);
            deleteLastAcquired(transactionContext.getConnection(), this.deviceIds);

            Merger merger = new Merger(ocChanges, transactionContext, newInventory);

            // Output lists that deleteInactiveDevice fills with the devices and ports it removed.
            List<OriginObject> approveDeadDevices = new LinkedList<>();
            List<OriginObject> approveDeadPorts = new LinkedList<>();

            merger.deleteInactiveDevice(this.deviceIds, transactionContext.getTime(), approveDeadDevices, approveDeadPorts, oldInventory);

            ValidationData oldValidationData = transactionContext.getLastValidationData();
            ValidationData newValidationData = new ValidationData(oldValidationData);
            newValidationData.setTime(transactionContext.getTime());

            DRData oldDrData = transactionContext.getLastDRData();
            DRData newDrData = new DRData(oldDrData);
            newDrData.setTime(transactionContext.getTime());

            removedOriginObjects.addAll(approveDeadDevices);
            removedOriginObjects.addAll(approveDeadPorts);

            // The casts expect only Device instances in the first list and only Port instances in
            // the second; empty lists leave the id sets empty.
            Set<Long> deadDeviceIds = new HashSet<>();
            if (approveDeadDevices.size() > 0) {
                deadDeviceIds.addAll(approveDeadDevices.stream().
                        map(approveDeadDevice -> (Device) approveDeadDevice).
                        map(DataObject::getId).
                        collect(Collectors.toSet()));
            }
            Set<Long> deadPortIds = new HashSet<>();
            if (approveDeadPorts.size() > 0) {
                deadPortIds = approveDeadPorts.stream().
                        map(approveDeadPort -> (Port) approveDeadPort).
                        map(DataObject::getId).
                        collect(Collectors.toSet());
            }

            // Host, storage and switch relationships are matched against device ids, while the
            // port helper below gets the port ids.
            for (ApplicationToObjectHelper<? extends ApplicationToObject, ? extends ApplicationToObjectKey>
                    applicationToObjectHelper : ApplicationToObjectHelperFactory.INSTANCE.getHelpers(
                            new ObjectType[]{ObjectType.HOST, ObjectType.STORAGE, ObjectType.SWITCH})) {

                removeApplicationToObjectRelationshipForHistoryObjects(transactionContext, newInventory,
                        deadDeviceIds, applicationToObjectHelper);
            }

            ApplicationToObjectHelper<? extends ApplicationToObject, ? extends ApplicationToObjectKey>
                    applicationToObjectHelper = ApplicationToObjectHelperFactory.INSTANCE.getHelper(ObjectType.PORT);
            removeApplicationToObjectRelationshipForHistoryObjects(transactionContext, newInventory,
                    deadPortIds, applicationToObjectHelper);

            // Candidates are picked from the old validation data and removed from the new copy.
            // Approves and iSCSI path policies match on either host or storage id; iSCSI host
            // policies and violations match on host id only. For example, an approve with host 7
            // and storage 9 is removed when either 7 or 9 is dead.
            List<Approve> removeApproves = oldValidationData.getApproves().stream()
                    .filter(approve -> (deadDeviceIds.contains(
                            approve.getHostId()) || deadDeviceIds.contains(approve.getStorageId())))
                    .collect(Collectors.toList());
            newValidationData.removeApproves(transactionContext.getHistoryRepositoryInterface(), removeApproves);

            Collection<IscsiPathPolicy> iscsiPathPoliciesToRemove = oldValidationData.getIdToIscsiPathPolicy().values().stream()
                    .filter(iscsiPathPolicy -> (deadDeviceIds.contains(
                            iscsiPathPolicy.getHostId()) || deadDeviceIds.contains(iscsiPathPolicy.getStorageId())))
                    .collect(Collectors.toCollection(LinkedList::new));
            newValidationData.removeIscsiPathPolicies(transactionContext.getHistoryRepositoryInterface(), iscsiPathPoliciesToRemove);

            Collection<IscsiHostPolicy> iscsiHostPoliciesToRemove = oldValidationData.getIdToIscsiHostPolicy().values().stream()
                    .filter(iscsiHostPolicy -> (deadDeviceIds.contains(iscsiHostPolicy.getHostId())))
                    .collect(Collectors.toCollection(LinkedList::new));
            newValidationData.removeIscsiHostPolicies(transactionContext.getHistoryRepositoryInterface(), iscsiHostPoliciesToRemove);

            List<Violation> removeViolations = oldValidationData.getViolations().stream()
                    .filter(violation -> (deadDeviceIds.contains(violation.getHostId())))
                    .collect(Collectors.toList());
            newValidationData.removeViolations(transactionContext.getHistoryRepositoryInterface(), removeViolations);

            // Added before the FileSystemContext is built and the runners start, so all of them
            // receive the removals through ocChanges.
            for (OriginObject originObject : removedOriginObjects) {
                ocChanges.add(originObject);
            }

            FileSystemContext fileSystemContext = new FileSystemContext(transactionContext, newInventory, ocChanges);


            // Runners go in a fixed order on the new inventory: compute resources first, then
            // logical and rule evaluation into the new validation data, then replica evaluation
            // into the new DR data.
            runComputeResourceRunner(transactionContext, fileSystemContext, newInventory);

            setIgnoreGlobalPolicyPathOutage();

            runLogicalAndRuleRunner( transactionContext, oldInventory, newInventory, newValidationData,
    				ocChanges);

            runReplicaRunners(transactionContext, newDrData, newInventory);

            // Records the removed objects and the removed approves as this task's changes.
            setOriginObjectChanges(removedOriginObjects);
            setApproveChanges(removeApproves);

            evaluateConsolidatedViolations(transactionContext, newInventory, EnumSet.of(
                    ConsolidatedViolationType.BLOCKED_HOST_AND_GENERIC, ConsolidatedViolationType.HIGH_FANOUT));


            // The three new snapshots are cached together only after every step above succeeded;
            // an exception anywhere before this point skips caching.
            cacheObject(oldInventory, newInventory, newValidationData, newDrData, transactionContext);

            // Reports true only when the accumulated change count is non-zero.
            return getTotalChanges() == 0 ? false : true;
        }
        catch (Exception e)
        {
            // Every failure is wrapped, with the requested ids included in the message.
            throw new UpdateTaskException("Failed to Delete Inactive Device deviceIds:" + this.deviceIds,e);
        }
    }

    /**
     * Removes FC resolve entries for the adapters of the requested devices and audits each removed
     * WWN.
     */
    private void deleteFcIdentifications(Connection connection, Collection<Long> deviceIds, Inventory inventory)
            throws TableException, InventoryException {
        try {
            List<String> removeWwns = new ArrayList<>();
            Set<Long> hosts = new HashSet<>(deviceIds);
            // An adapter counts when it is dead and either its own id or its root id was
            // requested. With ids {10}, a dead adapter 55 whose root is 10 contributes its WWN, so
            // deleting a host also takes its adapters.
            inventory.getDeviceByType(ObjectType.ADAPTER).stream().
                    filter(Device::isDead).
                    forEach(unknown -> {
                if (hosts.contains(unknown.getId())) {
                    removeWwns.add(unknown.getWwn());
                } else if (hosts.contains(unknown.getRootId())) {
                    removeWwns.add(unknown.getWwn());
                }
            });
            // Indexes every FC resolve row by WWN; a later row with the same WWN replaces an
            // earlier one.
            Map<String, FcResolve> wwnToFcResolve = new HashMap<>();
            ResolveFcTable fcResolveTable = new ResolveFcTable(connection);
            for (FcResolve resolve : fcResolveTable.findAll()) {
                wwnToFcResolve.put(resolve.getWwn(), resolve);
            }
            // Drops WWNs that have no resolve row, so the removal and the audits below cover only
            // rows that exist.
            removeWwns.retainAll(wwnToFcResolve.keySet());
            fcResolveTable.remove(removeWwns);

            for (String wwn : removeWwns) {
                // Each removed WWN is audited twice: once persisted through AuditWriter on the
                // connection, and once added through addAudit on this task.
                AuditWriter.addAudit(connection, AuditType.DELETE_INACTIVE_DEVICE, originatorName,
                        new Object[]{wwn});
                addAudit(AuditUtils.getActionForType(AuditType.DELETE_INACTIVE_DEVICE),
                        AuditUtils.getDescription(AuditType.DELETE_INACTIVE_DEVICE.name(),
                                new Object[]{wwn}), ObjectType.ADAPTER.name(), wwn);
            }
        } catch (com.soltevo.ci.foundationbase.table.TableException e) {
            // Foundation table errors are rethrown as the platform TableException with an empty
            // message, keeping the cause.
            throw new TableException("", e);
        }
    }

    /**
     * Unlike the FC step, only dead hosts whose own id was requested count here, not devices
     * reached through a root id.
     */
    private void deleteIpIdentifications(Connection connection, Collection<Long> deviceIds, Inventory inventory)
            throws TableException, InventoryException {
        try {
            List<String> removeIps = new ArrayList<>();
            inventory.getDeviceByType(ObjectType.HOST).stream()
                    .filter(host -> deviceIds.contains(host.getId()) && host.isDead())
                    .forEach(host -> removeIps.addAll(host.getIps()));

            ResolveIpTable ipResolveTable = new ResolveIpTable(connection);
            // Rows from the FC source are left alone. Other rows whose IP belongs to a selected
            // host are collected by address, and the set merges duplicate addresses so each one is
            // removed and audited once.
            Set<String> removeAddresses = ipResolveTable.findAll().stream()
                    .filter(resolve -> resolve.getSource() != ResolveSource.FC)
                    .filter(resolve -> {
                        return removeIps.contains( resolve.getIp());
                    })
                    .map(IpResolve::getAddress)
                    .collect(Collectors.toSet());
            ipResolveTable.remove(removeAddresses);

            for (String address : removeAddresses) {
                AuditWriter.addAudit(connection, AuditType.DELETE_INACTIVE_DEVICE, originatorName,
                        new Object[]{address});
                addAudit(AuditUtils.getActionForType(AuditType.DELETE_INACTIVE_DEVICE),
                        AuditUtils.getDescription(AuditType.DELETE_INACTIVE_DEVICE.name(),
                                new Object[]{address}), ObjectType.HOST.name(), address);
            }
        } catch (com.soltevo.ci.foundationbase.table.TableException e) {
            throw new TableException("", e);
        }
    }

    /**
     * Deletes rows for every requested id, whether or not the device is dead.
     */
    private void deleteLastAcquired(Connection connection, Collection<Long> objidSet)
            throws TableException {
        LastAcquiredTable lastAcquiredTable = new LastAcquiredTable(connection);
        lastAcquiredTable.delete(objidSet);
    }

    @Override
    protected String getAuditCategory() {
        return "Device";
    }
}
