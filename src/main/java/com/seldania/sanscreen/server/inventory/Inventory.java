/*
 * Holds an in-memory snapshot, at one point in time, of storage-network objects (devices, ports,
 * zones, volumes, IVR zones, host virtualization, iSCSI, NAS, FC name-server entries and
 * application links), each kept in its own id-keyed map, and answers lookups over them. The maps
 * are filled either from the origin and history repositories for a given time or from another
 * Inventory. build() then derives the secondary indexes (by WWN, IP, root device, fabric, active
 * zone, node port, host, LUN, iSCSI node) that most query methods read. Its steps run in a fixed
 * order because later steps read indexes that earlier ones made, and a primary map swapped in
 * through a setter is not reflected in those indexes until build() runs again. A few indexes are
 * built lazily on their first query, and application links can be added, updated or closed, which
 * changes both the in-memory maps and the history repository.
 */
package com.seldania.sanscreen.server.inventory;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.soltevo.oci.common.CommonConstant;
import com.soltevo.oci.platform.common.table.TableException;
import com.soltevo.oci.platform.common.util.Assert;
import com.seldania.commons.util.CopyOnWriteMap;
import com.seldania.commons.util.MapOfLists;
import com.seldania.commons.util.MapOfSets;
import com.seldania.sanscreen.server.backendvirtualization.dataobject.BackendPath;
import com.seldania.sanscreen.server.cache.TimeCacheObject;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.application.Application;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToHost;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToInternalVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToObject;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToPort;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToQtree;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToShare;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToStorage;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToSwitch;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToVm;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Connectivity;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DeviceGroup;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DeviceGroupToVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.FcNameServerEntry;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRPhysicalFabric;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZone;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZoneMember;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZoneSet;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.InternalVolumeStorageSynchronization;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.NetworkPipe;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.NetworkPipePortWwn;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ProtocolEndPoint;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ProtocolEndPointRef;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMap;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMask;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMember;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeStorageSynchronization;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Zone;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneCapabilities;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneMember;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvDataStore;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvDataStoreToNasShare;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvHostToNasShare;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvLun;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvNasShare;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvPath;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvServer;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualDisk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualMachine;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualMachineToDisk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiNetworkPortal;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiNetworkPortalGroup;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiNode;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiNodeToNetworkPortalGroup;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiSecurityInfo;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiSession;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas.FileShare;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas.Share;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas.ShareInitiator;
import com.seldania.sanscreen.server.dataobject.repository.HistoryRepositoryInterface;
import com.seldania.sanscreen.server.dataobject.repository.OriginRepositoryInterface;
import com.seldania.sanscreen.server.tables.history.origin.DeviceTable;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.SwitchRoleType;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements TimeCacheObject through getTime and setTime, which only read and write the time
 * field. The same field stamps the start and end times of the application records this inventory
 * creates or closes, and it is the time used by the repository-loading constructor.
 */
public class Inventory implements TimeCacheObject, Serializable {
    private static final long serialVersionUID = 1L;
    protected static final transient Logger logger = LogManager.getLogger();

    // general
    protected long time;

    // origin
    protected Map<Long,Port> idToPort = new HashMap<Long, Port>();
    /**
     * Connectivity records keyed by id. buildNetwork removes any record whose source port, or
     * connected target port, is absent, and uses the rest to rewrite the connected-port id on Port
     * entries.
     */
    protected Map<Long,Connectivity> idToConnectivity = new HashMap<Long, Connectivity>();
    protected Map<Long,Device> idToDevice = new HashMap<Long, Device>();
    protected Map<Long,ZoneCapabilities> idToZoneCapabilities = new HashMap<Long, ZoneCapabilities>();
    protected Map<Long,Zone> idToZone = new HashMap<Long, Zone>();
    protected Map<Long,ZoneMember> idToZoneMember = new HashMap<Long, ZoneMember>();
    protected Map<Long,Volume> idToVolume = new HashMap<Long, Volume>();
    protected Map<Long,VolumeMap> idToVolumeMap = new HashMap<Long, VolumeMap>();
    protected Map<Long,VolumeMask> idToVolumeMask = new HashMap<Long, VolumeMask>();
    /**
     * Links a volume to a storage pool. buildVolume folds these into volumeIdToStoragePoolIdSet,
     * so one volume may map to several pools.
     */
    private Map<Long,VolumeMember> idToVolumeMember = new HashMap<Long, VolumeMember>();
    private Map<Long,VolumeStorageSynchronization> idToSync = new HashMap<Long, VolumeStorageSynchronization>();
    private Map<Long,InternalVolumeStorageSynchronization> idToIVSync = new HashMap<Long, InternalVolumeStorageSynchronization>();
    private Map<Long,NetworkPipe> idToPipe = new HashMap<Long, NetworkPipe>();
    private Map<Long,ProtocolEndPointRef> idToPepRef = new HashMap<Long, ProtocolEndPointRef>();
    private Map<Long,ProtocolEndPoint> idToPep = new HashMap<Long, ProtocolEndPoint>();
    private Map<Long, NetworkPipePortWwn> idToPipePortWwn = new HashMap<Long, NetworkPipePortWwn>();

    // Application
    protected Map<Long, Application> idToApplication = new HashMap<Long, Application>();
    protected Map<Long, ApplicationToHost> idToApplicationToHost = new HashMap<Long, ApplicationToHost>();
    protected Map<Long, ApplicationToVm> idToApplicationToVm = new HashMap<Long, ApplicationToVm>();
    protected Map<Long, ApplicationToVolume> idToApplicationToVolume = new HashMap<Long, ApplicationToVolume>();
    protected Map<Long, ApplicationToInternalVolume> idToApplicationToInternalVolume = new HashMap<Long, ApplicationToInternalVolume>();
    protected Map<Long, ApplicationToQtree> idToApplicationToQtree = new HashMap<Long, ApplicationToQtree>();
    private Map<Long, ApplicationToShare> idToApplicationToShare = new HashMap<Long, ApplicationToShare>();
    private Map<Long, ApplicationToStorage> idToApplicationToStorage = new HashMap<Long, ApplicationToStorage>();
    private Map<Long, ApplicationToSwitch> idToApplicationToSwitch = new HashMap<Long, ApplicationToSwitch>();
    private Map<Long, ApplicationToPort> idToApplicationToPort = new HashMap<Long, ApplicationToPort>();

    // iVR
    protected Map<Long, IVRPhysicalFabric> idToIVRPhysicalFabric = new HashMap<Long, IVRPhysicalFabric>();
    protected Map<Long, IVRZoneSet> idToIVRZoneSet = new HashMap<Long, IVRZoneSet>();
    protected Map<Long, IVRZone> idToIVRZone = new HashMap<Long, IVRZone>();
    protected Map<Long, IVRZoneMember> idToIVRZoneMember = new HashMap<Long, IVRZoneMember>();

    // DeviceGroup
    protected Map<Long, DeviceGroup> idToDeviceGroup = new HashMap<Long, DeviceGroup>();
    protected Map<Long,DeviceGroupToVolume> idToDeviceGroupToVolume = new HashMap<Long,DeviceGroupToVolume>();

    // Host Virtualization
    protected Map<Long, HvDataStore> idToHvDataStore = new HashMap<Long, HvDataStore>();
    protected Map<Long, HvLun> idToHvLun = new HashMap<Long, HvLun>();
    protected Map<Long, HvPath> idToHvPath = new HashMap<Long, HvPath>();
    protected Map<Long, HvServer> idToHvServer = new HashMap<Long, HvServer>();
    protected Map<Long, HvVirtualDisk> idToHvVirtualDisk = new HashMap<Long, HvVirtualDisk>();
    protected Map<Long, HvVirtualMachine> idToHvVirtualMachine = new HashMap<Long, HvVirtualMachine>();
    protected Map<Long, HvVirtualMachineToDisk> idToHvVirtualMachineToDisk = new HashMap<Long, HvVirtualMachineToDisk>();
    protected Map<Long, HvNasShare> idToHvNasShare = new HashMap<Long, HvNasShare>();
    protected Map<Long, HvHostToNasShare> idToHvHostToNasShare = new HashMap<Long, HvHostToNasShare>();
    protected Map<Long, HvDataStoreToNasShare> idToHvDataStoreToNasShare = new HashMap<Long, HvDataStoreToNasShare>();

    // iSCSI
    private Map<Long, IscsiNode> idToIscsiNode = new HashMap<Long, IscsiNode>();
    private Map<Long, IscsiNetworkPortal> idToIscsiNetworkPortal = new HashMap<Long, IscsiNetworkPortal>();
    private Map<Long, IscsiNetworkPortalGroup> idToIscsiNetworkPortalGroup = new HashMap<Long, IscsiNetworkPortalGroup>();
    private Map<Long, IscsiNodeToNetworkPortalGroup> idToIscsiNodeToNetworkPortalGroup = new HashMap<Long, IscsiNodeToNetworkPortalGroup>();
    private Map<Long, IscsiSession> idToIscsiSession = new HashMap<Long, IscsiSession>();
    private Map<Long, IscsiSecurityInfo> idToIscsiSecurityInfo = new HashMap<Long, IscsiSecurityInfo>();

    // NAS
    private Map<Long,ShareInitiator> idToShareInitiator = new HashMap<Long,ShareInitiator>();
    private Map<Long,Share> idToShare = new HashMap<Long,Share>();
    private Map<Long,FileShare> idToFileShare = new HashMap<Long,FileShare>();

    // Fabric
    protected Map<Long, FcNameServerEntry> idToFcNameServerEntry = new HashMap<Long, FcNameServerEntry>();
    
    // Virtualization
    private Map<Long, BackendPath> idToBackendPath = new HashMap<Long, BackendPath>();

    // calculated
    protected Map<Long,List<Zone>> fabricIdToZones;
    /**
     * Filled by the second device pass of buildNetwork. It maps a chassis switch id to the logical
     * switches whose chassis WWN resolves to that switch.
     */
    protected Map<Long,List<Device>> chassisIdToLogicalSwitches;
    protected Map<Long,List<ZoneCapabilities>> fabricIdToZoneCaps;
    protected Map<Long,List<Port>> deviceIdToPorts;
    /**
     * Device id to the devices that name it as their root. Devices whose root id equals
     * LONG_NULL_ID are left out. getPorts and getDevices use this map to walk exactly one level
     * down.
     */
    protected Map<Long,Set<Device>> rootIdToDevices;
    /**
     * The WWN indexes are split by device type, so findDeviceByWwn searches general devices, then
     * logical switches, then switches, and never fabrics. A later device with the same WWN
     * replaces the earlier one in its map.
     */
    protected Map<String, Device> wwnToDevice;
    protected Map<String, Device> wwnToFabric;
    protected Map<String, Device> wwnToSwitch;
    protected Map<String, Device> wwnToLogicalSwitch;
    /**
     * Port WWN to port, filled by addPort only for ports whose device exists. It holds the Port
     * objects that the connectivity pass writes back.
     */
    protected Map<String, Port> wwnToPort;
    /**
     * Keys are upper-cased IP strings. Fabrics and logical switches are never indexed here.
     */
    protected Map<String, Device> ipToDevice;
    protected Map<ObjectType, List<Device>> objectTypeToDevice;
    protected Map<Long,List<Volume>> storageIdToVolumeList;
    protected Map<Long,List<VolumeMap>> volumeIdToVolumeMapList;
    protected Map<Long,List<VolumeMask>> volumeIdToVolumeMaskList;
    /**
     * A Guava HashMultimap, so a pool listed twice for the same volume is kept once, and get
     * returns an empty collection rather than null.
     */
    private SetMultimap<Long,Long> volumeIdToStoragePoolIdSet;
    /**
     * Filled lazily by findVolume(Long, String). build() neither creates nor resets it.
     */
    protected Map<Long,Map<String,Volume>> storageIdVolumeNameToVolume;
    /**
     * Only members of active zones appear in these zone-member maps. A port-type member whose WWN
     * matches no port is left out of all of them.
     */
    protected Map<Long,List<ZoneMember>> zoneIdToActiveZoneMember;
    /**
     * Node port id to active zone ids. A zone is reached either through FC name-server logins on a
     * zoned switch port, or through a member WWN that names the node port or its device.
     */
    protected Map<Long,Set<Long>> nodePortIdToActiveZoneIds;
    protected Map<Long,Set<Long>> nodePortIdToActiveZoneMemberIds;
    /**
     * Zones whose zone capabilities are active. buildZoneMembers uses it to decide which members
     * to index.
     */
    protected Map<Long,Zone> idToActiveZone;
    protected Map<Long,ZoneMember> idToActiveZoneMember;
    private Map<Long,List<IVRZone>> ivrZoneSetIdToIvrZone;
    private Map<Long,List<IVRZoneMember>> ivrZoneIdToIvrZoneMembers;
    /**
     * Port id to IVR zone ids. A port is linked when a member WWN matches the port itself or the
     * device it is listed under.
     */
    private Map<Long,Set<Long>> portIdToIVRZoneIds;
    /**
     * Built on the first findDeviceGroupsByVolume call and reused after that.
     */
    private Map<Long, Set<DeviceGroup>> volumeIdToDeviceGroups;
    private Map<Long, HvServer> hostToHVServer;
    private MapOfSets<Long, Long> hostToVirtualMachineId;
    private MapOfSets<Long, HvVirtualDisk> vmToVirtualDisk;
    private MapOfLists<Long, HvPath> lunIdsToHVPath;
    /**
     * VM id to the LUN ids the VM uses, reached through its datastore, its virtual disks'
     * datastores or its raw-mapped disks. Only LUNs its host also sees are kept.
     */
    private MapOfSets<Long, Long> vmIdsToLuns;
    /**
     * LUN id to the virtual disk that maps it directly. A later disk on the same LUN replaces the
     * earlier one.
     */
    private Map<Long, HvVirtualDisk> rdmLunsToVirtualDisk;
    private MapOfSets<Long,Long> hostIdToHvLunIds;
    private Map<String, IscsiNode> iscsiNodeNameToNode;
    private Map<Long, IscsiSession> iscsiNodeIdToSession;  // Cannot handle multiple sessions between two nodes
    // an initiator may have multiple sessions to the same target.
    private Map<InitiatorTargetPair, IscsiSecurityInfo> iscsiInitiatorTargetToSecurityInfo;
    /**
     * Keyed by the network entity ids of the initiator and target nodes, taken as host and
     * storage. A session is not listed when either end has no entity.
     */
    private MapOfLists<HostStorageKey, IscsiSession> iscsiHostStorageToSessions;

    /**
     * Devices read from the database by findAnyDevice when an id is not in idToDevice. build()
     * does not clear it.
     */
    private final Map<Long, Device> idToDeadDeviceCache = new HashMap<>();
    /**
     * Switch port id to every FC name-server entry logged in through that port. Read by zone
     * member indexing, findFabricIdsBySwitchPort and hasMultipleFcLogins.
     */
    protected MapOfSets<Long,FcNameServerEntry> switchPortIdToFcNameServerEntries;
    /**
     * Node port id to a single name-server entry. When one node port has several entries, the last
     * one iterated wins.
     */
    protected Map<Long,FcNameServerEntry> nodePortIdToFcNameServerEntry;

    /**
     * Guava BiMaps, so a host or VM id can map back to its compute resource id through inverse().
     * Only the copy and repository constructors set them, so they are null after the no-arg
     * constructor.
     */
    private BiMap<Long, Long> computeResourceIdToHostId;
    private BiMap<Long, Long> computeResourceIdToVmId;
    
    /**
     * Every derived index stays null until build() runs. Query methods read those indexes, so the
     * primary maps must be set and build() called before any query.
     */
    public Inventory() {
    }
    
    /**
     * Copies each primary map from other through CopyOnWriteMap.newHashMap and then rebuilds the
     * derived indexes here rather than sharing other's. The lazily built caches and the
     * dead-device cache start empty. It throws whatever build() throws, for example when a logical
     * switch's chassis WWN matches no switch.
     */
    public Inventory(Inventory other) throws InventoryException{
        this.time = other.time;
        this.idToZoneCapabilities = CopyOnWriteMap.newHashMap(other.idToZoneCapabilities);
        this.idToZone = CopyOnWriteMap.newHashMap(other.idToZone);
        this.idToZoneMember = CopyOnWriteMap.newHashMap(other.idToZoneMember);
        this.idToVolume = CopyOnWriteMap.newHashMap(other.idToVolume);
        this.idToVolumeMap = CopyOnWriteMap.newHashMap(other.idToVolumeMap);
        this.idToVolumeMask = CopyOnWriteMap.newHashMap(other.idToVolumeMask);
        this.idToVolumeMember = CopyOnWriteMap.newHashMap(other.idToVolumeMember);
        this.idToDevice = CopyOnWriteMap.newHashMap(other.idToDevice);
        this.idToPort = CopyOnWriteMap.newHashMap(other.idToPort);
        this.idToSync = CopyOnWriteMap.newHashMap(other.idToSync);
        this.idToIVSync = CopyOnWriteMap.newHashMap(other.idToIVSync);
        this.idToPipe = CopyOnWriteMap.newHashMap(other.idToPipe);
        this.idToPepRef = CopyOnWriteMap.newHashMap(other.idToPepRef);
        this.idToPep = CopyOnWriteMap.newHashMap(other.idToPep);
        this.idToPipePortWwn = CopyOnWriteMap.newHashMap(other.idToPipePortWwn);

        this.idToApplication = CopyOnWriteMap.newHashMap(other.idToApplication);
        this.idToApplicationToHost = CopyOnWriteMap.newHashMap(other.idToApplicationToHost);
        this.idToApplicationToVm = CopyOnWriteMap.newHashMap(other.idToApplicationToVm);
        this.idToApplicationToVolume = CopyOnWriteMap.newHashMap(other.idToApplicationToVolume);
        this.idToApplicationToInternalVolume = CopyOnWriteMap.newHashMap(other.idToApplicationToInternalVolume);
        this.idToApplicationToQtree = CopyOnWriteMap.newHashMap(other.idToApplicationToQtree);
        this.idToApplicationToShare = CopyOnWriteMap.newHashMap(other.idToApplicationToShare);
        this.idToApplicationToStorage = CopyOnWriteMap.newHashMap(other.idToApplicationToStorage);
        this.idToApplicationToSwitch = CopyOnWriteMap.newHashMap(other.idToApplicationToSwitch);
        this.idToApplicationToPort = CopyOnWriteMap.newHashMap(other.idToApplicationToPort);

        this.idToIVRPhysicalFabric = CopyOnWriteMap.newHashMap(other.idToIVRPhysicalFabric);
        this.idToIVRZoneSet = CopyOnWriteMap.newHashMap(other.idToIVRZoneSet);
        this.idToIVRZone = CopyOnWriteMap.newHashMap(other.idToIVRZone);
        this.idToIVRZoneMember = CopyOnWriteMap.newHashMap(other.idToIVRZoneMember);

        this.idToDeviceGroup = CopyOnWriteMap.newHashMap(other.idToDeviceGroup);
        this.idToDeviceGroupToVolume = CopyOnWriteMap.newHashMap(other.idToDeviceGroupToVolume);

        this.idToHvDataStore = CopyOnWriteMap.newHashMap(other.idToHvDataStore);
        this.idToHvLun = CopyOnWriteMap.newHashMap(other.idToHvLun);
        this.idToHvPath = CopyOnWriteMap.newHashMap(other.idToHvPath);
        this.idToHvServer = CopyOnWriteMap.newHashMap(other.idToHvServer);
        this.idToHvVirtualDisk = CopyOnWriteMap.newHashMap(other.idToHvVirtualDisk);
        this.idToHvVirtualMachine = CopyOnWriteMap.newHashMap(other.idToHvVirtualMachine);
        this.idToHvVirtualMachineToDisk = CopyOnWriteMap.newHashMap(other.idToHvVirtualMachineToDisk);
        this.idToHvNasShare = CopyOnWriteMap.newHashMap(other.idToHvNasShare);
        this.idToHvHostToNasShare = CopyOnWriteMap.newHashMap(other.idToHvHostToNasShare);
        this.idToHvDataStoreToNasShare = CopyOnWriteMap.newHashMap(other.idToHvDataStoreToNasShare);

        this.idToIscsiNode = CopyOnWriteMap.newHashMap(other.idToIscsiNode);
        this.idToIscsiNetworkPortal = CopyOnWriteMap.newHashMap(other.idToIscsiNetworkPortal);
        this.idToIscsiNetworkPortalGroup = CopyOnWriteMap.newHashMap(other.idToIscsiNetworkPortalGroup);
        this.idToIscsiNodeToNetworkPortalGroup = CopyOnWriteMap.newHashMap(other.idToIscsiNodeToNetworkPortalGroup);
        this.idToIscsiSession = CopyOnWriteMap.newHashMap(other.idToIscsiSession);
        this.idToIscsiSecurityInfo = CopyOnWriteMap.newHashMap(other.idToIscsiSecurityInfo);

        this.idToShareInitiator = CopyOnWriteMap.newHashMap(other.idToShareInitiator);
        this.idToShare = CopyOnWriteMap.newHashMap(other.idToShare);
        this.idToFileShare = CopyOnWriteMap.newHashMap(other.idToFileShare);

        this.idToFcNameServerEntry = CopyOnWriteMap.newHashMap(other.idToFcNameServerEntry);

        this.idToBackendPath = CopyOnWriteMap.newHashMap(other.idToBackendPath);

        // Connectivity goes into this instance's own HashMap. The records that buildNetwork
        // removes for unknown ports therefore stay in other's map.
        this.idToConnectivity.putAll(other.idToConnectivity);
        
        // HashBiMap.create copies the mappings, so later set and remove calls here leave other's
        // mappings unchanged. A null source stays null.
        this.computeResourceIdToHostId = other.computeResourceIdToHostId != null ? HashBiMap.create(other.computeResourceIdToHostId) : null;
        this.computeResourceIdToVmId = other.computeResourceIdToVmId != null ? HashBiMap.create(other.computeResourceIdToVmId) : null;

        // build
        build();
    }

    /**
     * Loads every primary map for the given time and then calls build(). Origin objects are read
     * as merged under MERGE_ORIGINATOR; history objects are filtered by time alone. A
     * TableException from any load is wrapped in an InventoryException carrying the time, so a
     * partly loaded instance never reaches the caller.
     */
    public Inventory(OriginRepositoryInterface originRepositoryInterface, HistoryRepositoryInterface historyRepositoryInterface, long time)
            throws InventoryException {
        try {
            this.time = time;
            // The compute resource maps are stored exactly as the history repository returns them.
            computeResourceIdToHostId = historyRepositoryInterface.getComputeResourceIdToHostId();
            computeResourceIdToVmId = historyRepositoryInterface.getComputeResourceIdToVmId();
            
            // devices
            for (OriginObject originObject : originRepositoryInterface.getDevicesWithAtrributes(CommonConstant.MERGE_ORIGINATOR,
                    this.time)) {
                // Devices come from their own repository call and are cast to Device. Every other
                // type goes through loadMap.
                idToDevice.put(originObject.getId(), (Device) originObject);
            }
            // Load order does not matter here. Each loadMap call fills only its own map, and
            // cross-references between maps are resolved later by build().
            this.loadMap(originRepositoryInterface, idToZoneCapabilities, ZoneCapabilities.class);
            this.loadMap(originRepositoryInterface, idToZone, Zone.class);
            this.loadMap(originRepositoryInterface, idToZoneMember, ZoneMember.class);
            this.loadMap(originRepositoryInterface, idToVolume, Volume.class);
            this.loadMap(originRepositoryInterface, idToVolumeMap, VolumeMap.class);
            this.loadMap(originRepositoryInterface, idToVolumeMask, VolumeMask.class);
            this.loadMap(originRepositoryInterface, idToVolumeMember, VolumeMember.class);
            this.loadMap(originRepositoryInterface, idToPort, Port.class);
            this.loadMap(originRepositoryInterface, idToConnectivity, Connectivity.class);
            this.loadMap(originRepositoryInterface, idToSync, VolumeStorageSynchronization.class);
            this.loadMap(originRepositoryInterface, idToIVSync, InternalVolumeStorageSynchronization.class);
            this.loadMap(originRepositoryInterface, idToPipe, NetworkPipe.class);
            this.loadMap(originRepositoryInterface, idToPepRef, ProtocolEndPointRef.class);
            this.loadMap(originRepositoryInterface, idToPep, ProtocolEndPoint.class);
            this.loadMap(originRepositoryInterface, idToPipePortWwn, NetworkPipePortWwn.class);

            // Because the first argument is the history repository, these calls resolve to the
            // history overload, which filters by time only.
            this.loadMap(historyRepositoryInterface, idToApplication, Application.class);
            this.loadMap(historyRepositoryInterface, idToApplicationToHost, ApplicationToHost.class);
            this.loadMap(historyRepositoryInterface, idToApplicationToVm, ApplicationToVm.class);
            this.loadMap(historyRepositoryInterface, idToApplicationToVolume, ApplicationToVolume.class);
            this.loadMap(historyRepositoryInterface, idToApplicationToInternalVolume, ApplicationToInternalVolume.class);
            this.loadMap(historyRepositoryInterface, idToApplicationToQtree, ApplicationToQtree.class);
            this.loadMap(historyRepositoryInterface, idToApplicationToShare, ApplicationToShare.class);
            this.loadMap(historyRepositoryInterface, idToApplicationToStorage, ApplicationToStorage.class);
            this.loadMap(historyRepositoryInterface, idToApplicationToSwitch, ApplicationToSwitch.class);
            this.loadMap(historyRepositoryInterface, idToApplicationToPort, ApplicationToPort.class);

            this.loadMap(originRepositoryInterface, idToIVRPhysicalFabric, IVRPhysicalFabric.class);
            this.loadMap(originRepositoryInterface, idToIVRZoneSet, IVRZoneSet.class);
            this.loadMap(originRepositoryInterface, idToIVRZone, IVRZone.class);
            this.loadMap(originRepositoryInterface, idToIVRZoneMember, IVRZoneMember.class);

            this.loadMap(originRepositoryInterface, idToDeviceGroup, DeviceGroup.class);
            this.loadMap(originRepositoryInterface, idToDeviceGroupToVolume, DeviceGroupToVolume.class);
            this.loadMap(originRepositoryInterface, idToHvDataStore, HvDataStore.class);
            this.loadMap(originRepositoryInterface, idToHvLun, HvLun.class);
            this.loadMap(originRepositoryInterface, idToHvPath, HvPath.class);
            this.loadMap(originRepositoryInterface, idToHvServer, HvServer.class);
            this.loadMap(originRepositoryInterface, idToHvVirtualDisk, HvVirtualDisk.class);
            this.loadMap(originRepositoryInterface, idToHvVirtualMachine, HvVirtualMachine.class);
            this.loadMap(originRepositoryInterface, idToHvVirtualMachineToDisk, HvVirtualMachineToDisk.class);
            this.loadMap(originRepositoryInterface, idToHvNasShare, HvNasShare.class);
            this.loadMap(originRepositoryInterface, idToHvHostToNasShare, HvHostToNasShare.class);
            this.loadMap(originRepositoryInterface, idToHvDataStoreToNasShare, HvDataStoreToNasShare.class);

            this.loadMap(originRepositoryInterface, idToIscsiNode, IscsiNode.class);
            this.loadMap(originRepositoryInterface, idToIscsiNetworkPortal, IscsiNetworkPortal.class);
            this.loadMap(originRepositoryInterface, idToIscsiNetworkPortalGroup, IscsiNetworkPortalGroup.class);
            this.loadMap(originRepositoryInterface, idToIscsiNodeToNetworkPortalGroup, IscsiNodeToNetworkPortalGroup.class);
            this.loadMap(originRepositoryInterface, idToIscsiSession, IscsiSession.class);
            this.loadMap(originRepositoryInterface, idToIscsiSecurityInfo, IscsiSecurityInfo.class);

            this.loadMap(originRepositoryInterface, idToShareInitiator, ShareInitiator.class);
            this.loadMap(originRepositoryInterface, idToShare, Share.class);
            this.loadMap(originRepositoryInterface, idToFileShare, FileShare.class);

            this.loadMap(originRepositoryInterface, idToFcNameServerEntry, FcNameServerEntry.class);
            
            this.loadMap(originRepositoryInterface, idToBackendPath, BackendPath.class);

            // build
            this.build();
        } catch (TableException e) {
            throw new InventoryException("Fail load network from database time:" + this.time,e);
        }
    }

    /**
     * Puts each object returned by getAllByOriginId under its id, so a repeated id keeps the last
     * object returned. It reads the time field, so time must be set before it is called.
     */
    private <T extends OriginObject> void loadMap(OriginRepositoryInterface originRepositoryInterface, Map<Long, T> map,
            Class<? extends T> objectClass) throws TableException {
        for (T originObject : originRepositoryInterface.getAllByOriginId(objectClass,
                CommonConstant.MERGE_ORIGINATOR, time)) {
            map.put(originObject.getId(), originObject);
        }
    }
    
    /**
     * Works like the origin overload but reads from getAllByTime. Java chooses between the
     * overloads by the static type of the repository argument.
     */
    private <T extends HistoryObject> void loadMap(HistoryRepositoryInterface historyRepositoryInterface, Map<Long, T> map,
            Class<? extends T> objectClass) throws TableException {
        for (T historyObject : historyRepositoryInterface.getAllByTime(objectClass, time)) {
            map.put(historyObject.getId(), historyObject);
        }
    }

    /**
     * Recomputes every derived index from the primary maps, and the order matters. buildNetwork
     * fills the WWN, port and root indexes that the zone member and IVR steps read.
     * buildFcPortLoginMap must run before buildZoneMembers, because port-type members reach node
     * ports through name-server logins. buildZone must also run before buildZoneMembers, because
     * only members of zones in idToActiveZone are indexed. The volume, host-virtualization and
     * iSCSI steps depend on no other step.
     */
    public void build() throws InventoryException{
        this.buildNetwork();
        this.buildVolume();
        this.buildFcPortLoginMap();
        this.buildZone();
        this.buildZoneMembers();
        this.buildIvrZoneMembers();
        this.buildHostVirtualizationMaps();
        this.buildIscsiMaps();
    }

    /**
     * Groups name-server entries by switch port, since one switch port can carry several logins,
     * and indexes each entry by its node port.
     */
    private void buildFcPortLoginMap() {
        this.switchPortIdToFcNameServerEntries = new MapOfSets<Long, FcNameServerEntry>();
        this.nodePortIdToFcNameServerEntry = new HashMap<Long, FcNameServerEntry>();
        for (FcNameServerEntry nameServerEntry : this.idToFcNameServerEntry.values()) {
            switchPortIdToFcNameServerEntries.add(nameServerEntry.getSwitchPortId(), nameServerEntry);
            this.nodePortIdToFcNameServerEntry.put(nameServerEntry.getNodePortId(), nameServerEntry);
        }
    }

    /**
     * Indexes iSCSI nodes by name, sessions by both end node ids and by host/storage pair, and
     * security info by the pair of initiator and target node names.
     */
    private void buildIscsiMaps() {
        // nodes
        this.iscsiNodeNameToNode = new HashMap<String, IscsiNode>();
        for (IscsiNode node : this.idToIscsiNode.values()) {
            this.iscsiNodeNameToNode.put(node.getName(), node);
        }
        // session
        this.iscsiNodeIdToSession = new HashMap<Long, IscsiSession>();
        this.iscsiHostStorageToSessions = new MapOfLists<>();
        for (IscsiSession session : this.idToIscsiSession.values()) {
            this.iscsiNodeIdToSession.put(session.getInitiatorNodeId(), session);
            this.iscsiNodeIdToSession.put(session.getTargetNodeId(), session);
            
            // Each session's initiator and target node ids must be present in idToIscsiNode. The
            // initiator node's entity is taken as the host and the target node's entity as the
            // storage.
            Long hostId = this.idToIscsiNode.get(session.getInitiatorNodeId()).getNetworkEntityId();
            Long storageId = this.idToIscsiNode.get(session.getTargetNodeId()).getNetworkEntityId();
            // Example: a session from an initiator on host entity 7 to a target on storage entity
            // 9 is listed under key (7, 9). If either entity id equals LONG_NULL_ID, the session
            // is indexed by node id only.
            if (!CommonConstant.LONG_NULL_ID.equals(hostId) && !CommonConstant.LONG_NULL_ID.equals(storageId)) {
                this.iscsiHostStorageToSessions.add(new HostStorageKey(hostId, storageId, null), session);
            }
        }
        // security
        this.iscsiInitiatorTargetToSecurityInfo = new HashMap<>();
        for (IscsiSecurityInfo info : this.idToIscsiSecurityInfo.values()) {
            // findIscsiSecurityInfo builds its key the same way. A second entry for the same name
            // pair replaces the first.
            this.iscsiInitiatorTargetToSecurityInfo.put(new InitiatorTargetPair(info.getInitiatorNodeName(), info
                    .getTargetNodeName(),null), info);
        }
    }

    /**
     * Rebuilds the device and port indexes and makes the Port connected-port ids agree with the
     * connectivity records. A source port named by a connectivity gets the target as its connected
     * port, and for connected-port pairs the target gets the reverse link. Ports named by no
     * connectivity get LONG_NULL_ID. A changed Port is replaced in idToPort by a copy rather than
     * edited in place, so the original object keeps its old value. It throws when a logical
     * switch's chassis cannot be found.
     */
    public void buildNetwork() throws InventoryException{
        this.wwnToPort = new HashMap<String, Port>(this.idToPort.size());
        // Sizes divided by 10, 2 or 4 are only initial-capacity hints; the maps grow as needed.
        this.wwnToFabric = new HashMap<String, Device>(this.idToDevice.size()/10);
        this.wwnToSwitch = new HashMap<String, Device>(this.idToDevice.size()/10);
        this.wwnToLogicalSwitch = new HashMap<String, Device>(this.idToDevice.size()/10);
        this.wwnToDevice = new HashMap<String, Device>(this.idToDevice.size()/2);
        this.ipToDevice = new HashMap<String, Device>(this.idToDevice.size()/4);
        this.objectTypeToDevice = new HashMap<ObjectType, List<Device>>();
        this.deviceIdToPorts = new HashMap<Long, List<Port>>(this.idToDevice.size()/2);
        this.rootIdToDevices = new HashMap<Long, Set<Device>>(this.idToDevice.size()/2);
        this.chassisIdToLogicalSwitches = new HashMap<Long, List<Device>>(this.idToDevice.size()/2);
        
        Collection<Device> devices = this.idToDevice.values();
        // The first pass fills the WWN, IP, type and root indexes for every device.
        for (Device device : devices){
            this.addDevice(device);
        }
        // This is a separate second pass because a logical switch looks up its chassis in
        // wwnToSwitch, which is complete only after the first pass has seen every switch.
        for (Device device : devices){
            this.setChassisIdToLogicalSwitches(device);
        }
        
        // update port connectivity
        Set<Long> disconnectedPortIds = new HashSet<Long>(this.idToPort.keySet());
        // An explicit iterator is used so that records with unknown ports can be removed from
        // idToConnectivity while walking it.
        Iterator<Map.Entry<Long, Connectivity>> iterator = this.idToConnectivity.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long,Connectivity> entry = iterator.next();
            Connectivity connectivity = entry.getValue();
            
            Port sourcePort = this.idToPort.get(connectivity.getSourcePortId());
            // A record whose source port is unknown is removed from the map, and neither of its
            // ports is taken out of disconnectedPortIds.
            if (sourcePort == null){
                logger.error("Cannot find port with id='"+connectivity.getSourcePortId()+"' in the inventory");
                iterator.remove();
                continue;
            }
            // Both ends are taken out of the disconnected set before the target port is checked. A
            // record that is later dropped for a missing target therefore still keeps its ports
            // out of the final reset loop.
            disconnectedPortIds.remove(connectivity.getSourcePortId());
            disconnectedPortIds.remove(connectivity.getTargetPortId());
            
            // A port is rewritten only when its stored link differs. Example: for connectivity 10
            // to 20 where port 10 already points at 20, no copy is made. For connected-port pairs
            // the reverse link on port 20 is also checked, and a missing port 20 forces the
            // rewrite so that the failure is handled below.
            boolean updatePortConnectivity = !connectivity.getTargetPortId().equals(sourcePort.getConnectedPortId());
            if (!updatePortConnectivity  && connectivity.isConnectedPorts()){
                Port targetPort = this.idToPort.get(connectivity.getTargetPortId());
                updatePortConnectivity = targetPort == null || !connectivity.getSourcePortId().equals(targetPort.getConnectedPortId());
            }

            if (updatePortConnectivity){
                // The source copy is written back before the target is checked, so it is already
                // in idToPort when the next branch resets it.
                Port sourcePortCopy = new Port(sourcePort);
                sourcePortCopy.setConnectedPortId(connectivity.getTargetPortId());
                this.idToPort.put(sourcePortCopy.getId(), sourcePortCopy);
            
                if (connectivity.isConnectedPorts()){
                    Port targetPort = this.idToPort.get(connectivity.getTargetPortId());
                    // Because sourcePortCopy is already stored, resetting its connected id here
                    // changes the map entry itself. The connectivity record is then removed.
                    if (targetPort == null){
                        logger.error("Cannot find port with id='"+connectivity.getTargetPortId()+"' in the inventory");
                        sourcePortCopy.setConnectedPortId(CommonConstant.LONG_NULL_ID);
                        iterator.remove();
                        continue;
                    }
                    Port targetPortCopy = new Port(targetPort);
                    targetPortCopy.setConnectedPortId(connectivity.getSourcePortId());
                    this.idToPort.put(targetPortCopy.getId(), targetPortCopy);
                }
            }
        }
        // disconnect rest of disconnected ports
        for (Long disconnectedPortId : disconnectedPortIds){
            // A remaining port that still points somewhere is replaced by a copy whose connected
            // id is LONG_NULL_ID. Ports that are already unlinked are left as they are.
            Port disconnectedPort = this.idToPort.get(disconnectedPortId);
            if (!disconnectedPort.getConnectedPortId().equals(CommonConstant.LONG_NULL_ID)){
                Port portCopy = new Port(disconnectedPort);
                portCopy.setConnectedPortId(CommonConstant.LONG_NULL_ID);
                this.idToPort.put(portCopy.getId(), portCopy);
            }
        }
        // Ports are indexed only after all rewrites, so wwnToPort and deviceIdToPorts hold the
        // final Port objects.
        for (Port port : this.idToPort.values()){
            this.addPort(port);
        }
    }
    
    /**
     * Zone capabilities are grouped by fabric before zones are added, because addZone reads each
     * zone's capabilities to find its fabric and whether it is active.
     */
    protected void buildZone() throws InventoryException{
        // zones
        this.idToActiveZone = new HashMap<Long, Zone>();
        this.fabricIdToZones = new HashMap<Long, List<Zone>>();
        this.fabricIdToZoneCaps = new HashMap<Long, List<ZoneCapabilities>>();
        for (ZoneCapabilities zoneCapabilities : this.idToZoneCapabilities.values()) {
            this.addZoneCap(zoneCapabilities);
        }
        for (Zone zone : this.idToZone.values()) {
            this.addZone(zone);
        }
    }
    
    /**
     * Keeps every capabilities record for a fabric, active or not, in the order they are visited.
     */
    private void addZoneCap(ZoneCapabilities zoneCapabilities) {
        List<ZoneCapabilities> zoneCapabilitieses = fabricIdToZoneCaps.get(zoneCapabilities.getFabricId());
        if (zoneCapabilitieses == null){
            zoneCapabilitieses = new LinkedList<ZoneCapabilities>();
            fabricIdToZoneCaps.put(zoneCapabilities.getFabricId(), zoneCapabilitieses);
        }
        zoneCapabilitieses.add(zoneCapabilities);
    }
    
    /**
     * The zone's capabilities id must resolve in idToZoneCapabilities. Every zone is listed under
     * its fabric, and only zones whose capabilities are active also go into idToActiveZone.
     */
    protected void addZone(Zone zone) {
        ZoneCapabilities zoneCapabilities = this.idToZoneCapabilities.get(zone.getZoneCapabilitiesId());
        List<Zone> zones = fabricIdToZones.computeIfAbsent(zoneCapabilities.getFabricId(), k -> new LinkedList<>());
        zones.add(zone);
        if (zoneCapabilities.isActive()) {
            idToActiveZone.put(zone.getId(), zone);
        }
    }
    

    
    /**
     * Indexes only members of zones in idToActiveZone. A port-type member (isWwnType false) is
     * skipped when its WWN matches no port, because it could not be resolved to node ports.
     * WWN-type members are passed on even when their WWN matches nothing.
     */
    protected void buildZoneMembers() throws InventoryException{
        // zoneMembers
        this.zoneIdToActiveZoneMember = new HashMap<Long, List<ZoneMember>>(this.idToActiveZone.size());
        this.idToActiveZoneMember = new HashMap<Long, ZoneMember>(this.idToActiveZone.size());
        this.nodePortIdToActiveZoneIds = new HashMap<Long, Set<Long>>(this.idToPort.size()/2);
        this.nodePortIdToActiveZoneMemberIds = new HashMap<Long, Set<Long>>(this.idToPort.size()/2);
        for (ZoneMember zoneMember : this.idToZoneMember.values()) {
            Zone zone = this.idToActiveZone.get(zoneMember.getZoneId());
            if (zone != null) {
                if (!zoneMember.isWwnType() && this.findPortByWwn(zoneMember.getWwn()) == null){
                    logger.debug(() -> "Failed find wwn of Port Zone Member, wwn:"+zoneMember.getWwn());
                    continue;
                }
                this.addActiveZoneMember(zoneMember);
            }
        }
    }
    
    /**
     * Groups IVR members by IVR zone, maps each member WWN to port ids, and then groups IVR zones
     * by zone set. It relies on wwnToPort, the device WWN indexes and deviceIdToPorts from
     * buildNetwork.
     */
    private void buildIvrZoneMembers(){
        this.ivrZoneSetIdToIvrZone = new HashMap<>(this.idToIVRZoneSet.size());
        this.ivrZoneIdToIvrZoneMembers = new HashMap<>(this.idToIVRZone.size());
        this.portIdToIVRZoneIds = new HashMap<>(this.idToIVRZoneMember.size());
        
        for (IVRZoneMember ivrZoneMember : this.idToIVRZoneMember.values()) {
            Long ivrZoneId = ivrZoneMember.getIvrZoneId();            
            
            List<IVRZoneMember> members = ivrZoneIdToIvrZoneMembers.get(ivrZoneMember.getIvrZoneId());
            if (members==null){
                members = new LinkedList<IVRZoneMember>();
                ivrZoneIdToIvrZoneMembers.put(ivrZoneId, members);
            }
            members.add(ivrZoneMember);

            // add ivr zone to port
            String wwn = ivrZoneMember.getWwn();
            // A member WWN is tried as a port WWN first. Only if that fails is it read as a device
            // WWN, and then every port getPorts returns for that device gets the zone, including
            // ports of devices rooted under it. A WWN that matches neither stays in the member
            // list but links no port.
            Port memberPort = this.findPortByWwn(wwn);
            if (memberPort != null){
                this.setPortIdToIvrZoneIds(memberPort, ivrZoneId);
            } else {
                Device memberNode = this.findDeviceByWwn(wwn);
                if (memberNode != null){
                    for (Port port : this.getPorts(memberNode.getId())){
                        this.setPortIdToIvrZoneIds(port, ivrZoneId);
                    }
                }    
            }
            
        }
        
        // Zones are grouped by zone set id without checking that the zone set exists.
        for (IVRZone ivrZone : this.idToIVRZone.values()) {
            List<IVRZone> ivrZones = ivrZoneSetIdToIvrZone.computeIfAbsent(ivrZone.getIvrZoneSetId(), k -> new LinkedList<>());
            ivrZones.add(ivrZone);
        }
        
    }
    
    /**
     * Builds the host, VM, virtual disk, LUN and path indexes, and then the LUNs each VM uses. The
     * LUN step reads vmToVirtualDisk and hostIdToHvLunIds, so those are filled first.
     */
    private void buildHostVirtualizationMaps(){
        this.hostToHVServer = new HashMap<>();
        for (HvServer hvServer : this.idToHvServer.values()) {
            // One HvServer per host id; another server with the same host id replaces the earlier
            // one.
            this.hostToHVServer.put(hvServer.getHostId(), hvServer);
        }
        
        // vms 
        this.hostToVirtualMachineId = new MapOfSets<Long, Long>();
        for (HvVirtualMachine vm : this.idToHvVirtualMachine.values()) {
            Long hostId = vm.getHostId();
            // VMs without a host are skipped here and again in the LUN pass below.
            if (CommonConstant.notNullId(hostId)){
                this.hostToVirtualMachineId.add(hostId, vm.getId());
            }
        }
        
        // virtual disks
        this.vmToVirtualDisk = new MapOfSets<>();
        for (HvVirtualMachineToDisk virtualMachineToDisk : this.idToHvVirtualMachineToDisk.values()) {
            Long vmId = virtualMachineToDisk.getVirtualMachineId();
            Long diskID = virtualMachineToDisk.getVirtualDiskId();
            HvVirtualDisk virtualDisk = this.idToHvVirtualDisk.get(diskID);
            // A VM-to-disk link whose disk is absent is logged and skipped, so that VM simply
            // lacks the disk.
            if (virtualDisk == null){
                logger.warn("Missing virtual disk for vm-vmdk map: "+virtualMachineToDisk);
                continue;
            }
            this.vmToVirtualDisk.add(vmId, virtualDisk);
        }

        this.hostIdToHvLunIds = new MapOfSets<>();
        for (HvLun hvLun : this.idToHvLun.values()) {
            this.hostIdToHvLunIds.add(hvLun.getHostId(), hvLun.getId());
        }
        
        this.lunIdsToHVPath = new MapOfLists<>();
        for (HvPath hvPath : this.idToHvPath.values()) {
            this.lunIdsToHVPath.add(hvPath.getLunId(),hvPath);
        }
        
        // vms to used luns
        assert this.vmToVirtualDisk != null : "calculation must be after the vmToVirtualDisk is populated";
        this.vmIdsToLuns = new MapOfSets<>();
        // luns to virtual disk
        this.rdmLunsToVirtualDisk = new HashMap<Long, HvVirtualDisk>();
        
        // Datastore id to the LUN ids backing it. A LUN with no datastore can only be reached
        // through a raw-mapped disk.
        MapOfSets<Long,Long> dataStoreLuns = new MapOfSets<>();
        for (HvLun lun : this.idToHvLun.values()) {
            Long dataStoreId = lun.getDataStoreId();
            if (CommonConstant.notNullId(dataStoreId)){ // we have datastore lun
                dataStoreLuns.add(dataStoreId, lun.getId());
            }
        }
        // For each VM that has a host, collects the LUNs of the VM's own datastore, the LUNs of
        // each virtual disk's datastore and each disk's raw-mapped LUN, all filtered by the LUNs
        // the host sees. Example: VM 5 on host 1 uses datastore 9, which is backed by LUNs 30 and
        // 31. Host 1 sees LUNs 30 and 40, and one of the VM's disks maps LUN 40. The result is
        // vmIdsToLuns 5 -> {30, 40} and rdmLunsToVirtualDisk 40 -> that disk.
        for (HvVirtualMachine vm : this.idToHvVirtualMachine.values()) {
            Long hostId = vm.getHostId();
            if (CommonConstant.notNullId(hostId)){
                Set<Long> hostLunIds = (Set<Long>) this.hostIdToHvLunIds.get(hostId);
                // vm on datastore
                addLuns(dataStoreLuns, vm.getDataStoreId(), vm, hostLunIds);
                // vm disks
                Set<HvVirtualDisk> virtualDisks = (Set<HvVirtualDisk>) this.vmToVirtualDisk.get(vm.getId());
                if (virtualDisks != null){
                    for (HvVirtualDisk virtualDisk : virtualDisks) {
                        // RDM
                        Long lunId = virtualDisk.getLunId();
                        // A raw-mapped LUN counts only when the host also sees it.
                        if (CommonConstant.notNullId(lunId) && hostLunIds.contains(lunId)){
                            this.vmIdsToLuns.add(vm.getId(), lunId);
                            this.rdmLunsToVirtualDisk.put(lunId, virtualDisk);
                        }
                        // via data store
                        addLuns(dataStoreLuns, virtualDisk.getDataStoreId(), vm, hostLunIds);
                    }
                }
            }
        }
    }

    /**
     * compute map of virtual machine ids for each host
     * @param hostIds the list of hostIds
     * @return map of host id -> set of VMs
     */
    public Map<Long, Set<HvVirtualMachine>> getVirtualMachinesByHostIds(Collection<Long> hostIds) {
        // Builds a new map. Each non-null host id gets an entry, which is empty when none of its
        // VM ids resolve, and VM ids missing from idToHvVirtualMachine are skipped.
        Map<Long, Set<HvVirtualMachine>> hostIdToVirtualMachinesMap = new HashMap<>();

        for (Long hostId : hostIds)  {
            if (hostId == null) {
                continue;
            }
            Collection<Long> virtualMachineIds = hostToVirtualMachineId.get(hostId);
            Set<HvVirtualMachine> virtualMachines = new HashSet<>();
            hostIdToVirtualMachinesMap.put(hostId, virtualMachines);

            for (Long vmId : virtualMachineIds) {
                HvVirtualMachine virtualMachine = idToHvVirtualMachine.get(vmId);
                if (virtualMachine != null) {
                    virtualMachines.add(virtualMachine);
                }
            }
        }
        return hostIdToVirtualMachinesMap;
    }

    /**
     * Adds to vmIdsToLuns each LUN of the datastore that the host also sees. A datastore id with
     * no LUN entry adds nothing.
     */
    private void addLuns(MapOfSets<Long,Long> dataStoreLuns, Long dataStoreId, HvVirtualMachine vm, Set<Long> hostLunIds) {
        Set<Long> luns = (Set<Long>) dataStoreLuns.get(dataStoreId);
        if (luns != null) {
            for (Long lun : luns) {
                if (hostLunIds.contains(lun)) {
                    this.vmIdsToLuns.add(vm.getId(), lun);
                }
            }
        }
    }
    
    /**
     * Set semantics keep a single entry when several members of the same IVR zone resolve to the
     * same port.
     */
    private void setPortIdToIvrZoneIds(Port port, Long ivrZoneId) {
        Set<Long> ivrZoneIds = portIdToIVRZoneIds.computeIfAbsent(port.getId(), k -> new HashSet<>());
        ivrZoneIds.add(ivrZoneId);
    }
    
    /**
     * Groups volumes by storage, volume maps and masks by volume, and pool ids by volume. It does
     * not touch the lazily built name index used by findVolume(Long, String).
     */
    private void buildVolume() throws InventoryException{
        // volumes
        this.storageIdToVolumeList = new HashMap<Long, List<Volume>>();
        this.volumeIdToVolumeMapList = new HashMap<Long, List<VolumeMap>>(this.idToVolume.size());
        this.volumeIdToVolumeMaskList = new HashMap<Long, List<VolumeMask>>(this.idToVolume.size());
        // Sized with the volume count as the expected number of keys and one pool per volume as
        // the hint.
        this.volumeIdToStoragePoolIdSet = HashMultimap.create(this.idToVolume.size(),1);

        for (Volume volume : this.idToVolume.values()){
            List<Volume> volumes = this.storageIdToVolumeList.computeIfAbsent(volume.getStorageId(), k -> new LinkedList<>());
            volumes.add(volume);
        }
        for (VolumeMap volumeMap : this.idToVolumeMap.values()){
            List<VolumeMap> volumeMaps = this.volumeIdToVolumeMapList.computeIfAbsent(volumeMap.getVolumeId(), k -> new LinkedList<>());
            volumeMaps.add(volumeMap);
        }
        for (VolumeMask volumeMask : this.idToVolumeMask.values()){
            List<VolumeMask> volumeMasks = this.volumeIdToVolumeMaskList.computeIfAbsent(volumeMask.getVolumeId(), k -> new LinkedList<>());
            volumeMasks.add(volumeMask);
        }
        for (VolumeMember volumeMember : this.idToVolumeMember.values()){
            volumeIdToStoragePoolIdSet.put(volumeMember.getVolumeId(), volumeMember.getStoragePoolId());
        }
    }

    /**
     * Fills every per-device index except the chassis index. That one needs all switches indexed
     * first, so buildNetwork fills it in a later pass.
     */
    protected void addDevice(Device device) throws InventoryException{
        this.setObjectTypeToDevice(device);
        this.setWwnToDevice(device);
        this.setIpToDevice(device);
        setRootIdToDevice(device);
    }
    

    /**
     * Each device is appended to the list for its type, so getDeviceByType and getStorages return
     * devices in idToDevice iteration order.
     */
    private void setObjectTypeToDevice(Device device) {
        ObjectType objectType = device.getObjectType();
        List<Device> devices = this.objectTypeToDevice.computeIfAbsent(objectType, k -> new LinkedList<>());
        devices.add(device);
    }
    
    /**
     * Fabrics and logical switches are skipped, so an IP lookup lands on another device type. Keys
     * are upper-cased, and findDeviceByIp and getDeviceByIp upper-case the query the same way, so
     * 'fe80::1a' and 'FE80::1A' find the same device. When two devices share an IP, the later one
     * is kept.
     */
    private void setIpToDevice(Device device) {
        if (!ObjectType.FABRIC.equals(device.getObjectType())&& 
                !ObjectType.LOGICAL_SWITCH.equals(device.getObjectType())){
            for (String ip : device.getIps()) {
                this.ipToDevice.put(ip.toUpperCase(), device);
            }
        }
    }
    
    /**
     * Null or empty WWNs are not indexed. Fabrics, switches and logical switches each get their
     * own map, and every other type shares wwnToDevice.
     */
    private void setWwnToDevice(Device device) {
        if (device.getWwn() != null && device.getWwn().length() > 0) {
            if (ObjectType.FABRIC.equals(device.getObjectType())){
                this.wwnToFabric.put(device.getWwn(), device);
            }else if (ObjectType.SWITCH.equals(device.getObjectType())){
                this.wwnToSwitch.put(device.getWwn(), device);
            } else if (ObjectType.LOGICAL_SWITCH.equals(device.getObjectType())) {
                this.wwnToLogicalSwitch.put(device.getWwn(), device);
            } else {
                this.wwnToDevice.put(device.getWwn(), device);
            }
        }
    }
    
    /**
     * A logical switch must carry a chassis WWN that matches a switch. Otherwise Assert.isNotNull
     * fails and build() stops.
     */
    protected void setChassisIdToLogicalSwitches(Device device) throws InventoryException {
        if (ObjectType.LOGICAL_SWITCH.equals(device.getObjectType())) {
            Device chassis = this.findSwitchByWwn(device.getChassisWwn());
            Assert.isNotNull(chassis, "Can't find chassis for wwn: " + device.getChassisWwn());
            List<Device> logicalSwitches = this.chassisIdToLogicalSwitches.computeIfAbsent(chassis.getId(), k -> new LinkedList<>());
            logicalSwitches.add(device);
        }
    }
    
    /**
     * Devices whose root id is the null id are not listed under any parent.
     */
    protected void setRootIdToDevice(Device device) {
        if (!device.getRootId().equals(CommonConstant.LONG_NULL_ID)){
            Set<Device> devices = this.rootIdToDevices.computeIfAbsent(device.getRootId(), k -> new HashSet<>());
            devices.add(device);
        }
    }

    /**
     * Ports whose device does not exist are left out of every port index. A port whose logical
     * device differs from its device is listed under both, so getPorts on either device returns
     * it. When a WWN repeats, the later port is kept in wwnToPort.
     */
    protected void addPort(Port port) throws InventoryException {
        if (port.deviceExist()) {
            List<Port> ports = this.deviceIdToPorts.computeIfAbsent(port.getDeviceId(), k -> new LinkedList<>());
            ports.add(port);
            this.wwnToPort.put(port.getWwn(), port);
            // add virtual to physical map
            if (!port.getDeviceId().equals(port.getLogicalDeviceId())){
                ports = this.deviceIdToPorts.computeIfAbsent(port.getLogicalDeviceId(), k -> new LinkedList<>());
                ports.add(port);
            }
        }
    }
    
    /**
     * Goes one level up only: for a non-root device it returns the device named by its root id. It
     * throws if the port, its device or the root is missing.
     */
    public Device getPortRootDevice(Long portId) throws InventoryException {
        Port port = this.getPort(portId);
        Device inventoryDevice = this.getDevice(port.getDeviceId());
        if (ObjectType.isRootType(inventoryDevice.getObjectType())) {
            return inventoryDevice;
        } else {
            return this.getDevice(inventoryDevice.getRootId());
        }
    }

    public Device getRootDevice(Long deviceId) throws InventoryException {
        Device inventoryDevice = this.getDevice(deviceId);
        if (ObjectType.isRootType(inventoryDevice.getObjectType())) {
            return inventoryDevice;
        } else {
            return this.getDevice(inventoryDevice.getRootId());
        }
    }
    
    /**
     * Returns null instead of throwing when the device or its root is absent.
     */
    public Device findRootDevice(Long deviceId) {
        Device device = this.findDevice(deviceId);
        if (device == null){
            return null;
        } else if (ObjectType.isRootType(device.getObjectType())) {
            return device;
        } else {
            return this.findDevice(device.getRootId());
        }
    }    
    
    public Device findFabricByWwn(String wwn) {
        if (wwn == null){
            return null;
        }
        return this.wwnToFabric.get(wwn);
    }
    
    /**
     * Scans the devices rooted at the fabric and returns the first one whose role is PRINCIPAL.
     * The set has no order, so with several principal switches any one of them may be returned. It
     * returns null when there is none.
     */
    public Device findPrincipalSwitch(Long fabricId) {
        for (Device swtch : this.getDevices(fabricId)) {
            if (SwitchRoleType.PRINCIPAL.equals(swtch.getSwitchRole())) {
                return swtch;
            }
        }
        return null;
    }
    
    /**
     * Compares the given VSAN id with the VSAN id of each logical switch's root fabric. Logical
     * switches whose root fabric is absent are skipped.
     */
    public Device findLogicalSwitch(Long chassisId, int vsanId) {
        List<Device> logicalSwitchs = this.chassisIdToLogicalSwitches.get(chassisId);
        if (logicalSwitchs == null) {
            return null;
        }
        for (Device logicalSwtich : logicalSwitchs) {
            Device fabric = this.findDevice(logicalSwtich.getRootId());
            if (fabric != null && fabric.getVsanId() == vsanId) {
                return logicalSwtich;
            }
        }
        return null;
    }

    /**
     * Returns one VSAN id per logical switch, in list order. It throws if a logical switch's root
     * fabric is missing; an unknown chassis gives an empty list.
     */
    public List<Integer> getVsanIds(Long chassisId) throws InventoryException {
        List<Integer> res = new LinkedList<Integer>();
        List<Device> logicalSwitchs = this.chassisIdToLogicalSwitches.get(chassisId);
        if (logicalSwitchs == null) {
            return res;
        }
        for (Device logicalSwitch : logicalSwitchs) {
            Device fabric = this.getDevice(logicalSwitch.getRootId());
            res.add(fabric.getVsanId());
        }
        return res;
    }
    
    /**
     * For a known chassis this returns the internal list itself, so changes made by the caller
     * alter the index. An unknown chassis gets a new empty list.
     */
    public List<Device> getLogicalSwitchs(Long chassisId) {
        List<Device> logicalSwitchs = this.chassisIdToLogicalSwitches.get(chassisId);
        if (logicalSwitchs == null) {
            return new LinkedList<Device>();
        }
        return logicalSwitchs;
    }
    
    
    public Device getFabricByWwn(String wwn) throws InventoryException {
        if (wwn == null){
            throw new InventoryException("Failed to get fabric by null wwn");
        }
        Device fabric = this.wwnToFabric.get(wwn);
        if (fabric == null){
            throw new InventoryException("Failed to get fabric by wwn " +wwn);
        }
        return fabric;
    }
    
    /**
     * True only when the storage has at least one indexed volume.
     */
    public boolean hasVolumes(Long storageId) {
        List<Volume> volumes = this.storageIdToVolumeList.get(storageId);
        return volumes != null && volumes.size() != 0;
    }
    
    public List<Volume> findVolumes(Long storageId) {
        List<Volume> volumes = this.storageIdToVolumeList.get(storageId);
        if (volumes == null){
            volumes = new LinkedList<Volume>();
        }
        return volumes;
    }

    public Volume getVolume(Long storageId, String volumeName) throws InventoryException{
        Volume volume = this.findVolume(storageId, volumeName);
        if (volume == null){
            throw new InventoryException("Failed to get volume but storageId:"+storageId+" and volume name:"+volumeName);
        }
        return volume;
    }

    /**
     * Builds a name-to-volume map for a storage on the first request and reuses it on later calls.
     * A storage with no volumes caches an empty map, and when two volumes share a name the later
     * one is kept.
     */
    public Volume findVolume(Long storageId, String volumeName){
        if (this.storageIdVolumeNameToVolume == null){
            this.storageIdVolumeNameToVolume = new HashMap<Long, Map<String,Volume>>();
        }
        Map<String,Volume> volumeNameToVolume = this.storageIdVolumeNameToVolume.get(storageId);
        if (volumeNameToVolume == null){
            volumeNameToVolume = new HashMap<String, Volume>();
            this.storageIdVolumeNameToVolume.put(storageId, volumeNameToVolume);
            for (Volume volume : this.findVolumes(storageId)){
                volumeNameToVolume.put(volume.getName(), volume);
            }
        }
        return volumeNameToVolume.get(volumeName);
    }
    
    /**
     * For an unknown volume this returns an immutable empty list, whereas findVolumeMasks returns
     * a new mutable one.
     */
    public List<VolumeMap> findVolumeMaps(Long volumeId) {
        List<VolumeMap> volumeMapList = this.volumeIdToVolumeMapList.get(volumeId);
        if(null == volumeMapList){
            return Collections.emptyList();
        }
        return volumeMapList;
    }
    
    public List<VolumeMask> findVolumeMasks(Long volumeId) {
        List<VolumeMask> volumeMasks = this.volumeIdToVolumeMaskList.get(volumeId);
        if (volumeMasks == null){
            volumeMasks = new LinkedList<VolumeMask>();
        }
        return volumeMasks;
    }

    public Port getPortByWwn(String wwn) throws InventoryException {
        Port port = this.wwnToPort.get(wwn);
        if (port == null) {
            throw new InventoryException("Failed to get port by wwn " + wwn);
        }
        return port;
    }
    
    public Port findPortByWwn(String wwn){
        if (wwn == null){
            return null;
        }
        return this.wwnToPort.get(wwn);
    }
    
    /**
     * The WWN is tried as a port WWN first and then as a device WWN. Either way the result is the
     * root device, or the device itself when it is a root type.
     */
    public Device findRootByWwn(String wwn) {
        if (wwn == null || wwn.length() == 0){
            return null;
        }
        Port port = this.findPortByWwn(wwn);
        if (port != null){
            return this.findRootDevice(port.getDeviceId());
        } else {
            Device node = this.findNodeByWwn(wwn);
            if (node != null){
                return this.findRootDevice(node.getId());
            } else {
                return null;
            }
        }
    }
    
    /**
     * Prefers the port's owning device over a device carrying the same WWN. Null or empty input
     * returns null.
     */
    public Device findNodeByWwn(String wwn) {
        if (wwn == null || wwn.length() == 0){
            return null;
        }
        Port port = this.findPortByWwn(wwn);
        if (port != null){
            return this.findDevice(port.getDeviceId());
        } else {
            return this.findDeviceByWwn(wwn);
        }
    }
    
    /**
     * Searches general devices, then logical switches, then switches. Fabric WWNs are not searched
     * here; findFabricByWwn covers them.
     */
    public Device findDeviceByWwn(String wwn) {
        if (wwn == null){
            return null;
        }
        Device device = this.wwnToDevice.get(wwn);
        if (device == null) {
            device = this.findLogicalSwitchByWwn(wwn);
        }
        if (device == null) {
            device = this.findSwitchByWwn(wwn);
        }
        return device;
    }
    
    public Device findSwitchByWwn(String wwn) {
        return this.wwnToSwitch.get(wwn);
    }
    
    public Device findLogicalSwitchByWwn(String wwn) {
        return this.wwnToLogicalSwitch.get(wwn);
    }
    
    public Device getDeviceByWwn(String wwn) throws InventoryException{
        Device device = this.findDeviceByWwn(wwn);
        if (device == null){
            throw new InventoryException("Failed to get device by wwn "+wwn);
        }
        return device;
    }
    
    public Device findDeviceByIp(String ip) {
        if (ip == null){
            return null;
        }
        return this.ipToDevice.get(ip.toUpperCase());
    }
    
    /**
     * finds a device based on a text identifier. currently the identifier is
     * looked up as an IP address only.
     */
    public Device findDeviceByIdentifier(String identifier) {
        return this.findDeviceByIp(identifier);
    }
    
    public Device getDeviceByIp(String ip) throws InventoryException{
        if (ip == null){
            throw new InventoryException("Failed to get device by null ip");
        }
        Device device = this.ipToDevice.get(ip.toUpperCase());
        if (device == null){
            throw new InventoryException("Failed to get device by ip "+ip);
        }
        return device;
    }

    /**
     * Returns the live index, not a copy.
     */
    public Map<String, Device> getIpToDevice() {
        return ipToDevice;
    }
    
    public ZoneCapabilities getActiveZoneCapabilities(Long fabricId) throws InventoryException{
        ZoneCapabilities activeZoneCapabilities = this.findActiveZoneCapabilities(fabricId);
        if (activeZoneCapabilities == null){
            throw new InventoryException("Failed get Active Zone Capabilities for fabricId "+fabricId);
        }
        return activeZoneCapabilities;
    }
    
    /**
     * A linear scan that returns the first active capabilities for the fabric in map iteration
     * order. fabricId must not be null.
     */
    public ZoneCapabilities findActiveZoneCapabilities(Long fabricId){
        for (ZoneCapabilities zoneCapabilities : this.idToZoneCapabilities.values()) {
            if (zoneCapabilities.isActive()  && fabricId.equals(zoneCapabilities.getFabricId())) {
                return zoneCapabilities;
            }
        }
        return null;
    }
    
    /**
     * A null configuration name returns null without scanning.
     */
    public ZoneCapabilities findInactiveZoneCapabilities(Long fabricId, String configName) {
        if (configName != null) {
            for (ZoneCapabilities zoneCapabilities : this.idToZoneCapabilities.values()) {
                if (!zoneCapabilities.isActive() && fabricId.equals(zoneCapabilities.getFabricId()) 
                        && configName.equals(zoneCapabilities.getConfigurationName()) ) {
                    return zoneCapabilities;
                }
            }
        }
        return null;
    }
    
    public List<ZoneCapabilities> getNoneActiveZoneCapabilities(){
        List<ZoneCapabilities> res = new LinkedList<ZoneCapabilities>();
        for (ZoneCapabilities zoneCapabilities : this.idToZoneCapabilities.values()) {
            if (!zoneCapabilities.isActive()) {
                res.add(zoneCapabilities);
            }
        }
        return res;
    }    

    public List<Zone> getZonesByFabric(Long fabricId) {
        List<Zone> zones = this.fabricIdToZones.get(fabricId);
        if (zones == null){
            return new LinkedList<Zone>();
        }
        return zones;
    }

    public Set<String> getPortsWwns(Long deviceId){
        List<Port> ports = this.getPorts(deviceId);
        Set<String> wwns = new HashSet<String>(ports.size());
        for (Port port : ports){
            wwns.add(port.getWwn());
        }
        return wwns;
    }
    
    /**
     * Only live, connected ports of the device and of its direct root children count. For each
     * such port, the root of the connected port's logical device is taken as the fabric. If the
     * connected port or its logical device is missing, getPort or getDevice throws.
     */
    public Set<Device> getConnectedFabrics(Long deviceId) throws InventoryException{
        List<Port> ports = this.getPorts(deviceId);
        Set<Device> fabrics = new HashSet<Device>();
        for (Port port : ports){
            // Don't add the lost connectivities into consideration
            if(!port.isDead() && port.isConnected()){
                Port connectedPort = this.getPort(port.getConnectedPortId());
                Device device = this.getDevice(connectedPort.getLogicalDeviceId());
                Device fabric = this.findDevice(device.getRootId());
                if (fabric != null){
                    fabrics.add(fabric);
                }
            }
        }
        return fabrics;
    }
    
    /**
     * Uses the same filter as getConnectedFabrics and returns the far-end ports. It throws if a
     * connected port id does not resolve.
     */
    public Set<Port> getConnectedPorts(Long deviceId) throws InventoryException{
        List<Port> ports = this.getPorts(deviceId);
        Set<Port> connectedPorts = new HashSet<Port>(ports.size());
        for (Port port : ports){
            // Don't add the lost connectivities into consideration
            if(!port.isDead() && port.isConnected()){
                Port connectedPort = this.getPort(port.getConnectedPortId());
                connectedPorts.add(connectedPort);
            }
        }
        return connectedPorts;
    }
    
    
    /**
     * Returns a new list of the device's own ports plus the ports of devices whose root is this
     * device, one level deep. Example: for a fabric F with switches S1 and S2, the list holds F's
     * ports and those of S1 and S2. A port listed under both its device and its logical device
     * appears twice when both sit under the same root.
     */
    public List<Port> getPorts(Long deviceId){
        List<Port> res = new LinkedList<Port>();
        List<Port> ports = this.deviceIdToPorts.get(deviceId);
        if (ports != null){
            res.addAll(ports);
        }
        
        Set<Device> devices = this.rootIdToDevices.get(deviceId);
        if (devices != null) {
            for (Device device : devices) {
                ports = this.deviceIdToPorts.get(device.getId());
                if (ports != null){
                    res.addAll(ports);
                }
            }
        }
        return res;
    }    
    
    /**
     * Dead ports count here too, unlike in getConnectedPorts.
     */
    public boolean isConnected(Long deviceId){
        for (Port port : this.getPorts(deviceId)){
            if (port.isConnected()){
                return true;
            }
        }
        return false;
    }
    
    /**
     * When rootDeviceFilter is given, it acts as a visited set shared across calls: the device's
     * root is added to it, and a root already present makes the call return an empty set. Far-end
     * ports that are missing or dead are skipped, as are connected roots already in the set and
     * roots of a different objectType. Only this device's root is added to the set; the returned
     * roots are not.
     */
    public Set<Device> getConnected(Long deviceId, Set<Device> rootDeviceFilter, ObjectType objectType) throws InventoryException{
        Set<Device> res = new HashSet<Device>();
        
        if (rootDeviceFilter != null){
            Device root = this.getRootDevice(deviceId);
            if (rootDeviceFilter.contains(root)){
                return res;
            }
            rootDeviceFilter.add(root);
        }
                        
        for (Port port : this.getPorts(deviceId)){
            Port connectedPort = this.findPort(port.getConnectedPortId());
            if (connectedPort != null && !connectedPort.isDead()){
                Device connectedRoot = this.getRootDevice(connectedPort.getDeviceId());
                if ((rootDeviceFilter != null  && rootDeviceFilter.contains(connectedRoot)) ||
                    (objectType != null && !objectType.equals(connectedRoot.getObjectType()))){
                    continue;
                }
                res.add(connectedRoot);
            }
        }
        return res;
    }
    
    /**
     * An unknown id gets an immutable empty set, and a known id returns the live internal set.
     */
    public Set<Device> getDevices(Long rootId){
        Set<Device> res = this.rootIdToDevices.get(rootId);
        if (res == null){
            return Collections.emptySet();
        }
        return res;
    }
    
    /**
     * Unions active zone ids over all ports from getPorts, so ports of child devices count too.
     */
    public Set<Long> getZoneIdsByDevice(Long deviceId){
        Set<Long> res = new HashSet<Long>();
        for (Port port : this.getPorts(deviceId)){
            res.addAll(this.getZoneIdsByPort(port.getId()));
        }
        return res;
    }

    /**
     * An unknown port gets a new empty set, and a known port returns the live set.
     */
    public Set<Long> getZoneMemberIdsByPort(Long portId){
        Set<Long> zoneMemberIds = this.nodePortIdToActiveZoneMemberIds.get(portId);
        if (zoneMemberIds == null){
            return new HashSet<Long>();
        }
        return zoneMemberIds;
        
    }
    
    public Set<Long> getZoneIdsByPort(Long portId){
        Set<Long> zoneIds = this.nodePortIdToActiveZoneIds.get(portId);
        if (zoneIds == null){
            return new HashSet<Long>();
        }
        return zoneIds;
    }
    
    /**
     * Scans the fabric's zones for the first one that has active capabilities and exactly the
     * given name.
     */
    public Zone findActiveZone(Long fabrciId, String zoneName) {
        for(Zone zone : this.getZonesByFabric(fabrciId)){
            ZoneCapabilities zoneCapabilities = this.findZoneCapabilities(zone.getZoneCapabilitiesId());
            if(zoneCapabilities !=null && zoneCapabilities.isActive() && zone.getName().equals(zoneName)){
                return zone;
            }
        }
        return null;
    }
    
    /**
     * getZoneIdsByPort returns an empty set, never null, so a port in no active zone gives false.
     */
    public boolean isShareZoneExist(Long portId1, Long portId2){
        Set<Long> port1ZoneIds = this.getZoneIdsByPort(portId1);
        Set<Long> port2ZoneIds = this.getZoneIdsByPort(portId2);
        if(port1ZoneIds!= null && port2ZoneIds!=null){
            for(Long zoneId : port2ZoneIds){
                if(port1ZoneIds.contains(zoneId)){
                    return true;
                }
            }
        }else{
            return false;
        }
        return false;
    }
    
    /**
     * Works like the two-argument form, but a shared zone counts only if it is an active zone and
     * belongs to the fabric's active capabilities. Example: two ports that share zone 3, whose
     * capabilities id is 12, return true only if findActiveZoneCapabilities(fabricId) has id 12.
     */
    public boolean isShareZoneExist(Long portId1, Long portId2, Long fabricId){
        Set<Long> port1ZoneIds = this.getZoneIdsByPort(portId1);
        Set<Long> port2ZoneIds = this.getZoneIdsByPort(portId2);
        if(port1ZoneIds!= null && port2ZoneIds!=null){
            ZoneCapabilities activeZoneCap = this.findActiveZoneCapabilities(fabricId);
            for(Long zoneId : port2ZoneIds){
                if(port1ZoneIds.contains(zoneId)){
                    Zone zone = findActiveZone(zoneId);
                    if(zone!=null){
                        Long zoneCapId = zone.getZoneCapabilitiesId();
                        if(zoneCapId!= null && activeZoneCap!=null && zoneCapId.equals(activeZoneCap.getId()))
                            return true;
                    }
                }
            }
        }else{
            return false;
        }
        return false;
    }
    
    /**
     * Returns the intersection of the two ports' active zone ids in a new set.
     */
    public final Set<Long> getShareZoneIds(Long portId1, Long portId2) {
        Set<Long> shared = new HashSet<Long>();
        Set<Long> port1ZoneIds = this.getZoneIdsByPort(portId1);
        Set<Long> port2ZoneIds = this.getZoneIdsByPort(portId2);
        if (port1ZoneIds != null && port2ZoneIds != null) {
            for (Long zoneId : port2ZoneIds) {
                if (port1ZoneIds.contains(zoneId)) {
                    shared.add(zoneId);
                }
            }
        }else{
            return shared;
        }
        return shared;
    }
    
    /**
     * Registers an active member by id and under its zone, and then links node ports to the zone.
     * For a port-type member the WWN is a switch port, and the node ports logged in through it on
     * the zone's fabric get the zone. For a WWN-type member the WWN is read first as a device,
     * which gives all its ports, and otherwise as a single port.
     */
    protected void addActiveZoneMember(ZoneMember zoneMember) throws InventoryException {
        this.idToActiveZoneMember.put(zoneMember.getId(), zoneMember);
        Long zoneId = zoneMember.getZoneId();
        List<ZoneMember> zoneMembers = this.zoneIdToActiveZoneMember.computeIfAbsent(zoneId, k -> new LinkedList<>());
        zoneMembers.add(zoneMember);

        if (!zoneMember.isWwnType()) { // wwn type - place of port
            Port switchPort = this.findPortByWwn(zoneMember.getWwn());
            if (switchPort != null){
                // fabricId
                Long zoneCapabilitiesId = this.getZone(zoneId).getZoneCapabilitiesId();
                // getZone and getZoneCapabilities throw if the zone or its capabilities are
                // missing.
                Long fabricId = this.getZoneCapabilities(zoneCapabilitiesId).getFabricId();
                // The fabric is taken from the zone's capabilities so that logins on other fabrics
                // through the same switch port are ignored.
                setActiveZoneForPortLogin(zoneMember, switchPort, fabricId);
            } 
        } else { // wwn type - node port wwn
            String wwn = zoneMember.getWwn();
            // A device match wins over a port match for the same WWN.
            Device device = this.findDeviceByWwn(wwn);
            if (device != null){
                List<Port> ports = this.getPorts(device.getId());
                for (Port port : ports){
                    setNodePortIdToActiveZoneIds(port.getId(), zoneMember.getZoneId());
                    setNodePortIdToActiveZoneMemberIds(port.getId(), zoneMember.getId());
                }
            } else {
                Port port = this.findPortByWwn(wwn);
                if (port != null){
                    setNodePortIdToActiveZoneIds(port.getId(), zoneMember.getZoneId());
                    setNodePortIdToActiveZoneMemberIds(port.getId(), zoneMember.getId());
                }
            }
        }
        
    }
    
    /**
     * Example: switch port 7 carries logins from node port 101 on fabric A and node port 102 on
     * fabric B. A zone on fabric A links only node port 101.
     */
    protected void setActiveZoneForPortLogin(ZoneMember zoneMember, Port switchPort, Long fabricId){
        Set<FcNameServerEntry> entries = (Set<FcNameServerEntry>) this.switchPortIdToFcNameServerEntries.get(switchPort.getId());
        for (FcNameServerEntry fcNameServerEntry : entries){
            if (fcNameServerEntry.getFabricId().equals(fabricId)){
                Long nodePortId = fcNameServerEntry.getNodePortId();
                setNodePortIdToActiveZoneIds(nodePortId, zoneMember.getZoneId()); 
                setNodePortIdToActiveZoneMemberIds(nodePortId, zoneMember.getId());
            }
        }
    }

    /**
     * Adds the given id to the node port's set; callers pass zone member ids here.
     */
    protected void setNodePortIdToActiveZoneMemberIds(Long nodePortId, Long zoneId) {
        Set<Long> zoneIds = this.nodePortIdToActiveZoneMemberIds.computeIfAbsent(nodePortId, k -> new HashSet<>());
        zoneIds.add(zoneId);
    }

    /**
     * Adds the given id to the node port's set; callers pass zone ids here.
     */
    protected void setNodePortIdToActiveZoneIds(Long nodePortId, Long zoneMemberId) {
        Set<Long> zoneMemberIds = this.nodePortIdToActiveZoneIds.computeIfAbsent(nodePortId, k -> new HashSet<>());
        zoneMemberIds.add(zoneMemberId);
    }
    
    public List<ZoneMember> getZoneMembersByZoneId(Long zoneId){
        List<ZoneMember> res = this.zoneIdToActiveZoneMember.get(zoneId);
        if (res == null){
            return new LinkedList<ZoneMember>();
        }
        return res;
    }    
    
    /**
     * A member is returned only when both its kind (WWN type or not) and its WWN match.
     */
    public ZoneMember findActiveZoneMember(Long zoneId, String wwn, boolean wwnType) {
        List<ZoneMember> zoneMembers = this.zoneIdToActiveZoneMember.get(zoneId);
        if (zoneMembers != null){
            for (ZoneMember zoneMember : zoneMembers){
                if (zoneMember.isWwnType() == wwnType &&
                    zoneMember.getWwn().equals(wwn)){
                    return zoneMember;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns a new list with tapes first and then storages.
     */
    public List<Device> getStorages() {
        List<Device> res = new LinkedList<Device>();
        List<Device> tapes = this.objectTypeToDevice.get(ObjectType.TAPE);
        List<Device> storages = this.objectTypeToDevice.get(ObjectType.STORAGE);
        if (tapes != null){
            res.addAll(tapes);
        }
        if (storages != null){
            res.addAll(storages);
        }
        return res;
    }
    
    public List<Device> getDeviceByType(ObjectType objectType){
        List<Device> res = new LinkedList<Device>();
        List<Device> devices = this.objectTypeToDevice.get(objectType);
        if (devices != null){
            res.addAll(devices);
        }
        return res;
    }
    
    public Device findDevice(Long objId) {
        return this.idToDevice.get(objId);
    }
    
    /**
     * The get methods wrap the find methods and turn a missing object into an InventoryException.
     */
    public Device getDevice(Long objId) throws InventoryException {
        Device device = this.findDevice(objId);
        if (device == null) {
            throw new InventoryException("Failed to find device using objId: " + objId);
        }
        return device;
    }

    public Port getPort(Long objId) throws InventoryException {
        Port port = this.findPort(objId);
        if (port == null) {
            throw new InventoryException("Fail find port for objId:" + objId);
        }
        return port;
    }
    
    public Port findPort(Long objId) {
        return this.idToPort.get(objId);
    }
    
    /**
     * A linear scan over all links that collects the source object ids of the links whose
     * application id matches.
     */
    private <T extends ApplicationToObject> Set<Long> getObjectsByApplication(Long applicationId, Map<Long, T> idToApplicationToObject) {
        Set<Long> objectIds = new HashSet<Long>();
        for (ApplicationToObject applicationToObject : idToApplicationToObject .values()) {
            if (applicationId.equals(applicationToObject.getApplicationId())) {
                objectIds.add(applicationToObject.getSourceObjectId());
            }
        }
        return objectIds;
    }

    public Set<Long> getHostIdsByApplication(Long applicationId) {
        return getObjectsByApplication(applicationId, idToApplicationToHost);
    }
    
    public Set<Long> getVmIdsByApplication(Long applicationId) {
        return getObjectsByApplication(applicationId, idToApplicationToVm);
    }
    
    public Set<Long> getVolumeIdsByApplication(Long applicationId) {
        return getObjectsByApplication(applicationId, idToApplicationToVolume);
    }
    
    public Set<Long> getInternalVolumeIdsByApplication(Long applicationId) {
        return getObjectsByApplication(applicationId, idToApplicationToInternalVolume);
    }

    public Set<Long> getQtreeIdsByApplication(Long applicationId) {
        return getObjectsByApplication(applicationId, idToApplicationToQtree);
    }

    public Set<Long> getShareIdsByApplication(Long applicationId) {
        return getObjectsByApplication(applicationId, idToApplicationToShare);
    }

    public Set<Long> getStorageIdsByApplication(Long applicationId) {
        return getObjectsByApplication(applicationId, idToApplicationToStorage);
    }
    
    public Set<Long> getSwitchIdsByApplication(Long applicationId){
        return getObjectsByApplication(applicationId, idToApplicationToSwitch);
    }
    
    public Set<Long> getPortIdsByApplication(Long applicationId){
        return getObjectsByApplication(applicationId, idToApplicationToPort);
    }
    
    public Application findApplication(Long applicationId) {
        return this.idToApplication.get(applicationId);
    }
    
    public Application getApplication(Long applicationId) throws InventoryException {
        Application application = this.findApplication(applicationId);
        if (application == null) {
            throw new InventoryException("Failed to find application by applicationId " + applicationId);
        }
        return application;
    }

    /**
     * Unknown ids are skipped, and a null argument gives an empty set.
     */
    public Set<Application> getApplications(Set<Long> applicationIds) throws InventoryException {
        Set <Application> applications = new HashSet<Application>();
        if (applicationIds == null) {
            return applications;
        }
        for (Long applicationId : applicationIds) {
            if (this.idToApplication.containsKey(applicationId))
                applications.add(this.idToApplication.get(applicationId));
        }
        return applications;
    }

    /**
     * Matches names case-insensitively and returns the first hit in map iteration order.
     */
    public Application findApplication(String applicationName) {
        for (Application application : this.idToApplication.values()) {
            if (application.getName().equalsIgnoreCase(applicationName)) {
                return application;
            }
        }
        return null;
    }

    public Application getApplication(String applicationName) throws InventoryException {
        Application application = this.findApplication(applicationName);
        if (application == null) {
            throw new InventoryException("Failed to find application by application name " + applicationName);
        }
        return application;
    }

    /**
     * Inverts the link map into object id to application ids; objects with no link are absent.
     */
    public <T extends ApplicationToObject> Map<Long, Set<Long>> getObjectIdToApplicationIds(Map<Long, T> idToObjectToApplication) {
        Map<Long, Set<Long>> objectIdToApplicationIds = new HashMap<Long, Set<Long>>();
        for (ApplicationToObject applicationToObject : idToObjectToApplication.values()) {
            Long objectId = applicationToObject.getSourceObjectId();
            Set <Long> applicationIds = objectIdToApplicationIds.computeIfAbsent(objectId, k -> new HashSet<>());
            applicationIds.add(applicationToObject.getApplicationId());
        }
        return objectIdToApplicationIds;
    }
    
    public Map<Long, Set<Long>> getHostIdToApplicationIds() {
        return getObjectIdToApplicationIds(idToApplicationToHost);
    }
    
    public Map<Long, Set<Long>> getVmIdToApplicationIds() {
        return getObjectIdToApplicationIds(idToApplicationToVm);
    }
    
    public Map<Long, Set<Long>> getVolumeIdToApplicationIds() {
        return getObjectIdToApplicationIds(idToApplicationToVolume);
    }
    
    public Map<Long, Set<Long>> getInternalVolumeIdToApplicationIds() {
        return getObjectIdToApplicationIds(idToApplicationToInternalVolume);
    }

    public Map<Long, Set<Long>> getQtreeIdToApplicationIds() {
        return getObjectIdToApplicationIds(idToApplicationToQtree);
    }

    public Map<Long, Set<Long>> getShareIdToApplicationIds() {
        return getObjectIdToApplicationIds(idToApplicationToShare);
    }

    public Map<Long, Set<Long>> getStorageIdToApplicationIds() {
        return getObjectIdToApplicationIds(idToApplicationToStorage);
    }
    
    public Map<Long, Set<Long>> getSwitchIdToApplicationIds(){
        return getObjectIdToApplicationIds(idToApplicationToSwitch);
    }
    
    public Map<Long, Set<Long>> getPortIdToApplicationIds(){
        return getObjectIdToApplicationIds(idToApplicationToPort);
    }

    /**
     * Builds application id to object ids; applications with no links are absent.
     */
    private <T extends ApplicationToObject> Map<Long, Set<Long>> getApplicationToObjectIds(Map<Long, T> idToObjectToApplication) throws InventoryException {
        Map<Long, Set<Long>> res = new HashMap<Long, Set<Long>>();
        for (ApplicationToObject applicationToObject : idToObjectToApplication.values()) {
            Set<Long> objectIds = res.computeIfAbsent(applicationToObject.getApplicationId(), k -> new HashSet<>());
            objectIds.add(applicationToObject.getSourceObjectId());
        }
        return res;
    }

    public Map<Long, Set<Long>> getApplicationIdToHostIds() throws InventoryException {
        return getApplicationToObjectIds(idToApplicationToHost);
    }
    
    public Map<Long, Set<Long>> getApplicationIdToVmIds() throws InventoryException {
        return getApplicationToObjectIds(idToApplicationToVm);
    }
    
    public Map<Long, Set<Long>> getApplicationIdToVolumeIds() throws InventoryException {
        return getApplicationToObjectIds(idToApplicationToVolume);
    }
    
    public Map<Long, Set<Long>> getApplicationIdToInternalVolumeIds() throws InventoryException {
        return getApplicationToObjectIds(idToApplicationToInternalVolume);
    }
    
    public Map<Long, Set<Long>> getApplicationIdToQtreeIds() throws InventoryException {
        return getApplicationToObjectIds(idToApplicationToQtree);
    }
    
    public Map<Long, Set<Long>> getApplicationIdToShareIds() throws InventoryException {
        return getApplicationToObjectIds(idToApplicationToShare);
    }
    
    public Map<Long, Set<Long>> getApplicationIdToStorageIds() throws InventoryException {
        return getApplicationToObjectIds(idToApplicationToStorage);
    }
    
    public Map<Long, Set<Long>> getApplicationIdToSwitchIds() throws InventoryException {
        return getApplicationToObjectIds(idToApplicationToSwitch);
    }
    
    public Map<Long, Set<Long>> getApplicationIdToPortIds() throws InventoryException {
        return getApplicationToObjectIds(idToApplicationToPort);
    }
    
    /**
     * Throws if a link names an application missing from idToApplication.
     */
    private <T extends ApplicationToObject> Set<Application> getApplicationsByObject(Long objId, Map<Long, T> idToObjectToApplication) throws InventoryException {
        Set<Application> applications = new HashSet<>();
        for (ApplicationToObject applicationToObject : idToObjectToApplication.values()) {
            if (applicationToObject.getSourceObjectId().equals(objId)) {
                applications.add(this.getApplication(applicationToObject.getApplicationId()));
            }
        }
        return applications;
    }
    
    /**
     * When several applications are linked, any one of them from the set is returned; when none
     * are, null.
     */
    private <T extends ApplicationToObject> Application getApplicationByObject(Long objId, Map<Long, T> idToObjectToApplication) throws InventoryException {
        Set<Application> applications = getApplicationsByObject(objId, idToObjectToApplication);
        if (applications.size()==0) {
            return null;
        } else {
            return applications.iterator().next();
        }
    }

    public Set<Application> getApplicationsByHost(Long hostId) throws InventoryException {
        return getApplicationsByObject(hostId, this.idToApplicationToHost);
    }
    
    public Set<Application> getApplicationsByVolume(Long volumeId) throws InventoryException {
        return getApplicationsByObject(volumeId, this.idToApplicationToVolume);
    }
    
    public Application getApplicationByShare(Long shareId) throws InventoryException {
        return getApplicationByObject(shareId, this.idToApplicationToShare);
    }
    
    /**
     * For each application: stamps the start time with the inventory time, stores it, marks it
     * CREATED and persists it. A persist failure stops the loop with an InventoryException, and
     * the applications already handled, including the failing one, remain in idToApplication.
     */
    public void addApplications(HistoryRepositoryInterface historyRepositoryInterface, Application[] applications) throws InventoryException {
        for (Application application : applications) {
            application.setStartTime(this.time);
            this.idToApplication.put(application.getId(), application);
            application.setObjectStateType(HistoryObject.ObjectStateType.CREATED);
            this.addApplication(historyRepositoryInterface, application);
        }
    }

    /**
     * A TableException from the repository is rethrown as an InventoryException.
     */
    protected void addApplication(HistoryRepositoryInterface historyRepositoryInterface, Application application) throws InventoryException {
        try {
            historyRepositoryInterface.create(application);
        } catch (TableException e) {
            throw new InventoryException("Failed to add application " + application, e);
        }
    }
    
    /**
     * Follows the same sequence as addApplications but marks UPDATED and calls update. The start
     * time is reset to the inventory time.
     */
    public void updateApplications(HistoryRepositoryInterface historyRepositoryInterface, Application[] applications) throws InventoryException {
        for (Application application : applications) {
            application.setStartTime(this.time);
            this.idToApplication.put(application.getId(), application);
            application.setObjectStateType(HistoryObject.ObjectStateType.UPDATED);
            this.updateApplication(historyRepositoryInterface, application);
        }
    }
    
    protected void updateApplication(HistoryRepositoryInterface historyRepositoryInterface, Application application) throws InventoryException {
        try {
            historyRepositoryInterface.update(application);
        } catch (TableException e) {
            throw new InventoryException("Failed to add application " + application, e);
        }
    }

    /**
     * The application is removed from the map before it is closed in the repository, so on failure
     * the failing application is already gone from memory.
     */
    public void removeApplications(HistoryRepositoryInterface historyRepositoryInterface, Application[] applications) throws InventoryException {
        for (Application application : applications) {
            this.idToApplication.remove(application.getId());
            application.setEndTime(this.time);
            application.setObjectStateType(HistoryObject.ObjectStateType.TERMINATED);
            this.removeApplication(historyRepositoryInterface, application);
        }
    }
    
    protected void removeApplication(HistoryRepositoryInterface historyRepositoryInterface, Application application) throws InventoryException {
        try {
            historyRepositoryInterface.close(application);
        } catch (TableException e) {
            throw new InventoryException("Failed to remove application " + application, e);
        }
    }
    
    /**
     * Shared by all addApplicationTo* methods: stores each link, stamps its start time, marks it
     * CREATED and persists it. A failure stops the loop, and the earlier links stay stored.
     */
    private <T extends ApplicationToObject> void addApplicationToObjects(HistoryRepositoryInterface historyRepositoryInterface,
            Collection<T> applicationToObjects, Map<Long, T> idToApplicationToObject) {
        for (T objectToApplication : applicationToObjects) {
            idToApplicationToObject.put(objectToApplication.getId(), objectToApplication);
            objectToApplication.setStartTime(this.time);
            objectToApplication.setObjectStateType(HistoryObject.ObjectStateType.CREATED);
            this.addApplicationToObject(historyRepositoryInterface, objectToApplication);
        }
    }

    protected void addApplicationToObject(HistoryRepositoryInterface historyRepositoryInterface, ApplicationToObject applicationToObject)
            throws InventoryException {
        try {
            historyRepositoryInterface.create(applicationToObject);
        } catch (TableException e) {
            throw new InventoryException("Failed to add " + applicationToObject.getClass().getName() + " " + applicationToObject, e);
        }
    }
    
    public void addApplicationToHosts(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToHost> applicationToHosts) {
        addApplicationToObjects(historyRepositoryInterface, applicationToHosts, this.idToApplicationToHost);
    }
    
    public void addApplicationToVms(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToVm> applicationToVms) {
        addApplicationToObjects(historyRepositoryInterface, applicationToVms, this.idToApplicationToVm);
    }

    public void addApplicationToVolumes(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToVolume> applicationToVolumes) {
        addApplicationToObjects(historyRepositoryInterface, applicationToVolumes, this.idToApplicationToVolume);
    }

    public void addApplicationToInternalVolumes(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToInternalVolume> applicationToInternalVolumes) {
        addApplicationToObjects(historyRepositoryInterface, applicationToInternalVolumes, this.idToApplicationToInternalVolume);
    }

    public void addApplicationToQtrees(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToQtree> applicationToQtree) {
        addApplicationToObjects(historyRepositoryInterface, applicationToQtree, this.idToApplicationToQtree);
    }

    public void addApplicationToShares(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToShare> applicationToShare) {
        addApplicationToObjects(historyRepositoryInterface, applicationToShare, this.idToApplicationToShare);
    }

    public void addApplicationToStorages(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToStorage> applicationToStorage) {
        addApplicationToObjects(historyRepositoryInterface, applicationToStorage, this.idToApplicationToStorage);
    }
    
    public void addApplicationToSwitches(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToSwitch> applicationToSwitch) {
        addApplicationToObjects(historyRepositoryInterface, applicationToSwitch, this.idToApplicationToSwitch);
    }
    
    public void addApplicationToPorts(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToPort> applicationToPort) {
        addApplicationToObjects(historyRepositoryInterface, applicationToPort, this.idToApplicationToPort);
    }


    /**
     * Shared by all removeApplicationTo* methods: stamps the end time, removes the link by id,
     * marks it TERMINATED and closes it in the repository.
     */
    private <T extends ApplicationToObject> void removeApplicationToObjects(HistoryRepositoryInterface historyRepositoryInterface,
            Collection<T> objectToApplications, Map<Long, T> idToObjectToApplication) throws InventoryException {
        for (ApplicationToObject applicationToObject : objectToApplications) {
            applicationToObject.setEndTime(this.time);
            idToObjectToApplication.remove(applicationToObject.getId());
            applicationToObject.setObjectStateType(HistoryObject.ObjectStateType.TERMINATED);
            this.removeApplicationToObject(historyRepositoryInterface, applicationToObject);
        }
    }

    protected void removeApplicationToObject(HistoryRepositoryInterface historyRepositoryInterface, ApplicationToObject applicationToObject)
            throws InventoryException {
        try {
            historyRepositoryInterface.close(applicationToObject);
        } catch (TableException e) {
            throw new InventoryException("Failed to remove " + applicationToObject.getClass().getName() + " " + applicationToObject, e);
        }
    }
    
    public void removeApplicationToHosts(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToHost> applicationToHosts) {
        removeApplicationToObjects(historyRepositoryInterface, applicationToHosts, idToApplicationToHost);
    }
    
    public void removeApplicationToVms(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToVm> applicationToVms) {
        removeApplicationToObjects(historyRepositoryInterface, applicationToVms, idToApplicationToVm);
    }
    
    public void removeApplicationToVolumes(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToVolume> applicationToVolumes) {
        removeApplicationToObjects(historyRepositoryInterface, applicationToVolumes, idToApplicationToVolume);
    }
    
    public void removeApplicationToInternalVolumes(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToInternalVolume> applicationToInternalVolumes) {
        removeApplicationToObjects(historyRepositoryInterface, applicationToInternalVolumes, idToApplicationToInternalVolume);
    }

    public void removeApplicationToQtrees(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToQtree> applicationToQtree) {
        removeApplicationToObjects(historyRepositoryInterface, applicationToQtree, idToApplicationToQtree);
    }

    public void removeApplicationToShares(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToShare> applicationToShare) {
        removeApplicationToObjects(historyRepositoryInterface, applicationToShare, idToApplicationToShare);
    }

    public void removeApplicationToStorages(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToStorage> applicationToStorage) {
        removeApplicationToObjects(historyRepositoryInterface, applicationToStorage, idToApplicationToStorage);
    }
    
    public void removeApplicationToSwitches(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToSwitch> applicationToSwitch) {
        removeApplicationToObjects(historyRepositoryInterface, applicationToSwitch, idToApplicationToSwitch);
    }
    
    public void removeApplicationToPorts(HistoryRepositoryInterface historyRepositoryInterface, Collection<ApplicationToPort> applicationToPort) {
        removeApplicationToObjects(historyRepositoryInterface, applicationToPort, idToApplicationToPort);
    }
    
    public ZoneCapabilities findZoneCapabilities(Long zoneCapId) {
        return this.idToZoneCapabilities.get(zoneCapId);
    }
    
    public ZoneCapabilities getZoneCapabilities(Long zoneCapId) throws InventoryException {
        ZoneCapabilities zoneCapabilities = this.findZoneCapabilities(zoneCapId);
        if (zoneCapabilities == null){
            throw new InventoryException("Fail find ZoneCapabilities by id:"+zoneCapId);
        }
        return zoneCapabilities;
    }    
    
    public ZoneMember findZoneMember(Long zoneMemberId) {
        return this.idToZoneMember.get(zoneMemberId);
    }    

    public ZoneMember findActiveZoneMember(Long zoneMemberId) {
        return this.idToActiveZoneMember.get(zoneMemberId);
    }    

    public ZoneMember getZoneMember(Long zoneMemberId) throws InventoryException {
        ZoneMember ZoneMember = this.findZoneMember(zoneMemberId);
        if (ZoneMember == null){
            throw new InventoryException("Fail find ZoneMember by id:"+zoneMemberId);
        }
        return ZoneMember;
    }      
    
    public Zone findZone(Long zoneId) {
        return this.idToZone.get(zoneId);
    }
    
    public Zone getZone(Long zoneId) throws InventoryException {
        Zone zone = findZone(zoneId);
        if (zone == null){
            throw new InventoryException("Fail find zone by id:"+zoneId);
        }
        return zone;
    }
    
    /**
     * Returns null when either the capabilities or its fabric device is absent.
     */
    public Device findFabricByZoneCapabilitiesId(Long zoneCapId) {
        ZoneCapabilities zoneCapabilities = this.findZoneCapabilities(zoneCapId);
        if (zoneCapabilities != null){
            return this.findDevice(zoneCapabilities.getFabricId());
        }
        return null;
    }
    
    public Device getFabricByZoneCapabilitiesId(Long zoneCapId) throws InventoryException {
        ZoneCapabilities zoneCapabilities = this.getZoneCapabilities(zoneCapId);
        return this.getDevice(zoneCapabilities.getFabricId());
    }
    
    private Zone findActiveZone(Long zoneId) {
        return this.idToActiveZone.get(zoneId);
    }
    
    /**
     * Built on the first call from idToDeviceGroupToVolume and kept afterward. A known volume gets
     * the live set; any other volume gets an immutable empty set.
     */
    public Set<DeviceGroup> findDeviceGroupsByVolume(Long volumeId) {
        if(volumeIdToDeviceGroups == null) {
            volumeIdToDeviceGroups = new HashMap<Long,Set<DeviceGroup>>();
            DeviceGroup deviceGroup;
            for(DeviceGroupToVolume deviceGroupToVolume: this.idToDeviceGroupToVolume.values()) {
                deviceGroup = this.idToDeviceGroup.get(deviceGroupToVolume.getDeviceGroupId());
                Set<DeviceGroup> deviceGroupSet = volumeIdToDeviceGroups.computeIfAbsent(deviceGroupToVolume.getVolumeId(), k -> new HashSet<>());
                deviceGroupSet.add(deviceGroup);
            }
        }
        Set<DeviceGroup> deviceGroups = volumeIdToDeviceGroups.get(volumeId);
        if(deviceGroups!=null)
            return deviceGroups;
        return Collections.emptySet();
    }
    
    public DeviceGroup findDeviceGroup(Long deviceGroupId) {
        return this.idToDeviceGroup.get(deviceGroupId);
    }
    
    public DeviceGroup getDeviceGroup(Long deviceGroupId) throws InventoryException {
        DeviceGroup deviceGroup = this.findDeviceGroup(deviceGroupId);
        if(deviceGroup == null) {
            throw new InventoryException("Failed to find device group by id" + deviceGroupId);
        }
        return deviceGroup;
    }
    
    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Only swaps the map reference. The derived indexes keep reflecting the old map until build()
     * runs.
     */
    public void setIdToZoneCapabilities(Map<Long, ZoneCapabilities> idToZoneCap) {
        this.idToZoneCapabilities = idToZoneCap;
    }

    public void setIdToZone(Map<Long, Zone> idToZone) {
        this.idToZone = idToZone;
    }

    public void setIdToZoneMember(Map<Long, ZoneMember> idToZoneMember) {
        this.idToZoneMember = idToZoneMember;
    }

    /**
     * Gets a list of zone members that are active on the given fabric (VSAN)
     * @param fabricId
     * @return Map<String, List<ZoneMember>> zoneName to List of Members
     */
    public Map<String, List<ZoneMember>> getActiveZoneNameToMembers(Long fabricId) {
        // Zone names are the keys, so when two active zones in the fabric share a name the later
        // one is kept. An unknown fabric gives an empty map.
        Map<String,List<ZoneMember>> zoneNameToZoneMembers = new HashMap<String,List<ZoneMember>>();
        Device fabric = findDevice(fabricId);
        if (fabric==null){
            return zoneNameToZoneMembers;
        }
        List<Zone> zoneNameToZone = getZonesByFabric(fabric.getId());
        List<ZoneMember> members;
        for (Zone zone : zoneNameToZone) {
            // getZoneCapabilities throws if a zone's capabilities are missing.
            if (getZoneCapabilities(zone.getZoneCapabilitiesId()).isActive()) {
                members = getZoneMembersByZoneId(zone.getId());
                zoneNameToZoneMembers.put(zone.getName(), members);
            }
        }
        
        return zoneNameToZoneMembers;
        
    }

    public Volume findVolume(Long volumeId) {
        return this.idToVolume.get(volumeId);
    }
    
    public Volume getVolume(Long volumeId) throws InventoryException {
        Volume volume = this.idToVolume.get(volumeId);
        if (volume == null) {
            throw new InventoryException("Failed to find volume by id:" + volumeId);
        }
        return volume;
    }
    
    public VolumeMap getVolumeMap(Long volumeMapId) throws InventoryException {
        VolumeMap volumeMap = this.findVolumeMap(volumeMapId);
        if (volumeMap == null) {
            throw new InventoryException("Failed to find volume map by id:" + volumeMapId);
        }
        return volumeMap;
    }
    
    public VolumeMap findVolumeMap(Long volumeMapId) {
        return this.idToVolumeMap.get(volumeMapId);
    }
    
    public VolumeMask findVolumeMask(Long volumeMaskId) {
        return this.idToVolumeMask.get(volumeMaskId);
    }
    
    /**
     * The map is used as given, and buildNetwork later writes Port copies into it.
     */
    public void setIdToPort(Map<Long, Port> portIdToPort) {
        this.idToPort = portIdToPort;
    }

    public void setIdToConnectivity(Map<Long, Connectivity> idToConnectivity) {
        this.idToConnectivity = idToConnectivity;
    }

    public void setIdToDevice(Map<Long, Device> idToDevice) {
        this.idToDevice = idToDevice;
    }

    public ProtocolEndPoint findPep(Long pepId) {
        return this.idToPep.get(pepId);
    }

    public VolumeStorageSynchronization findSync(Long synchId) {
        return this.idToSync.get(synchId);
    }

    public ProtocolEndPoint getPep(Long pepId) throws InventoryException {
        ProtocolEndPoint pep = this.findPep(pepId);
        if (pep == null){
            throw new InventoryException("Failed to find ProtocolEndPoint by objId "+pepId);
        }
        return pep;
    }
    
    /**
     * Returns a live view of the internal map.
     */
    public Collection<Port> getPorts(){
        return this.idToPort.values();
    }
    
    public Collection<Device> getDevices(){
        return this.idToDevice.values();
    }

    public Map<Long, Port> getIdToPort() {
        return idToPort;
    }

    public Map<Long, Connectivity> getIdToConnectivity() {
        return idToConnectivity;
    }

    public Map<Long, Device> getIdToDevice() {
        return idToDevice;
    }

    public Map<Long, ZoneCapabilities> getIdToZoneCapabilities() {
        return idToZoneCapabilities;
    }

    public Map<Long, Zone> getIdToZone() {
        return idToZone;
    }
    
    public Map<Long, DeviceGroup> getIdToDeviceGroup() {
        return idToDeviceGroup;
    }
    
    public Map<Long, DeviceGroupToVolume> getIdToDeviceGroupToVolume() {
        return idToDeviceGroupToVolume;
    }

    public Map<Long, ZoneMember> getIdToZoneMember() {
        return idToZoneMember;
    }

    public Map<Long, Volume> getIdToVolume() {
        return idToVolume;
    }

    public Map<Long, VolumeMap> getIdToVolumeMap() {
        return idToVolumeMap;
    }

    public Map<Long, VolumeMask> getIdToVolumeMask() {
        return idToVolumeMask;
    }

    public Map<Long, VolumeMember> getIdToVolumeMember() {
        return idToVolumeMember;
    }

    public Map<Long, VolumeStorageSynchronization> getIdToSync() {
        return idToSync;
    }

    public Map<Long, InternalVolumeStorageSynchronization> getIdToIVSync() {
        return idToIVSync;
    }

    public Map<Long, NetworkPipe> getIdToPipe() {
        return idToPipe;
    }

    public Map<Long, ProtocolEndPointRef> getIdToPepRef() {
        return idToPepRef;
    }

    public Map<Long, ProtocolEndPoint> getIdToPep() {
        return idToPep;
    }

    public Map<Long, NetworkPipePortWwn> getIdToPipePortWwn() {
        return idToPipePortWwn;
    }
    
    public Map<Long, Application> getIdToApplication() {
        return idToApplication;
    }
    
    public Map<Long, ApplicationToHost> getIdToApplicationToHost() {
        return idToApplicationToHost;
    }
    
    public Map<Long, ApplicationToVm> getIdToApplicationToVm() {
        return idToApplicationToVm;
    }
    
    public Map<Long, ApplicationToVolume> getIdToApplicationToVolume() {
        return idToApplicationToVolume;
    }
    
    public Map<Long, ApplicationToInternalVolume> getIdToApplicationToInternalVolume() {
        return idToApplicationToInternalVolume;
    }

    public Map<Long, ApplicationToQtree> getIdToApplicationToQtree() {
        return idToApplicationToQtree;
    }

    public Map<Long, ApplicationToShare> getIdToApplicationToShare() {
        return idToApplicationToShare;
    }

    public Map<Long, ApplicationToStorage> getIdToApplicationToStorage() {
        return idToApplicationToStorage;
    }
    
    public Map<Long, ApplicationToSwitch> getIdToApplicationToSwitch() {
        return idToApplicationToSwitch;
    }
    
    public Map<Long, ApplicationToPort> getIdToApplicationToPort(){
        return idToApplicationToPort;
    }

    public Map<Long, List<Volume>> getStorageIdToVolumeList() {
        return this.storageIdToVolumeList;
    }

    /**
     * HashMultimap.get returns a view, which is empty rather than null for an unknown volume.
     */
    public Set<Long> getStoragePoolIds(Long volumeId){
        return this.volumeIdToStoragePoolIdSet.get(volumeId);
    }
    
    public Map<Long, IVRPhysicalFabric> getIdToIVRPhysicalFabric() {
        return idToIVRPhysicalFabric;
    }

    public Map<Long, IVRZoneSet> getIdToIVRZoneSet() {
        return idToIVRZoneSet;
    }

    public Map<Long, IVRZone> getIdToIVRZone() {
        return idToIVRZone;
    }

    public Map<Long, IVRZoneMember> getIdToIVRZoneMember() {
        return idToIVRZoneMember;
    }

    public Map<Long, IscsiNode> getIdToIscsiNode() {
        return idToIscsiNode;
    }

    public Map<Long, IscsiSecurityInfo> getIdToIscsiSecurityInfo() {
        return idToIscsiSecurityInfo;
    }

    public Map<Long, IscsiNetworkPortal> getIdToIscsiNetworkPortal() {
        return idToIscsiNetworkPortal;
    }

    public Map<Long, IscsiNetworkPortalGroup> getIdToIscsiNetworkPortalGroup() {
        return idToIscsiNetworkPortalGroup;
    }

    public Map<Long, IscsiNodeToNetworkPortalGroup> getIdToIscsiNodeToNetworkPortalGroup() {
        return idToIscsiNodeToNetworkPortalGroup;
    }

    public Map<Long, IscsiSession> getIdToIscsiSession() {
        return idToIscsiSession;
    }


    public Map<String, Device> getWwnToDevice() {
        return wwnToDevice;
    }

    
    public Map<Long, Zone> getIdToActiveZone() {
        return idToActiveZone;
    }

    public Map<Long, ZoneMember> getIdToActiveZoneMember() {
        return idToActiveZoneMember;
    }

    public Map<Long, HvDataStore> getIdToHvDataStore() {
        return idToHvDataStore;
    }

    public Map<Long, HvLun> getIdToHvLun() {
        return idToHvLun;
    }

    public Map<Long, HvPath> getIdToHvPath() {
        return idToHvPath;
    }

    public Map<Long, HvServer> getIdToHvServer() {
        return idToHvServer;
    }

    public Map<Long, HvVirtualDisk> getIdToHvVirtualDisk() {
        return idToHvVirtualDisk;
    }

    public HvVirtualMachine findVirtualMachine(Long virtualMachineId){
        return this.idToHvVirtualMachine.get(virtualMachineId);
    }
    
    public Map<Long, HvVirtualMachine> getIdToHvVirtualMachine() {
        return idToHvVirtualMachine;
    }

    public Map<Long, HvVirtualMachineToDisk> getIdToHvVirtualMachineToDisk() {
        return idToHvVirtualMachineToDisk;
    }

    public Map<Long, HvNasShare> getIdToHvNasShare() {
        return idToHvNasShare;
    }

    public Map<Long, HvHostToNasShare> getIdToHvHostToNasShare() {
        return idToHvHostToNasShare;
    }

    public Map<Long, HvDataStoreToNasShare> getIdToHvDataStoreToNasShare() {
        return idToHvDataStoreToNasShare;
    }

    /**
     * Only LUNs recorded as raw-mapped disks of a VM whose host sees them are found here.
     */
    public HvVirtualDisk getRDMVirtualDisk(Long lunId){
        return this.rdmLunsToVirtualDisk.get(lunId);
    }
    
    public Map<Long, ShareInitiator> getIdToShareInitiator() {
        return idToShareInitiator;
    }

    public Map<Long, Share> getIdToShare() {
        return idToShare;
    }

    public Map<Long, FileShare> getIdToFileShare() {
        return idToFileShare;
    }
    
    public Map<Long, FcNameServerEntry> getIdToFcNameServerEntry() {
        return idToFcNameServerEntry;
    }
    
   public Map<Long, BackendPath> getIdToBackendPath() {
        return idToBackendPath;
    }

    /**
     * Looks up live devices first and then devices read through DeviceTable on the given
     * connection. A device loaded from the table is cached, marked dead and returned as a new
     * Device. With no connection, or for LONG_NULL_ID, there is no database access. A table error
     * is logged and null is returned.
     */
    public Device findAnyDevice(Connection connection, Long objId){
        try {
            if (CommonConstant.LONG_NULL_ID.equals(objId)){
                return null;
            }
            Device device  = this.findDevice(objId);
            if(device != null) {
                return device;
            }
            if(connection == null){
                return null;
            }
            // get device from cache
            Device deadDevice = this.idToDeadDeviceCache.get(objId);
            // A null load result is stored as well, but get returns null for it, so the next call
            // for that id queries the database again.
            if (deadDevice == null) {
                deadDevice = (Device) new DeviceTable(connection).find(objId);
                this.idToDeadDeviceCache.put(objId, deadDevice);
            }
            if(deadDevice == null){
                return null;
            }
            // The cached object itself is marked dead, and callers receive a new Device built from
            // it rather than the cached object.
            deadDevice.setDead(true);
            return new Device(deadDevice);
        } catch (TableException e) {
            logger.error("Failed to find device by Id " + objId, e);
        }
        return null;
    }
    
    public Volume findAnyVolume(Connection connection, Long objId) {
        return findAnyVolume(connection, objId, false);
    }
    
    /**
     * Falls back to VolumeGraveyard.findVolume when the id is not a live volume, passing
     * suppressErrorMsg through.
     */
    public Volume findAnyVolume(Connection connection, Long objId, boolean suppressErrorMsg){
        try {
            if (CommonConstant.LONG_NULL_ID.equals(objId)){
                return null;
            }
            Volume volume  = this.findVolume(objId);
            if(volume != null){
               return volume;
            }
            
            // A TableException from the fallback is logged, and null is returned.
            return VolumeGraveyard.findVolume(connection, objId, suppressErrorMsg);
        } catch (TableException e) {
            logger.error("Failed to find volume by Id " + objId, e);
        }
        return null;
    }

    public Set<Long> getIvrZoneIdsByPort(Long portId) {
        Set<Long> ivrZoneIds = this.portIdToIVRZoneIds.get(portId);
        if (ivrZoneIds == null) {
            return Collections.emptySet();
        }
        return ivrZoneIds;
    }
    
    /**
     * Both ports must share an IVR zone, and that zone must list a member matching the host port's
     * WWN or its device's WWN, plus one matching the storage side the same way. This second check
     * is narrower than portIdToIVRZoneIds, which also links ports through the WWN of a device they
     * sit under. It throws if either port or its device is missing.
     */
    public boolean isSharedIVRZoneExist(Long hostPortId, Long storagePortId) {
        Set<Long> hostIvrZoneIds = getIvrZoneIdsByPort(hostPortId);
        Set<Long> storageIvrZoneIds = getIvrZoneIdsByPort(storagePortId);
        // Returns before any port lookup when either side has no IVR zones.
        if (hostIvrZoneIds.isEmpty() || storageIvrZoneIds.isEmpty()) {
            return false;
        }

        Port hostPort = this.getPort(hostPortId);
        Port storagePort = this.getPort(storagePortId);
        String hostNodeWwn = this.getDevice(hostPort.getDeviceId()).getWwn();
        String storageNodeWwn = this.getDevice(storagePort.getDeviceId()).getWwn();
        for (Long ivrZoneId : hostIvrZoneIds) {
            if (storageIvrZoneIds.contains(ivrZoneId)) {
                List<IVRZoneMember> ivrZoneMembers = getIvrZoneMembers(ivrZoneId);
                boolean hostPortConnectivityMatchMemberVsanId = false;
                boolean storagePortConnectivityMatchMemberVsanId = false;
                for (IVRZoneMember ivrZoneMember : ivrZoneMembers) {
                    String ivrZoneMemberWwn = ivrZoneMember.getWwn();
                    if (ivrZoneMemberWwn.equals(hostPort.getWwn()) || ivrZoneMemberWwn.equals(hostNodeWwn)) {
                        hostPortConnectivityMatchMemberVsanId = true;
                    }
                    if (ivrZoneMemberWwn.equals(storagePort.getWwn()) || ivrZoneMemberWwn.equals(storageNodeWwn)) {
                        storagePortConnectivityMatchMemberVsanId = true;
                    }
                }
                if (hostPortConnectivityMatchMemberVsanId && storagePortConnectivityMatchMemberVsanId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An unknown zone gets an immutable empty list.
     */
    public List<IVRZoneMember> getIvrZoneMembers(Long ivrZoneId) {
        List<IVRZoneMember> ivrZoneMembers = this.ivrZoneIdToIvrZoneMembers.get(ivrZoneId);
        if (ivrZoneMembers == null){
            return Collections.emptyList();
        }
        return ivrZoneMembers;
    }
    
    public IVRZoneMember findIvrZoneMember(Long ivrZoneMemberId){
        return this.idToIVRZoneMember.get(ivrZoneMemberId);
    }
    
    private IVRZoneSet findIvrZoneSet(Long ivrZoneSetId){
        return this.idToIVRZoneSet.get(ivrZoneSetId);
    }

    public IVRZone findIvrZone(Long ivrZoneId){
        return this.idToIVRZone.get(ivrZoneId);
    }
    
    public IVRZone getIvrZone(Long ivrZoneId) throws InventoryException {
        IVRZone ivrZone = this.findIvrZone(ivrZoneId);
        if (ivrZone == null) {
            throw new InventoryException("Fail find IVR zone for objId:" + ivrZoneId);
        }
        return ivrZone;
    }
    
    private IVRPhysicalFabric findIvrPhysicalFabric(Long ivrPhysicalFabricId){
        return this.idToIVRPhysicalFabric.get(ivrPhysicalFabricId);
    }
    
    /**
     * Returns null when the zone set or its physical fabric is missing.
     */
    public IVRPhysicalFabric findIvrPhysicalFabricByIvrZoneSet(Long ivrZoneSetId) {
        IVRZoneSet ivrZoneSet = this.findIvrZoneSet(ivrZoneSetId);
        if (ivrZoneSet != null) {
            return this.findIvrPhysicalFabric(ivrZoneSet.getIvrPhysicalFabricId());
        }
        return null;
    }

    /**
     * Unions IVR zone ids over getPorts, including ports of child devices.
     */
    public Set<Long> getIvrZoneIdsByDevice(Long deviceId) {
        Set<Long> res = new HashSet<Long>();
        for (Port port : getPorts(deviceId)) {
            res.addAll(getIvrZoneIdsByPort(port.getId()));
        }
        return res;
    }
    
    /**
     * A linear scan over all IVR zone sets.
     */
    public List<IVRZoneSet> getActiveIvrZoneSetOfPhysicalFabric(Long ivrPhysicalFabricId) {
        List<IVRZoneSet> activeIvrZoneSets = new LinkedList<IVRZoneSet>();
        for (IVRZoneSet ivrZoneSet : this.idToIVRZoneSet.values()) {
            if (ivrZoneSet.getIvrPhysicalFabricId().equals(ivrPhysicalFabricId) && ivrZoneSet.isActive()) {
                activeIvrZoneSets.add(ivrZoneSet);
            }
        }
        return activeIvrZoneSets;
    }
    
    /**
     * Returns null, not an empty list, for a zone set with no IVR zones.
     */
    public List<IVRZone> findIvrZonesByIvrZoneSetId(Long ivrZoneSetId){
        return this.ivrZoneSetIdToIvrZone.get(ivrZoneSetId);
    }

    public HvServer getHVServer(Long hostId) {
        return this.hostToHVServer.get(hostId);
    }
    
    /**
     * These host-virtualization getters return the MapOfSets and MapOfLists values cast to the
     * declared type.
     */
    public Set<Long> getHVVirtualMachinesIds(Long hostId) {
        return (Set<Long>) this.hostToVirtualMachineId.get(hostId);
    }
    
    public MapOfSets<Long, Long> getHostToVirtualMachine() {
        return hostToVirtualMachineId;
    }

    public Set<HvVirtualDisk> getHVVirtualDisks(Long vmId) {
        return (Set<HvVirtualDisk>) this.vmToVirtualDisk.get(vmId);
    }

    public Set<Long> getHVLunIdsOfHost(Long hostId){
        return (Set<Long>) this.hostIdToHvLunIds.get(hostId);
    }
    
    public Set<Long> getHVLunsOfVM(Long vmId) {
        return (Set<Long>) this.vmIdsToLuns.get(vmId);
    }
    
    public Collection<HvPath> getHVPaths(Long lunId) {
        return this.lunIdsToHVPath.get(lunId);
    }

    public IscsiNode findIscsiNodeByName(String name) {
        return this.iscsiNodeNameToNode.get(name);
    }
    
    public IscsiSession findIscsiSessionByNodeId(Long nodeId){
        return this.iscsiNodeIdToSession.get(nodeId);
    }

    /**
     * Builds its key as buildIscsiMaps does, from the initiator and target node names.
     */
    public IscsiSecurityInfo findIscsiSecurityInfo(String initiator, String target){
        return this.iscsiInitiatorTargetToSecurityInfo.get(new InitiatorTargetPair(initiator,target,null));
    }

    /**
     * Returns an immutable empty list when no session joins the pair.
     */
    public List<IscsiSession> findIscsiSessionsByHostIdStorageId(Long hostId, Long storageId) {
        List<IscsiSession> list = (List<IscsiSession>) this.iscsiHostStorageToSessions.get(new HostStorageKey(hostId, storageId,null));
        if (list == null){
            return Collections.emptyList();
        }
        return list;
    }
    

    /**
     * Returns the fabric of the node port's name-server login. It is null when the port has no
     * login or the fabric is absent.
     */
    public Device findFabricByNodePort(Long portId){
        FcNameServerEntry nameServerEntry = this.nodePortIdToFcNameServerEntry.get(portId);
        if (nameServerEntry != null){
            Long fabricId = nameServerEntry.getFabricId();
            return idToDevice.get(fabricId);
        }
        return null;
    }

    /**
     * Returns the switch port that the node port is logged in through.
     */
    public Port findFcLoggedInPort(Long nodePortId) {
        FcNameServerEntry nameServerEntry = this.nodePortIdToFcNameServerEntry.get(nodePortId);
        if (nameServerEntry != null){
            Long switchPortId = nameServerEntry.getSwitchPortId();
            return idToPort.get(switchPortId);
        }
        return null;
    }

    /**
     * Collects the fabrics of all logins on the switch port, plus the fabric reached through the
     * port's own logical device.
     */
    public Set<Long> findFabricIdsBySwitchPort(Port port) {
        Set<FcNameServerEntry> nameServerEntry = (Set<FcNameServerEntry>) this.switchPortIdToFcNameServerEntries.get(port.getId());
        Set<Long> fabricIds = new HashSet<>();
        for (FcNameServerEntry fcNameServerEntry : nameServerEntry){
            fabricIds.add(fcNameServerEntry.getFabricId());
        }
        Device fabric = this.getFabric(port);
        if (fabric != null) {
            fabricIds.add(fabric.getId());
        }
        return fabricIds;
    }

    /**
     * Returns the logical device's root only when that root is a FABRIC.
     */
    public Device getFabric(Port port) {
        Device logicalDevice = this.findDevice(port.getLogicalDeviceId());
        if (logicalDevice != null) {
            Device fabric = this.findDevice(logicalDevice.getRootId());
            if (fabric != null && fabric.getObjectType() == ObjectType.FABRIC) {
                return fabric;
            }
        }
        return null;
    }
    

    /**
     * True when the switch port carries more than one name-server login.
     */
    public boolean hasMultipleFcLogins(Long switchPortId){
        return this.switchPortIdToFcNameServerEntries.get(switchPortId).size() > 1;
    }
    
    /**
     * BiMap.put rejects, with IllegalArgumentException, a host id that is already bound to a
     * different compute resource.
     */
    public void setComputeResourceIdToHostId(Long computeReourceId, Long hostId){
        this.computeResourceIdToHostId.put(computeReourceId, hostId);
    }
    
    public void setComputeResourceIdToVmId(Long computeReourceId, Long vmId){
        this.computeResourceIdToVmId.put(computeReourceId, vmId);
    }
    
    public void removeComputeResourceIdToHostId(Long computeResourceId){
        this.computeResourceIdToHostId.remove(computeResourceId);
    }
    
    public void removeComputeResourceIdToVmId(Long computeResourceId){
        this.computeResourceIdToVmId.remove(computeResourceId);
    }
    
    public Long findHostIdByComputeResourceId(Long computeResourceId){
        return this.computeResourceIdToHostId.get(computeResourceId);
    }

    public Long findVmIdByComputeResourceId(Long computeResourceId){
        return this.computeResourceIdToVmId.get(computeResourceId);
    }
    
    /**
     * A reverse lookup through the BiMap's inverse view.
     */
    public Long findComputeResourceIdByHostId(Long hostId){
        return this.computeResourceIdToHostId.inverse().get(hostId);
    }

    public Long findComputeResourceIdByVmId(Long vmId){
        return this.computeResourceIdToVmId.inverse().get(vmId);
    }

}
