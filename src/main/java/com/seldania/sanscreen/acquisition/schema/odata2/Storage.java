/*
 * Models one storage array as an XML node under a StorageRoot. It holds the array's identity and
 * descriptive attributes, plus a fixed set of child collections (controllers, disks, pools,
 * volumes, synchronizations, iSCSI and file-share data and more) that the constructor creates once
 * and never reassigns. Child objects are built through the create methods, each of which passes
 * this storage as the parent, and the collections are read back through getters. When the node is
 * written, marshallAttributes emits the scalar fields and raw capacity figures. marshallChildren
 * then writes each collection in a fixed order, putting clones after their sources and writing
 * DR-only sections only when the parent root reports the DR package. Query helpers build sorted,
 * read-only summaries of disk ids, back-end LUN names, pool-to-disk links and per-volume used
 * capacity.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.DeviceKey;
import com.seldania.sanscreen.acquisition.schema.GuidSupplier;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

public class Storage extends XMLNode<StorageRoot>
{
    /**
     * Required address of the array; it is fixed after construction and is the sole value inside
     * the key, so two Storage nodes with the same ip have equal keys.
     */
    private final String ip;
    /**
     * Starts equal to ip and may be replaced through setDisplayIP; only this copy changes, so the
     * key and the IP attribute keep the original address.
     */
    private String displayIP;

    private String name = null;
    private String manufacturer = null;
    private String model = null;
    private String family = null;
    private String serialNumber = null;
    private String microcodeVersion = null;
    /**
     * Boxed so it can stay null until a value is set; memoryMB, cpuCount and cluster below work
     * the same way.
     */
    private Boolean supportActiveActive;
    private String manageURL = null;
    /**
     * Primitive, so it defaults to false rather than null.
     */
    private boolean virtual = false;
    private Long memoryMB;
    private Integer cpuCount;

    /**
     * Each collection below is created once in the constructor with this storage as its parent,
     * and the fields are final, so callers always reach the same collection objects.
     */
    private final StorageControllers controllers;
    private final Volumes volumes;
    private final ProtocolEndPoints protocolEndPoints;
    private final NetworkPipes networkPipes;
    private final StorageSynchronizations<LocalStorageSynchronization> localSynchronizations;
    private final StorageSynchronizations<RemoteStorageSynchronization> remoteSynchronizations;
    private final StorageSynchronizations<InternalVolumeStorageSynchronization> internalVolumeSynchronizations;
    private final StorageSynchronizations<LocalQtreeStorageSynchronization> localQtreeSynchronizations;
    private final StorageSynchronizations<RemoteQtreeStorageSynchronization> remoteQtreeSynchronizations;
    private final Disks disks;
    private final StoragePools storagePools;
    private final DiskGroups diskGroups;
    private final AutoTierPolicies autoTierPolicies;
    private final BackEndLuns backEndLuns;
    private final ISCSINetworkPortalGroups iscsiNetworkPortalGroups;
    private final ISCSITargetNodes iscsiTargetNodes;
    private final DeviceCapabilities capabilities;
    private final InternalVolumes internalVolumes;
    private final ISCSIAuthenticationInfo iscsiAuthInfo;
    /**
     * Unlike the collections, this is created without a parent reference; marshallAttributes reads
     * its raw, spare and failed figures.
     */
    private final StorageCapacity capacity;
    private final FileShares fileShares;
    private final Quotas quotas;
    private final StorageEfficiencies storageEfficiencies;
    private final StorageNodes nodes;
    private final StorageVirtualMachines svms;
    private Boolean cluster = null;

    private final StorageKey key;

    Storage(StorageRoot parent, String ip) throws SchemaException
    {
        super(parent, "Storage");
        // Only ip is checked here: a null or empty string throws before any child collection is
        // built, so no node without an address is returned.
        if (ip == null || ip.length() == 0)
        {
            throw new SchemaException(getNodeName() + " Type requires non-null oid and ip");
        }
        this.ip = ip;
        this.displayIP = ip;
        this.controllers = new StorageControllers(this);
        this.volumes = new Volumes(this);
        this.protocolEndPoints = new ProtocolEndPoints(this);
        this.networkPipes = new NetworkPipes(this);
        this.localSynchronizations = new StorageSynchronizations<>(this);
        this.remoteSynchronizations = new StorageSynchronizations<>(this);
        this.internalVolumeSynchronizations = new StorageSynchronizations<>(this);
        this.localQtreeSynchronizations = new StorageSynchronizations<>(this);
        this.remoteQtreeSynchronizations = new StorageSynchronizations<>(this);
        this.disks = new Disks(this);
        this.storagePools = new StoragePools(this);
        this.diskGroups = new DiskGroups(this);
        this.autoTierPolicies = new AutoTierPolicies(this);
        this.backEndLuns = new BackEndLuns(this);
        this.iscsiNetworkPortalGroups = new ISCSINetworkPortalGroups(this);
        this.iscsiTargetNodes = new ISCSITargetNodes(this);
        this.capabilities = new DeviceCapabilities(this);
        this.iscsiAuthInfo = new ISCSIAuthenticationInfo(this);
        // The key is derived from ip alone, so equality, hashing and ordering of storages follow
        // the address string.
        this.key = new StorageKey(ip);
        this.capacity = new StorageCapacity();
        this.internalVolumes = new InternalVolumes(this);
        this.fileShares = new FileShares(this);
        this.quotas = new Quotas(this);
        this.storageEfficiencies = new StorageEfficiencies(this);
        this.nodes = new StorageNodes(this);
        this.svms = new StorageVirtualMachines(this);
    }

    /**
     * Returns the key built once in the constructor, so it is the same object on every call.
     */
    @Override
    public StorageKey getKey()
    {
        return key;
    }

    /**
     * The parent given to the constructor is the root itself; final so subclasses cannot point
     * elsewhere.
     */
    @Override
    public final StorageRoot getRoot()
    {
        return getParent();
    }

    /**
     * Delegates to the parent root, so every storage under one root gives the same answer; volumes
     * read it when they are created and marshallChildren reads it again when writing.
     */
    public boolean isDrPackageInstalled()
    {
        return getParent().isDrPackageInstalled();
    }

    public InternalVolumes getInternalVolumes()
    {
        return internalVolumes;
    }

    /**
     * Like the other create methods, this passes this storage as the parent of the new child and
     * returns it; nothing in this method adds the child to a collection itself.
     */
    public Controller createController(String wwn) throws SchemaException
    {
        return new Controller(this, wwn);
    }

    public LocalStorageSynchronization createLocalStorageSynchronization(String sourceVolume, String targetVolume)
            throws SchemaException
    {
        return new LocalStorageSynchronization(this, sourceVolume, targetVolume);
    }

    public RemoteStorageSynchronization createRemoteStorageSynchronization(String sourceStorageIP, String sourceVolume,
            String targetStorageIP, String targetVolume)
            throws SchemaException
    {
        return new RemoteStorageSynchronization(this, sourceStorageIP, sourceVolume, targetStorageIP, targetVolume);
    }

    public InternalVolumeStorageSynchronization createInternalVolumeStorageSynchronization(String sourceInternalVolumeIdentifier,
            String targetInternalVolumeIdentifier)
            throws SchemaException
    {
        return new InternalVolumeStorageSynchronization(this, sourceInternalVolumeIdentifier,
                targetInternalVolumeIdentifier);
    }

    public AutoTierPolicy createAutoTierPolicy(String id) throws SchemaException
    {
        return new AutoTierPolicy(this, id);
    }

    public LocalQtreeStorageSynchronization createLocalQtreeStorageSynchronization(String sourceQtreeId,
            String targetQtreeId)
            throws SchemaException
    {
        return new LocalQtreeStorageSynchronization(this, sourceQtreeId, targetQtreeId);
    }

    public RemoteQtreeStorageSynchronization createRemoteQtreeStorageSynchronization(String sourceStorageIP,
            String sourceQtreeId, String targetStorageIP, String targetQtreeId)
            throws SchemaException
    {
        return new RemoteQtreeStorageSynchronization(this, sourceStorageIP, sourceQtreeId, targetStorageIP,
                targetQtreeId);
    }

    public ProtocolEndPoint createProtocolEndPoint(String id, String name, String storageIP) throws SchemaException
    {
        return new ProtocolEndPoint(this, id, name, storageIP);
    }

    public InternalVolume createInternalVolume(String internalVolumeId, String name, StoragePool storagePool,
            String type)
            throws SchemaException
    {
        return new InternalVolume(this, internalVolumeId, name, storagePool, type);
    }

    public InternalVolume createInternalVolume(GuidSupplier guidKey, String name, StoragePool storagePool,
            String type)
            throws SchemaException
    {
        // Draws one id from the supplier per call and otherwise matches the overload that takes an
        // explicit id.
        return new InternalVolume(this, guidKey.get(), name, storagePool, type);
    }

    public InternalVolume createInternalVolume(String internalVolumeId, StoragePool storagePool, String type)
            throws SchemaException
    {
        return new InternalVolume(this, internalVolumeId, storagePool, type);
    }

    public FileShare createFileShare(String fileShareName, String path, Qtree qtree) throws SchemaException
    {
        return new FileShare(this, fileShareName, path, qtree);
    }

    public Quota createQuota(Quota.QuotaType type, InternalVolume internalVolume, Qtree qtree, String userOrGroupTarget)
            throws SchemaException
    {
        // Delegates to the five-argument overload with a null supplier.
        return createQuota(type, internalVolume, qtree, userOrGroupTarget, (GuidSupplier)null);
    }

    /**
     * Unlike its four-argument caller, this overload declares no SchemaException.
     */
    public Quota createQuota(Quota.QuotaType type, InternalVolume internalVolume, Qtree qtree, String userOrGroupTarget, GuidSupplier guidSupplier)
    {
        return new Quota(this, type, internalVolume, qtree, userOrGroupTarget, guidSupplier);
    }

    public NetworkPipe createNetworkPipe(String sourceID, String targetID) throws SchemaException
    {
        return new NetworkPipe(this, sourceID, targetID);
    }

    public Volume createVolume(String name, Qtree qtree) throws SchemaException
    {
        // Rejects a null qtree so a qtree-backed volume always has one; the pool is passed as
        // null.
        if(qtree == null)
        {
            throw new SchemaException("qtree cannot be null!");
        }
        else
        {
            // The DR flag is read at creation, so each volume keeps the value that held when it
            // was built.
            return new Volume(this, name, (StoragePool) null, qtree, isDrPackageInstalled());
        }
    }

    public Volume createVolume(String name, StoragePool storagePool) throws SchemaException
    {
        if(storagePool == null)
        {
            // Mirror of the qtree overload: the pool is required and the qtree is passed as null.
            throw new SchemaException("StoragePool cannot be null!");
        }
        else
        {
            return new Volume(this, name, storagePool, (Qtree) null, isDrPackageInstalled());
        }
    }

    public Volume createVolume(String name) throws SchemaException
    {
        // Builds a volume with neither pool nor qtree, still passing the root's DR flag.
        return new Volume(this, name, isDrPackageInstalled());
    }

    public MetaVolume createMetaVolume(String name) throws SchemaException
    {
        // A meta volume never receives a pool or qtree from this method.
        return new MetaVolume(this, name, (StoragePool) null, (Qtree) null, isDrPackageInstalled());
    }

    public Disk createDisk(String diskID, String name) throws SchemaException
    {
        return new Disk(this, diskID, name);
    }

    public StoragePool createRAID(String name) throws SchemaException
    {
        // RAID groups and back-end groups share one preset: no thin provisioning, excluded from
        // DWH capacity, dedupe off.
        StoragePool raid = new StoragePool(this, name, StoragePool.StoragePoolType.RAID_GROUP);
        raid.setThinProvisioningSupported(false);
        raid.setIncludeInDwhCapacity(false);
        raid.setDedupeEnabled(false);
        return raid;
    }

    public StoragePool createBackendStoragePool(String name) throws SchemaException
    {
        StoragePool raid = new StoragePool(this, name, StoragePool.StoragePoolType.BACKEND_GROUP);
        raid.setThinProvisioningSupported(false);
        raid.setIncludeInDwhCapacity(false);
        raid.setDedupeEnabled(false);
        return raid;
    }

    public StoragePool createAggregate(String name) throws SchemaException
    {
        // Aggregates and flash pools support thin provisioning and count toward DWH capacity;
        // dedupe is left untouched here, unlike the RAID preset.
        StoragePool aggregate = new StoragePool(this, name, StoragePool.StoragePoolType.AGGREGATE);
        aggregate.setThinProvisioningSupported(true);
        aggregate.setIncludeInDwhCapacity(true);
        return aggregate;
    }

    public StoragePool createFlashPool(String name) throws SchemaException
    {
        StoragePool aggregate = new StoragePool(this, name, StoragePool.StoragePoolType.FLASH_POOL);
        aggregate.setThinProvisioningSupported(true);
        aggregate.setIncludeInDwhCapacity(true);
        // Besides the pool type, this flag is the only difference from createAggregate.
        aggregate.setUsesFlashPools(true);
        return aggregate;
    }
    
    public StoragePool createThinProvisionedStoragePool(String name) throws SchemaException
    {
        // Uses the name as the id; for example, "pool1" yields a pool with id "pool1" and name
        // "pool1".
        return createThinProvisionedStoragePool(name, name);
    }

    public StoragePool createThinProvisionedStoragePool(String id, String name) throws SchemaException
    {
        // Only this factory takes a separate id; the other pool factories pass just a name.
        StoragePool tpPool = new StoragePool(this, id, name, StoragePool.StoragePoolType.THIN_PROVISIONING);
        tpPool.setThinProvisioningSupported(true);
        tpPool.setIncludeInDwhCapacity(true);
        return tpPool;
    }

    public StoragePool createReservedStoragePool(String name) throws SchemaException
    {
        // Reserved and snap pools count toward DWH capacity but do not support thin provisioning.
        StoragePool reservedPool = new StoragePool(this, name, StoragePool.StoragePoolType.RESERVED);
        reservedPool.setThinProvisioningSupported(false);
        reservedPool.setIncludeInDwhCapacity(true);
        return reservedPool;
    }

    public StoragePool createSnapStoragePool(String name) throws SchemaException
    {
        StoragePool snapPool = new StoragePool(this, name, StoragePool.StoragePoolType.SNAP_POOL);
        snapPool.setThinProvisioningSupported(false);
        snapPool.setIncludeInDwhCapacity(true);
        return snapPool;
    }

    public DiskGroup createDiskGroup(String identifier) throws SchemaException
    {
        // The identifier doubles as the name, so createDiskGroup("dg0") equals
        // createDiskGroup("dg0", "dg0").
        return new DiskGroup(this, identifier, identifier);
    }

    public DiskGroup createDiskGroup(String identifier, String name) throws SchemaException
    {
        return new DiskGroup(this, identifier, name);
    }

    public ISCSINetworkPortalGroup createISCSIPortalGroup(String portalGroupName, String portalGroupTag)
            throws SchemaException
    {
        return new ISCSINetworkPortalGroup(this, portalGroupName, portalGroupTag);
    }

    public ISCSITargetNode createISCSITargetNode(String iscsiNodeName) throws SchemaException
    {
        return new ISCSITargetNode(this, iscsiNodeName);
    }

    public DeviceCapability createDeviceCapability(SupportedTechnology supportedTechnology) throws SchemaException
    {
        return new DeviceCapability(this, supportedTechnology);
    }

    public DeviceCapabilities getCapabilities()
    {
        return capabilities;
    }

    public StorageCapacity getCapacity()
    {
        return capacity;
    }

    public ISCSITargetNodes getISCSINodes()
    {
        return iscsiTargetNodes;
    }

    public FileShares getFileShares()
    {
        return fileShares;
    }

    public Quotas getQuotas()
    {
        return quotas;
    }

    public StorageControllers getControllers()
    {
        return controllers;
    }

    public NetworkPipes getNetworkPipes()
    {
        return networkPipes;
    }

    public ProtocolEndPoints getProtocolEndPoints()
    {
        return protocolEndPoints;
    }

    public StorageSynchronizations<LocalStorageSynchronization> getLocalStorageSynchronizations()
    {
        return localSynchronizations;
    }

    public StorageSynchronizations<RemoteStorageSynchronization> getRemoteStorageSynchronizations()
    {
        return remoteSynchronizations;
    }

    public StorageSynchronizations<InternalVolumeStorageSynchronization> getInternalVolumeStorageSynchronizations()
    {
        return internalVolumeSynchronizations;
    }

    public StorageSynchronizations<LocalQtreeStorageSynchronization> getLocalQtreeStorageSynchronizations()
    {
        return localQtreeSynchronizations;
    }

    public StorageSynchronizations<RemoteQtreeStorageSynchronization> getRemoteQtreeStorageSynchronizations()
    {
        return remoteQtreeSynchronizations;
    }

    public ISCSIAuthenticationInfo getAuthInfo()
    {
        return iscsiAuthInfo;
    }

    public Volumes getVolumes()
    {
        return volumes;
    }

    public Disks getDisks()
    {
        return disks;
    }

    public StoragePools getStoragePools()
    {
        return storagePools;
    }

    public DiskGroups getDiskGroups()
    {
        return diskGroups;
    }

    public AutoTierPolicies getAutoTierPolicies()
    {
        return autoTierPolicies;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getModel()
    {
        return model;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public String getFamily()
    {
        return family;
    }

    public void setFamily(String family)
    {
        this.family = family;
    }

    public String getMicrocodeVersion()
    {
        return microcodeVersion;
    }

    public void setMicrocodeVersion(String microcodeVersion)
    {
        this.microcodeVersion = microcodeVersion;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }

    public String getIP()
    {
        return ip;
    }

    public String getDisplayIP()
    {
        return displayIP;
    }

    public void setDisplayIP(String displayIP)
    {
        this.displayIP = displayIP;
    }

    public String getManageURL()
    {
        return manageURL;
    }

    public void setManageURL(String manageURL)
    {
        this.manageURL = manageURL;
    }

    public Boolean isSupportActiveActive()
    {
        return supportActiveActive;
    }

    public void setSupportActiveActive(Boolean supportActiveActive)
    {
        this.supportActiveActive = supportActiveActive;
    }

    public Long getMemoryMB()
    {
        return memoryMB;
    }

    public void setMemoryMB(Long memoryMB)
    {
        this.memoryMB = memoryMB;
    }

    public Integer getCpuCount()
    {
        return cpuCount;
    }

    public void setCpuCount(Integer cpuCount)
    {
        this.cpuCount = cpuCount;
    }

    /**
     * Returns true at the first volume with any map; with no volumes, or only unmapped ones, the
     * result is false.
     */
    public boolean isMappingDefined()
    {
        for(Volume volume: this.volumes.values())
        {
            if(!volume.getMaps().isEmpty())
                return true;
        }
        return false;
    }

    /**
     * Same short-circuit scan as isMappingDefined, but over each volume's masks.
     */
    public boolean isMaskingDefined()
    {
        for(Volume volume: this.volumes.values())
        {
            if(!volume.getMasks().isEmpty())
                return true;
        }
        return false;
    }

    public boolean isVirtual()
    {
        return virtual;
    }

    public void setVirtual(boolean virtual)
    {
        this.virtual = virtual;
    }

    public Boolean getCluster()
    {
        return cluster;
    }

    public void setCluster(Boolean cluster)
    {
        this.cluster = cluster;
    }

    public StorageNodes getNodes()
    {
        return nodes;
    }

    public StorageNode createNode(String nodeId, String name) throws SchemaException
    {
        return new StorageNode(this, nodeId, name);
    }

    public StorageVirtualMachines getSvms()
    {
        return svms;
    }

    public StorageVirtualMachine createSvm(String uuid, String name) throws SchemaException
    {
        return new StorageVirtualMachine(this, uuid, name);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException
    {
        // Attributes are written in this order; IP and DisplayIP are both written, so a changed
        // display address appears next to the original one.
        addAttribute(writer,"IP", ip);
        addAttribute(writer, "DisplayIP", displayIP);
        addAttribute(writer,"Name", name);
        addAttribute(writer,"Manufacturer", manufacturer);
        addAttribute(writer,"Model", model);
        addAttribute(writer,"Family", family);
        addAttribute(writer,"SerialNumber", serialNumber);
        addAttribute(writer,"MicrocodeVersion", microcodeVersion);
        addAttribute(writer, "Virtual", virtual);
        addAttribute(writer, "ManageURL", manageURL);
        addAttribute(writer, "SupportActiveActive", supportActiveActive);
        addAttribute(writer, "CpuCount", cpuCount);
        addAttribute(writer, "MemoryMB", memoryMB);
        addAttribute(writer, "Cluster", cluster);


        // Raw, spare and failed capacity come from the shared StorageCapacity object and are
        // written in the MB_1024 unit under names ending in MB.
        addAttribute(writer, "RawCapacityMB", getCapacity().getRawCapacity(), Capacity.Unit.MB_1024);
        addAttribute(writer, "SpareRawCapacityMB", getCapacity().getSpareRaw(), Capacity.Unit.MB_1024);
        addAttribute(writer, "FailedRawCapacityMB", getCapacity().getFailedRaw(), Capacity.Unit.MB_1024);
    }

    /**
     * Orders internal volumes so that a clone comes after the volume it was cloned from.
     * Clones whose source cannot be found are left out.
     */
    private Map<String, InternalVolume> sortInternalVolumes()
    {
        // Insertion order of this LinkedHashMap is the output order, and its keys (each volume's
        // key string) are what a clone's source name is matched against.
        Map<String, InternalVolume> sortedInternalVols = new LinkedHashMap<>();
        Queue<InternalVolume> clones = new LinkedList<>();
        for (InternalVolume internalVol : this.internalVolumes.values())
        {
            if (null == internalVol.getCloneSourceName())
            {
                sortedInternalVols.put(internalVol.getKey().toString(), internalVol);
            }
            else
            {
                clones.add(internalVol);
            }
        }

        // Each pass handles exactly the clones queued at its start, so a clone whose source is
        // itself a clone gets placed on a later pass, once that source has been added.
        int clonesSize = clones.size();
        int clonesOldSize = clonesSize;
        // Example: A has no source, B clones C, C clones A, D clones X. Start with map {A} and
        // queue [B,C,D]. Pass 1 places C and requeues B and D, leaving a queue of 2. Pass 2 places
        // B, leaving a queue of 1. Pass 3 places nothing, so the loop stops. The result is A, C,
        // B, and D is left out.
        while (clonesSize > 0)
        {
            for (int index = 0; index < clonesSize; index++)
            {
                InternalVolume internalVol = clones.poll();
                InternalVolume parentVolume = sortedInternalVols.get(internalVol.getCloneSourceName());
                if (null != parentVolume)
                {
                    sortedInternalVols.put(internalVol.getKey().toString(), internalVol);
                }
                else
                {
                    clones.offer(internalVol);
                }
            }
            clonesSize = clones.size();
            // A pass that places nothing means the remaining clones can never be placed, so the
            // loop stops. Every other pass shrinks the queue, so there are at most as many passes
            // as clones.
            if (clonesOldSize == clonesSize)
            {
                break;
            }
            else
            {
                clonesOldSize = clonesSize;
                continue;
            }
        }

        return sortedInternalVols;
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException
    {
        addAllChildrenUnderNode(writer, "Capabilities", capabilities.values(), tabs);
        // Controllers are written directly, without a wrapping node; every other collection here
        // goes under its own named node.
        addAllChildren(writer, controllers.values(), tabs);
        addAllChildrenUnderNode(writer, "Disks", disks.values(), tabs);
        addAllChildrenUnderNode(writer, "BackendLuns", backEndLuns.values(), tabs);
        addAllChildrenUnderNode(writer, "AutoTierPolicies", autoTierPolicies.values(), tabs);
        addAllChildrenUnderNode(writer, "StoragePools", storagePools.values(), tabs);
        addAllChildrenUnderNode(writer, "DiskGroups", diskGroups.values(), tabs);
        // Internal volumes are written in sorted order, so a clone follows its source, and clones
        // with no matching source are not written at all.
        final Map<String, InternalVolume> sortedInternalVolumes = sortInternalVolumes();
        addAllChildrenUnderNode(writer, "InternalVolumes", sortedInternalVolumes.values(), tabs);
        addAllChildrenUnderNode(writer, "Volumes", volumes.values(), tabs);
        addAllChildrenUnderNode(writer, "StorageNodes", nodes.values(), tabs);
        addAllChildrenUnderNode(writer, "StorageVirtualMachines", svms.values(), tabs);
        // Created before the DR block but filled after it; the block writes its own sections and
        // does not touch this list.
        List<StorageSynchronization> allSynchronizations = new LinkedList<>();

        // Protocol end points and network pipes are written only when the root reports the DR
        // package; otherwise they stay in their collections and are not written.
        if(isDrPackageInstalled())
        {
            addAllChildrenUnderNode(writer, "ProtocolEndPoints", protocolEndPoints.values(), tabs);
            addAllChildrenUnderNode(writer, "NetworkPipes", networkPipes.values(), tabs);
        }

        // Remote synchronizations are written ahead of local ones inside a single
        // StorageSynchronizations node; the qtree lists below are merged in the same
        // remote-then-local order.
        allSynchronizations.addAll(remoteSynchronizations.values());
        allSynchronizations.addAll(localSynchronizations.values());
        addAllChildrenUnderNode(writer, "StorageSynchronizations", allSynchronizations,  tabs);
        addAllChildrenUnderNode(writer, "InternalVolumeStorageSynchronizations", internalVolumeSynchronizations.values(), tabs);

        List<QtreeStorageSynchronization> allQtreeSynchronizations = new LinkedList<>();
        allQtreeSynchronizations.addAll(remoteQtreeSynchronizations.values());
        allQtreeSynchronizations.addAll(localQtreeSynchronizations.values());
        addAllChildrenUnderNode(writer, "QtreeStorageSynchronizations", allQtreeSynchronizations, tabs);
        addAllChildrenUnderNode(writer, "ISCSINetworkPortalGroups", iscsiNetworkPortalGroups.values(), tabs);
        addAllChildrenUnderNode(writer, "ISCSINodes", iscsiTargetNodes.values(), tabs);
        addAllChildrenUnderNode(writer, "ISCSISecurityInfos", iscsiAuthInfo.values(), tabs);
        addAllChildrenUnderNode(writer, "FileShares", fileShares.values(), tabs);
        addAllChildrenUnderNode(writer, "Quotas", quotas.values(), tabs);
        addAllChildrenUnderNode(writer, "StorageEfficiencies", storageEfficiencies.values(), tabs);
    }

    public ISCSINetworkPortalGroup creatISCSITargetPortal(String portalGroupName, String portalGroupTag)
            throws SchemaException
    {
        // Builds the same type from the same arguments as createISCSIPortalGroup.
        return new ISCSINetworkPortalGroup(this, portalGroupName, portalGroupTag);
    }

    public BackEndLun createBackEndLun(String name) throws SchemaException
    {
        return new BackEndLun(this, name);
    }

    public ISCSIAuthentication createISCSIAuthentication(String initiatorNodeName, String targetNodeName)
            throws SchemaException
    {
        return new ISCSIAuthentication(this, initiatorNodeName, targetNodeName);
    }

    public StorageEfficiency createStorageEfficiency (String technology) throws SchemaException
    {
        return new StorageEfficiency(this, technology);
    }


    public StorageEfficiencies getStorageEfficiencies()
    {
        return storageEfficiencies;
    }

    public BackEndLuns getBackEndLuns()
    {
        return backEndLuns;
    }

    public ISCSINetworkPortalGroups getISCSIPortalGroups()
    {
        return iscsiNetworkPortalGroups;
    }

    /**
     * Identity of a storage, wrapping only its address; Serializable so the key can travel on its
     * own.
     */
    public static class StorageKey implements DeviceKey<StorageKey>, Serializable
    {
	    private static final long serialVersionUID = 5331486216192701632L;
		private final String ip;

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            { return true; }
            if ((o == null) || (getClass() != o.getClass()))
            { return false; }

            StorageKey that = (StorageKey) o;

            // Null-tolerant comparison: two keys with null ip are equal, and hashCode maps null to
            // 0 to match.
            if (ip != null ? !ip.equals(that.ip) : that.ip != null)
            { return false; }

            return true;
        }

        @Override
        public int hashCode()
        {
            return ip != null ? ip.hashCode() : 0;
        }

        /**
         * Accepts any string; Storage itself only passes an ip its constructor has already checked
         * as non-empty.
         */
        public StorageKey(String ip)
        {
            this.ip = ip;
        }

        @Override
        public int compareTo(StorageKey o)
        {
            return this.getIP().compareTo(o.getIP());
        }

        public String getIP()
        {
            return ip;
        }

        @Override
        public String toString()
        {
            return ip;
        }

        @Override
        public String getPerformanceKeyString()
        {
            // The performance key is the address itself, the same string toString returns.
            return this.getIP();
        }
    }

    /**
     * Technologies passed to createDeviceCapability; toString gives the constant name, such as
     * "FCOE", except for ISCSI, which overrides it to return the mixed-case form.
     */
    public static enum SupportedTechnology
    {
        FC,
        ISCSI
        {
            public String toString()
            {
                return "iSCSI";
            }
        },
        FCOE,
        FCIP,
        NFS,
        NAS,
        CIFS;
    }

    public Set<String> getDiskIds()
    {
        // TreeSet sorts the ids and collapses duplicates; callers get a read-only view.
        Set<String> result = new TreeSet<>();
        for (Disk disk : this.getDisks().values())
        {
            result.add(disk.getID());
        }

        return Collections.unmodifiableSet(result);
    }

    public Set<String> getBackendLunNames()
    {
        // Same pattern as getDiskIds: names come back sorted, without duplicates and read-only.
        Set<String> result = new TreeSet<>();
        for (BackEndLun lun : this.getBackEndLuns().values())
        {
            result.add(lun.getName());
        }

        return Collections.unmodifiableSet(result);
    }

    public Map<String, Set<String>> figureOutStoragePoolToDiskId()
    {
        Map<String, Set<String>> result = new TreeMap<>();

        for (StoragePool storagePool: this.getStoragePools().values())
        {
            // Pools with null or empty disk references are left out rather than mapped to an empty
            // set.
            if ((storagePool.getDiskRefs() != null) && (!storagePool.getDiskRefs().isEmpty()))
            {
                // Inner sets are unordered HashSets wrapped read-only, while the outer TreeMap
                // sorts entries by the pool's key string.
                Set<String> diskIds = new HashSet<>();
                for (Disk.DiskKey diskKey : storagePool.getDiskRefs())
                {
                    diskIds.add(diskKey.getId());
                }
                result.put(storagePool.getKey().toString(), Collections.unmodifiableSet(diskIds));
            }
        }

        return Collections.unmodifiableMap(result);
    }

    public Set<String> figureOutVolumesToReport(Predicate<Volume> filter)
    {
        Set<String> result = new TreeSet<>();
        for (Volume volume: this.getVolumes().values())
        {
            // A null filter accepts every volume; otherwise only volumes the predicate passes are
            // kept.
            if((filter != null) && (!filter.test(volume)))
            {
                continue;
            }

            String volName = volume.getKey().getName();
            // Volumes sharing a key name collapse into one entry, and the set comes back sorted.
            result.add(volName);
        }
        return Collections.unmodifiableSet(result);
    }

    public Map<String, Capacity> getVolumeUsedCapacity(Predicate<Volume> filter)
    {
        Map<String, Capacity> result = new TreeMap<>();
        for (Volume volume: this.getVolumes().values())
        {
            if((filter != null) && (!filter.test(volume)))
            {
                continue;
            }

            String volName = volume.getKey().getName();
            // When two volumes share a key name, the one iterated later replaces the earlier
            // capacity.
            result.put(volName, volume.getCapacity().getUsedCapacity());
        }
        return Collections.unmodifiableMap(result);
    }

    public Map<String, Capacity> getInternalVolumeUsedCapacity(Predicate<InternalVolume> filter)
    {
        Map<String, Capacity> result = new TreeMap<>();
        for (InternalVolume internalVolume: this.getInternalVolumes().values())
        {
            if((filter != null) && (!filter.test(internalVolume)))
            {
                continue;
            }

            // Keyed by the internal volume's id rather than its key string, and the value is its
            // total used capacity.
            String internalVolumeId = internalVolume.getId();
            result.put(internalVolumeId, internalVolume.getCapacity().getTotalUsed());
        }
        return Collections.unmodifiableMap(result);
    }

}
