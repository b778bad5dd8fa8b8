/*
 * Builds, per kind of inventory object, a map from server ID to PerformanceId, and writes all of
 * these maps out as sectioned text. populate asks the OriginatorWorkingSet for thirteen maps. Each
 * request carries a handler whose getId picks the fields that form the PerformanceId; for ports
 * and devices the handler also overrides include to filter the objects. toPropertiesString prints
 * each non-empty map through writeMap between a version header and an end marker, and the getters
 * hand the same maps to callers. Until populate has run, every map is the empty HashMap from its
 * field initializer, so the output holds only the header and the end marker.
 */
package com.seldania.sanscreen.server.originatorupdate;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Disk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.InternalVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Qtree;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageNode;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StoragePool;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageVirtualMachine;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvDataStore;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualDisk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualMachine;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.util.xml.XMLUtil;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps Mapping between server ID's and performance ID.
 */
public class ServerIdMap implements Serializable
{
    /**
     * Each field maps a server ID to its PerformanceId for one kind of object. populate replaces
     * every field with the map returned by the working set, so map references taken earlier keep
     * the old contents.
     */
    private Map<Long,PerformanceId> portMap = new HashMap<Long, PerformanceId>();
    private Map<Long,PerformanceId> diskMap = new HashMap<Long, PerformanceId>();
    private Map<Long,PerformanceId> internalVolumeMap = new HashMap<Long, PerformanceId>();
    private Map<Long,PerformanceId> qtreeMap = new HashMap<Long, PerformanceId>();
    private Map<Long,PerformanceId> storageMap = new HashMap<Long, PerformanceId>();
    private Map<Long,PerformanceId> storageNodeMap = new HashMap<Long, PerformanceId>();
    private Map<Long,PerformanceId> storageVirtualMachineMap = new HashMap<Long, PerformanceId>();
    private Map<Long,PerformanceId> storagePoolMap = new HashMap<Long, PerformanceId>();
    private Map<Long,PerformanceId> volumeMap = new HashMap<Long, PerformanceId>();
    private Map<Long,PerformanceId> datastoreMap = new HashMap<Long, PerformanceId>();
    /**
     * Holds devices whose object type is HOST; it is written under the section name hypervisor,
     * not host.
     */
    private Map<Long,PerformanceId> hostMap = new HashMap<Long, PerformanceId>();
    private Map<Long,PerformanceId> virtualMachineMap = new HashMap<Long, PerformanceId>();
    private Map<Long,PerformanceId> virtualDiskMap = new HashMap<Long, PerformanceId>();

    /**
     * Populate maps with the data from datacache.
     *
     * @param cache - datacache.
     */
    public void populate(OriginatorWorkingSet cache)
    {
        // Ports with a null type are left out, and the rest are keyed by WWN with no device ID.
        portMap = cache.getServerIdMap(Port.class, new PerformanceIdHandler<Port>()
        {
            @Override
            public boolean include(Port object)
            {
                return object.getType() != null;
            }

            @Override
            public PerformanceId getId(Port object)
            {
                return new PerformanceId(null, object.getWwn());
            }
        });
        // Device is read twice, here for STORAGE and later for HOST into hostMap. Each include
        // compares the object type to a single value, so a device can land in at most one of the
        // two maps. A storage device is identified by its IP address alone.
        storageMap = cache.getServerIdMap(Device.class, new PerformanceIdHandler<Device>()
        {
            @Override
            public boolean include(Device object)
            {
                return ObjectType.STORAGE.equals(object.getObjectType());
            }

            @Override
            public PerformanceId getId(Device object)
            {
                return new PerformanceId(null, object.getIp());
            }
        });
        // Objects owned by a storage system pair the storage ID with their own key: UUID for
        // nodes, GUID key for storage virtual machines, name for volumes, and identifier for
        // pools, disks, internal volumes and qtrees. These handlers do not override include.
        storageNodeMap = cache.getServerIdMap(StorageNode.class, new PerformanceIdHandler<StorageNode>()
        {
            @Override
            public PerformanceId getId(StorageNode object)
            {
                return new PerformanceId(object.getStorageId(), object.getUuid());
            }
        });
        storageVirtualMachineMap = cache.getServerIdMap(StorageVirtualMachine.class, new PerformanceIdHandler<StorageVirtualMachine>()
        {
            @Override
            public PerformanceId getId(StorageVirtualMachine object)
            {
                return new PerformanceId(object.getStorageId(), object.getGuidKey());
            }
        });
        storagePoolMap = cache.getServerIdMap(StoragePool.class, new PerformanceIdHandler<StoragePool>()
        {
            @Override
            public PerformanceId getId(StoragePool object)
            {
                return new PerformanceId(object.getStorageId(), object.getIdentifier());
            }
        });
        diskMap = cache.getServerIdMap(Disk.class, new PerformanceIdHandler<Disk>()
        {
            @Override
            public PerformanceId getId(Disk object)
            {
                return new PerformanceId(object.getStorageId(), object.getIdentifier());
            }
        });
        volumeMap = cache.getServerIdMap(Volume.class, new PerformanceIdHandler<Volume>()
        {
            @Override
            public PerformanceId getId(Volume object)
            {
                return new PerformanceId(object.getStorageId(), object.getName());
            }
        });
        internalVolumeMap = cache.getServerIdMap(InternalVolume.class, new PerformanceIdHandler<InternalVolume>()
        {
            @Override
            public PerformanceId getId(InternalVolume object)
            {
                return new PerformanceId(object.getStorageId(), object.getIdentifier());
            }
        });
        qtreeMap = cache.getServerIdMap(Qtree.class, new PerformanceIdHandler<Qtree>()
        {
            @Override
            public PerformanceId getId(Qtree object)
            {
                return new PerformanceId(object.getStorageId(), object.getIdentifier());
            }
        });
        // Datastores, virtual disks and virtual machines use only their OID with a null device ID,
        // which writeMap prints as an empty middle field.
        datastoreMap = cache.getServerIdMap(HvDataStore.class, new PerformanceIdHandler<HvDataStore>()
        {
            @Override
            public PerformanceId getId(HvDataStore object)
            {
                return new PerformanceId(null, object.getOid());
            }
        });
        // Hosts are keyed by their identifier, not by the IP used for storage devices.
        hostMap = cache.getServerIdMap(Device.class, new PerformanceIdHandler<Device>()
        {
            @Override
            public boolean include(Device object)
            {
                return ObjectType.HOST.equals(object.getObjectType());
            }

            @Override
            public PerformanceId getId(Device object)
            {
                return new PerformanceId(null, object.getIdentifier());
            }
        });
        virtualDiskMap = cache.getServerIdMap(HvVirtualDisk.class, new PerformanceIdHandler<HvVirtualDisk>()
        {
            @Override
            public PerformanceId getId(HvVirtualDisk object)
            {
                return new PerformanceId(null, object.getOid());
            }
        });
        virtualMachineMap = cache.getServerIdMap(HvVirtualMachine.class, new PerformanceIdHandler<HvVirtualMachine>()
        {
            @Override
            public PerformanceId getId(HvVirtualMachine object)
            {
                return new PerformanceId(null, object.getOid());
            }
        });
    }

    /**
     * Convert this map to properties file content.
     *
     * @param out - where to put content.
     */
    public void toPropertiesString(PrintWriter out)
    {
        // The text is a header line, then for each non-empty map a '#' plus section name followed
        // by one 'serverId;deviceId;key' line per entry, then '#END'. These calls fix the section
        // order, but entry order inside a section follows HashMap iteration and is unspecified.
        out.println("#ServerIdMap,V1");
        writeMap(out, portMap, "port");
        writeMap(out, diskMap, "disk");
        writeMap(out, internalVolumeMap, "internalVolume");
        writeMap(out, qtreeMap, "qtree");
        writeMap(out, storageMap, "storage");
        writeMap(out, storageNodeMap, "storageNode");
        writeMap(out, storageVirtualMachineMap, "storageVirtualMachine");
        writeMap(out, storagePoolMap, "storagePool");
        writeMap(out, volumeMap, "volume");
        writeMap(out, datastoreMap, "dataStore");
        // hostMap goes out under the section name hypervisor, so a reader of this text must look
        // for that name.
        writeMap(out, hostMap, "hypervisor");
        writeMap(out, virtualDiskMap, "virtualDisk");
        writeMap(out, virtualMachineMap, "virtualMachine");
        out.println("#END");
    }

    /**
     * @return port map: id -> perf id.
     */
    public Map<Long, PerformanceId> getPortMap()
    {
        // Returns the field itself, not a copy, so a caller's changes reach this object and its
        // next toPropertiesString output.
        return portMap;
    }

    /**
     * @return disk map: id -> perf id.
     */
    public Map<Long, PerformanceId> getDiskMap()
    {
        return diskMap;
    }

    /**
     * @return internal volume map: id -> perf id.
     */
    public Map<Long, PerformanceId> getInternalVolumeMap()
    {
        return internalVolumeMap;
    }

    /**
     * @return q-tree map: id -> perf id.
     */
    public Map<Long, PerformanceId> getQtreeMap()
    {
        return qtreeMap;
    }

    /**
     * @return storage map: id -> perf id.
     */
    public Map<Long, PerformanceId> getStorageMap()
    {
        return storageMap;
    }

    /**
     * @return node map: id -> perf id.
     */
    public Map<Long, PerformanceId> getStorageNodeMap()
    {
        return storageNodeMap;
    }

    /**
     * @return storage virtual machine map: id -> perf id.
     */
    public Map<Long, PerformanceId> getStorageVirtualMachineMap()
    {
        return storageVirtualMachineMap;
    }

    /**
     * @return pool map: id -> perf id.
     */
    public Map<Long, PerformanceId> getStoragePoolMap()
    {
        return storagePoolMap;
    }

    /**
     * @return volume map: id -> perf id.
     */
    public Map<Long, PerformanceId> getVolumeMap()
    {
        return volumeMap;
    }

    /**
     * @return datastore map: id -> perf id.
     */
    public Map<Long, PerformanceId> getDatastoreMap()
    {
        return datastoreMap;
    }

    /**
     * @return host map: id -> perf id.
     */
    public Map<Long, PerformanceId> getHostMap()
    {
        return hostMap;
    }

    /**
     * @return Vm map: id -> perf id.
     */
    public Map<Long, PerformanceId> getVirtualMachineMap()
    {
        return virtualMachineMap;
    }

    /**
     * @return virtual disk map: id -> perf id.
     */
    public Map<Long, PerformanceId> getVirtualDiskMap()
    {
        return virtualDiskMap;
    }

    /**
     * Writes one section; an empty map writes nothing, not even its header, so a reader must treat
     * an absent section as empty.
     */
    private static void writeMap(PrintWriter out, Map<Long, PerformanceId> map, String name)
    {
        if(map.isEmpty()) return;

        out.append("#").append(name).append("\n");
        for(Map.Entry<Long, PerformanceId> entry : map.entrySet())
        {
            // For server ID 42 with device ID 7 the line starts '42;7;', and with a null device ID
            // it starts '42;;', so every line keeps three fields.
            out.append(String.valueOf(entry.getKey())).append(";");
            PerformanceId perfId = entry.getValue();
            if(perfId.getDeviceId() != null)
                out.append(String.valueOf(perfId.getDeviceId()));
            // The key goes through XMLUtil.encode before it is written, while both IDs are written
            // as plain numbers.
            out.append(";").append(XMLUtil.encode(perfId.getKeyString())).append("\n");
        }
    }
}
