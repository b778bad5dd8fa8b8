/*
 * Builds a ReplicationsModel listing the storage synchronizations and network pipes that involve
 * one storage device, as the inventory stood at a chosen time. The id-based entry points look up a
 * path, approval, iSCSI path policy or violation through the ViolationWrapper's validation data,
 * take its storage and volume ids, and pass them to getReplicationsByStorageId. That method
 * fetches configured syncs for the whole device or for one volume, and splits them into local
 * replications and remote syncs grouped by a key made from protocol end point ids. It then matches
 * each configured pipe fetched for the storage's IP against those groups. The inventory and
 * wrapper are fixed at construction, so one instance answers for a single point in time.
 */
package com.seldania.sanscreen.server.dr.client.replication;

import com.soltevo.oci.platform.common.ServerConstant;
import com.seldania.sanscreen.query.encoders.ViolationWrapper;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.TransactionContextException;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ProtocolEndPoint;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPathPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.LogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.dr.Replica.ConfiguredPipe;
import com.seldania.sanscreen.server.dr.Replica.ConfiguredSync;
import com.seldania.sanscreen.server.dr.Replica.ReplicaException;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.inventory.InventoryException;
import com.seldania.sanscreen.server.validation.ValidationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ReplicationsEncoder
{
    static final transient Logger logger = Logger.getLogger("com.seldania.sanscreen.server.dr.client.replication");

    private Inventory inventory;
    private ViolationWrapper violationWrapper;

    /**
     * The inventory and the ViolationWrapper are both built for the same time value, so id lookups
     * and device lookups are made against the same moment.
     */
    public ReplicationsEncoder(TransactionContext transactionContext, long time)
        throws TransactionContextException
    {
        this.inventory = transactionContext.getInventory(time);
        this.violationWrapper =  new ViolationWrapper(transactionContext, time);
    }

    /**
     * Returns null when no path has this id; otherwise the result is whatever
     * getReplicationsByStorageId gives for the path's storage and volume ids, which can itself be
     * null.
     */
    public ReplicationsModel getReplicationsByPathId(long pathId)
            throws ReplicaException
    {
        LogicalPath logicalPath = violationWrapper.getValidationData().findPath(new Long(pathId));
        if (logicalPath == null )
            return null;

        return getReplicationsByStorageId(logicalPath.getStorageId() , logicalPath.getVolumeId());
    }

    /**
     * Same flow as the path lookup, starting from an approval record; null when the id is unknown.
     */
    public ReplicationsModel getReplicationsByApproveId(long approeId)
            throws ReplicaException, InventoryException, ValidationException
    {
        Approve approve = violationWrapper.getValidationData().getApprove(new Long(approeId));
        if (approve== null )
            return null;

        return getReplicationsByStorageId(approve.getStorageId() , approve.getVolumeId());
    }

    public ReplicationsModel getReplicationsByIscsiPathPolicyId(long policyId)
            throws ReplicaException, InventoryException, ValidationException
    {
        // The policy map's value comes back untyped, hence the cast, and the id is boxed as a Long
        // for the lookup.
        IscsiPathPolicy iscsiPathPolicy = (IscsiPathPolicy) violationWrapper.getValidationData().getIdToIscsiPathPolicy().get(new Long(policyId));
        if (iscsiPathPolicy== null )
            return null;

        return getReplicationsByStorageId(iscsiPathPolicy.getStorageId() , iscsiPathPolicy.getVolumeId());
    }

    /**
     * Same flow again, starting from a violation found through the wrapper; null when the id is
     * unknown.
     */
    public ReplicationsModel getReplicationsByViolationId(long violationId)
            throws ReplicaException, InventoryException, ValidationException
    {
        Violation violation = violationWrapper.getViolation(new Long(violationId));
        if (violation== null )
            return null;

        return getReplicationsByStorageId(violation.getStorageId() , violation.getVolumeId());
    }

    /**
     * Returns null when the storage id is not a device in the inventory. Otherwise the model
     * always gets the set of storage IP pairs and one NetworkPipe per configured pipe; local
     * replications are set only when at least one exists.
     */
    public ReplicationsModel getReplicationsByStorageId(Long storageId , Long volumeId) 
            throws ReplicaException 
    {
        Device storage = inventory.findDevice(storageId);
        if (storage == null)
          return null;
        
        List<ConfiguredSync> configuredSyncs;
        
        // A volume id equal to LONG_NULL_ID means no particular volume, so the syncs of the whole
        // device are taken.
        if (ServerConstant.LONG_NULL_ID.equals(volumeId))
        {
            configuredSyncs = ConfiguredSync.getConfiguredSync(inventory, storage.getId(), true);
        }
        else
        {
            // The volume id is queried in each of the two id positions, with LONG_NULL_ID in the
            // other, and both results are concatenated into one list.
            configuredSyncs = ConfiguredSync.getConfiguredSync(inventory, ServerConstant.LONG_NULL_ID, volumeId, true);
            configuredSyncs.addAll(ConfiguredSync.getConfiguredSync(inventory, volumeId, ServerConstant.LONG_NULL_ID, true));
        }

        // Maps a directional "source<--->target" end point key to the syncs that cross it; filled
        // by calcPipeKeyToConfiguredSyncs and read by the pipe loop below.
        Map<String, Set<ConfiguredSync>> pipeKeyToConfiguredSyncs = new HashMap<String, Set<ConfiguredSync>>();
        List<ConfiguredSync> localReplications = new LinkedList<ConfiguredSync>();
        Set<ReplicationsModel.SyncStorages> syncStoragesSet = new HashSet<ReplicationsModel.SyncStorages>();
        ReplicationsModel model = new ReplicationsModel();
        
        // Must run before the pipe loop, because that loop only reads the map filled here.
        calcPipeKeyToConfiguredSyncs(syncStoragesSet, pipeKeyToConfiguredSyncs, localReplications, configuredSyncs, storage.getId());
        if (localReplications.size() > 0)
            model.setLocalReplications(new Replications(localReplications, storage.getAlias()));
        model.setSyncStoragesSet(syncStoragesSet);

        List<ConfiguredPipe> configuredPipes = ConfiguredPipe.getConfiguredPipes(inventory, storage.getIp(), null, true);

        for (int i = 0; i < configuredPipes.size(); ++i)
        {
            ConfiguredPipe configuredPipe = configuredPipes.get(i);
            // Null when no sync uses this pipe in its forward direction.
            Set<ConfiguredSync> syncsUsingPipe = pipeKeyToConfiguredSyncs.get(getPipeKey(configuredPipe.getSourcePepId(), configuredPipe.getTargetPepId()));

            // a bidirectional pipe also carries the syncs keyed in the reverse direction
            if (configuredPipe.isBidirectional())
            {
                Set<ConfiguredSync> syncsUsingReversePipe = pipeKeyToConfiguredSyncs.get(getPipeKey(configuredPipe.getTargetPepId(), configuredPipe.getSourcePepId()));

                if (syncsUsingReversePipe != null)
                {
                    // When the forward set already exists, the reverse syncs are added into that
                    // same set, which is the one held in the map.
                    if (syncsUsingPipe == null)
                    {
                        syncsUsingPipe = new HashSet<ConfiguredSync>(syncsUsingReversePipe.size());
                    }

                    syncsUsingPipe.addAll(syncsUsingReversePipe);
                }

            }
            
            // syncsUsingPipe may still be null here, for a pipe that no sync crosses in either
            // direction.
            model.addNetworkPipe(new NetworkPipe(inventory, configuredPipe, syncsUsingPipe));
        }

        return model;
    }
    
    /**
     * Fills three output collections from the syncs: local syncs go to localReplications, and each
     * remote sync is recorded under every source × target end point key and as storage IP pairs.
     * For example, a remote sync with 2 source and 3 target end points adds it under 6 keys and
     * adds 6 pairs to the set, where equal pairs collapse.
     */
    private void calcPipeKeyToConfiguredSyncs(Set<ReplicationsModel.SyncStorages> syncStoragesSet,
                                              Map<String, Set<ConfiguredSync>> pipeKeyToConfiguredSyncs,
                                              List<ConfiguredSync> localReplications,
                                              List<ConfiguredSync> configuredSyncs,
                                              Long storageId)
    {
        for (ConfiguredSync configuredSync : configuredSyncs)
        {
            // Filter out considered by volume and not device 
            if (filterOut(configuredSync.getSourceStorage(), configuredSync.getTargetStorage(), storageId))
              continue;
            
            // Local syncs need no end point lookups and are kept whole in the list.
            if (configuredSync.isLocal())
            {
                localReplications.add(configuredSync);
            }
            else
            {
                Set<Long> sourcePepIds = configuredSync.getSourcePepObjIds();
                Set<Long> targetPepIds = configuredSync.getTargetPepObjIds();

                for (Long sourcePepObjid : sourcePepIds)
                {
                    // The source end point id is resolved once per source, outside the inner loop
                    // over targets.
                    ProtocolEndPoint sourcePep = inventory.findPep(sourcePepObjid);
                    String sourcePepId = sourcePep.getPepId();
                    for (Long targetPepObjid : targetPepIds)
                    {
                        ProtocolEndPoint targetPep = inventory.findPep(targetPepObjid);

                        // SyncStorages compares both IPs in order, so the set keeps one entry per
                        // ordered source/target storage pair.
                        syncStoragesSet.add(new ReplicationsModel.SyncStorages(sourcePep.getStorageIp(), targetPep.getStorageIp()));

                        String targetPepId = targetPep.getPepId();

                        String key = getPipeKey(sourcePepId, targetPepId);

                        Set<ConfiguredSync> syncs = pipeKeyToConfiguredSyncs.get(key);

                        if (syncs == null)
                        {
                            syncs = new HashSet<ConfiguredSync>();

                            pipeKeyToConfiguredSyncs.put(key, syncs);
                        }

                        syncs.add(configuredSync);
                    }
                }
            }
        }
    }

    /**
     * Returns false (keep) when storageId is on either side. A side that is null counts only
     * through the other side. Example: source null, target id 5, storageId 5 keeps the sync; with
     * storageId 7 no check matches, because the third check needs both sides non-null, so it
     * returns true and the sync is dropped.
     */
    private boolean filterOut(Device sourceStorage, Device targetStorage, Long storageId)
    {
        if (sourceStorage == null && targetStorage.getId().equals(storageId))
          return false;
        if (targetStorage == null && sourceStorage.getId().equals(storageId))
          return false;
        if (sourceStorage != null && targetStorage != null &&
              (sourceStorage.getId().equals(storageId) || targetStorage.getId().equals(storageId)))
          return false;
        return true;
      }
    
    /**
     * The key is ordered: "A<--->B" differs from "B<--->A", which is why bidirectional pipes also
     * look up the reversed key.
     */
    private String getPipeKey(String sourcePepId, String targetPepId)
    {
        return sourcePepId + "<--->" + targetPepId;
    }

    /**
     * Opens a context, runs one storage/volume lookup at the current time, discards the result and
     * closes the context.
     */
    public static void main(String args[])
        throws Exception
    {
        TransactionContext transactionContext = new TransactionContext(ReplicationsEncoder.class);

        ReplicationsEncoder encoder = new ReplicationsEncoder(transactionContext, System.currentTimeMillis());

        encoder.getReplicationsByStorageId(new Long(621087665), new Long(621197902));
        TransactionContext.close(transactionContext);
    }
}
