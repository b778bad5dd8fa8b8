/*
 * Models one node of a storage array, identified by a UUID within its parent Storage, and writes
 * it as a "StorageNode" XML element. The constructor fixes the name and key. The scalar properties
 * are filled in afterwards through setters, and the callers' code adds references to related
 * pools, volumes, internal volumes and ports into the sets that the getters return. When the node
 * is marshalled, marshallAttributes writes the scalar properties. marshallChildren then turns each
 * reference set into a sorted list of ref elements.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.ExtendedAttribute;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;

public class StorageNode extends XMLNode<Storage>
{
    private final String name;

    private String version;
    private String model;
    private String serialNumber;
    private Capacity memorySize;
    private Capacity flashCache;
    private Integer numberOfProcessors;
    private String state;
    private Long upTime;
    private StorageNodeKey partnerNodeKey;

    /**
     * These TreeSets keep the related keys sorted and free of duplicates. The getters return them
     * directly so that callers can add to them.
     */
    private final Set<StoragePool.StoragePoolKey> storagePoolKeys = new TreeSet<>();
    private final Set<BaseVolume.VolumeKey> volumeKeys = new TreeSet<>();
    private final Set<InternalVolume.InternalVolumeKey> internalVolumeKeys = new TreeSet<>();
    private final Set<Port.Key> portKeys = new TreeSet<>();

    private final StorageNodeKey key;
    
    @ExtendedAttribute
    private String managementIpAddresses;
    @ExtendedAttribute
    private String parentSerialNumber;

    StorageNode(final Storage parent, final String uuid, final String name)
                                                                           throws SchemaException
    {
        super(parent, "StorageNode");
        // Both the uuid and the name must be non-empty. The uuid becomes the key's identity, and
        // the name is written as the required Name attribute.
        if (uuid == null || uuid.length() == 0)
            throw new SchemaException(getNodeName()
                                              + " StorageNode must have non-empty uuid");
        if (name == null || name.length() == 0)
            throw new SchemaException(getNodeName()
                                              + " StorageNode must have non-empty name");
        this.name = name;
        // The key ties the uuid to the parent's key, so compareTo orders nodes first by storage.
        this.key = new StorageNodeKey(uuid, parent.getKey());
    }

    @Override
    public final StorageNodeKey getKey()
    {
        return key;
    }
    
    public final String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(final String version)
    {
        this.version = version;
    }

    public String getModel()
    {
        return model;
    }

    public void setModel(final String model)
    {
        this.model = model;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(final String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public Capacity getMemorySize()
    {
        return memorySize;
    }

    public void setMemorySize(final Capacity memorySize)
    {
        this.memorySize = memorySize;
    }

    public Capacity getFlashCache()
    {
        return flashCache;
    }

    public void setFlashCache(final Capacity flashCache)
    {
        this.flashCache = flashCache;
    }

    public Integer getNumberOfProcessors()
    {
        return numberOfProcessors;
    }

    public void setNumberOfProcessors(final Integer numberOfProcessors)
    {
        this.numberOfProcessors = numberOfProcessors;
    }

    public String getState()
    {
        return state;
    }

    public void setState(final String state)
    {
        this.state = state;
    }

    public Long getUpTime()
    {
        return upTime;
    }

    public void setUpTime(final Long upTime)
    {
        this.upTime = upTime;
    }

    public StorageNodeKey getPartnerNodeKey()
    {
        return partnerNodeKey;
    }

    public void setPartnerNodeKey(final StorageNodeKey partnerNodeKey)
    {
        this.partnerNodeKey = partnerNodeKey;
    }

    public Set<StoragePool.StoragePoolKey> getStoragePoolKeys()
    {
        return storagePoolKeys;
    }

    public Set<BaseVolume.VolumeKey> getVolumeKeys()
    {
        return volumeKeys;
    }

    public Set<InternalVolume.InternalVolumeKey> getInternalVolumeKeys()
    {
        return internalVolumeKeys;
    }

    public Set<Port.Key> getPortKeys()
    {
        return portKeys;
    }

    public String getManagementIpAddresses()
    {
        return managementIpAddresses;
    }
    
    public void setManagementIpAddresses(String managementIpAddresses)
    {
        this.managementIpAddresses = managementIpAddresses;
    }
    
    public String getParentSerialNumber()
    {
        return parentSerialNumber;
    }
    
    public void setParentSerialNumber(String parentSerialNumber)
    {
        this.parentSerialNumber = parentSerialNumber;
    }
    

    @Override
    protected void marshallAttributes(final Writer writer) throws IOException
    {
        // Values that are still null are passed straight to addAttribute. Only the Capacity and
        // partner fields are guarded, because they are dereferenced before being written.
        final StorageNodeKey key = getKey();
        addAttribute(writer, "UUID", key.getUuid());
        addAttribute(writer, "Name", name);
        addAttribute(writer, "Version", version);
        addAttribute(writer, "Model", model);
        addAttribute(writer, "SerialNumber", serialNumber);
        if (memorySize != null)
            addAttribute(writer, "MemorySizeMB", Long.valueOf(memorySize.value(Capacity.Unit.MB_1024)));
        addAttribute(writer, "NumberOfProcessors", numberOfProcessors);
        addAttribute(writer, "State", state);
        addAttribute(writer, "UpTime", upTime);
        if (partnerNodeKey != null)
            addAttribute(writer, "PartnerNodeUUID", partnerNodeKey.getUuid());
        if (flashCache != null)
            addAttribute(writer, "CacheSizeMB", Long.valueOf(flashCache.value(Capacity.Unit.MB_1024)));
    }

    @Override
    protected void marshallChildren(final Writer writer, final int tabs)
                                                                        throws IOException, SchemaException
    {
        // These calls set the element order, which is pools, internal volumes, volumes, then
        // ports; it differs from the order the fields are declared in.
        marshallStoragePoolKeys(writer, tabs);
        marshallInternalVolumeKeys(writer, tabs);
        marshallVolumeKeys(writer, tabs);
        marshallPortKeys(writer, tabs);
    }

    private void marshallStoragePoolKeys(final Writer writer, final int tabs)
            throws IOException
    {
        // The pool keys are collected as their string forms in a TreeSet, so the refs come out in
        // string order, and two keys with the same string give a single ref.
        final Set<String> storagePoolIds = new TreeSet<>();
        for (StoragePool.StoragePoolKey storagePoolKey : storagePoolKeys)
        {
            storagePoolIds.add(storagePoolKey.toString());
        }
        marshallKeys(writer, tabs, storagePoolIds, "StorageNodeStoragePoolRef",
            "StoragePoolId");
    }

    private void marshallVolumeKeys(final Writer writer, final int tabs)
            throws IOException
    {
        final Set<String> storagePoolIds = new TreeSet<>();
        for (BaseVolume.VolumeKey volumeKey : volumeKeys)
        {
            // Only the volume's name is kept. Two volume keys that share a name therefore produce
            // one StorageNodeVolumeRef.
            storagePoolIds.add(volumeKey.getName());
        }
        marshallKeys(writer, tabs, storagePoolIds, "StorageNodeVolumeRef",
            "VolumeName");
    }

    private void marshallInternalVolumeKeys(final Writer writer, final int tabs)
            throws IOException
    {
        final Set<String> ivVolumeIds = new TreeSet<>();
        for (InternalVolume.InternalVolumeKey internalVolumeKey : internalVolumeKeys)
        {
            // Each internal volume is written by its internal volume id.
            ivVolumeIds.add(internalVolumeKey.getInternalVolumeId());
        }
        marshallKeys(writer, tabs, ivVolumeIds, "StorageNodeInternalVolumeRef",
            "InternalVolumeId");
    }

    private void marshallPortKeys(final Writer writer, final int tabs)
            throws IOException
    {
        final Set<String> ivVolumeIds = new TreeSet<>();
        for (Port.Key portKey : portKeys)
        {
            // The port's toString value is written under the attribute name PortWWN.
            ivVolumeIds.add(portKey.toString());
        }
        marshallKeys(writer, tabs, ivVolumeIds, "StorageNodePortRef", "PortWWN");
    }

    public static final class StorageNodeKey implements Key<StorageNodeKey>, Serializable
    {
        private static final long serialVersionUID = -4764344959884726182L;
        private final String uuid;
        private final Storage.StorageKey storageKey;

        public StorageNodeKey(String uuid, Storage.StorageKey storageKey)
        {
            this.uuid = uuid;
            this.storageKey = storageKey;
        }

        @Override
        public final int compareTo(StorageNodeKey o)
        {
            // Orders keys by storage first and then by uuid. The TreeSets in this file depend on
            // this ordering.
            int i = storageKey.compareTo(o.storageKey);

            if (i != 0)
                return i;

            i = uuid.compareTo(o.uuid);

            if (i != 0)
                return i;

            return 0;
        }

        @Override
        public final boolean equals(final Object o)
        {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            final StorageNodeKey that = (StorageNodeKey) o;

            // Equality and hashCode look only at the uuid and ignore storageKey, while compareTo
            // also compares storageKey.
            if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null)
                return false;

            return true;
        }

        @Override
        public final int hashCode()
        {
            return uuid != null ? uuid.hashCode() : 0;
        }

        @Override
        public final String toString()
        {
            // Returns the bare uuid. This is the form marshallStoragePoolKeys-style code sees when
            // it calls toString on a key.
            return uuid;
        }

        public final String getUuid()
        {
            return uuid;
        }
    }
}
