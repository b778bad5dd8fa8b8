/*
 * Models one mirror relationship read from an IBM SVC cluster as an XML "Mirror" node under its
 * parent IbmSvcCluster. The relationship is fixed at construction by a master and an auxiliary
 * virtual disk, each scoped by its own cluster ID. The nested Key combines those two disk keys
 * with the parent cluster key. Name and status are filled in later through setters, and
 * marshallAttributes writes all of them as XML attributes. The nested MirrorType enum registers
 * each constant in a shared static map by its device string, which getMirrorTypeEnum uses to turn
 * the raw type string into a mirror type and synchronization mode.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronizationMode;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronizationState;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class IbmSvcMirror
        extends XMLNode<IbmSvcCluster>
{
    /**
     * Lookup from the device's type string to a MirrorType, shared by all mirrors; only the
     * MirrorType constructor fills it, so it stays empty until that enum is first used.
     */
    private static final Map<String, MirrorType> validMirrorDisplayStrings = new HashMap<String, MirrorType>();
    private final String type;
    private final Key key;
    private final IbmSvcCluster.Key masterClusterKey;
    private final IbmSvcCluster.Key auxClusterKey;
    private final String masterVDiskName;
    private final String auxVDiskName;

    private String name;
    private String status;

    /**
     * The master and aux clusters may differ from the parent cluster. Each disk key is built from
     * its own cluster key, so equal disk IDs on different clusters give different mirror keys. The
     * raw type string is kept unchanged and mapped only on demand.
     */
    IbmSvcMirror(IbmSvcCluster parent, String masterClusterID, String masterVDiskID, String masterVDiskName,
            String auxClusterID, String auxVDiskID, String auxVDiskName, String type)
    {
        super(parent, "Mirror");
        this.type = type;
        this.masterClusterKey = new IbmSvcCluster.Key(masterClusterID);
        this.masterVDiskName = masterVDiskName;
        IbmSvcVDisk.Key masterVDiskKey = new IbmSvcVDisk.Key(masterClusterKey, masterVDiskID);
        this.auxClusterKey = new IbmSvcCluster.Key(auxClusterID);
        this.auxVDiskName = auxVDiskName;
        IbmSvcVDisk.Key auxVDiskKey = new IbmSvcVDisk.Key(auxClusterKey, auxVDiskID);
        this.key = new Key(parent.getKey(), masterVDiskKey, auxVDiskKey);
    }

    public String getType()
    {
        return type; 
    }

    /**
     * Looks the raw type up by exact, case-sensitive match: "metro" gives METRO, while "Metro" or
     * any unregistered string gives UNKNOWN. A null type finds the null key, which VOLUME_MIRROR
     * holds.
     */
    public MirrorType getMirrorTypeEnum()
    {
        // Referencing MirrorType here initializes the enum, and so fills
        // validMirrorDisplayStrings, before the next line reads the map.
        MirrorType mirrorType = MirrorType.UNKNOWN;
        if (validMirrorDisplayStrings.containsKey(type)) {
            mirrorType = validMirrorDisplayStrings.get(type);
        }
        return mirrorType;
    }

    public IbmSvcVDisk.Key getMasterVDiskKey()
    {
        return this.key.getMasterVDiskKey();
    }
    
    public IbmSvcVDisk.Key getAuxVDiskKey()
    {
        return this.key.getAuxVDiskKey();
    }
    
    public IbmSvcCluster.Key getMasterClusterKey()
    {
        return this.masterClusterKey;
    }
    
    public IbmSvcCluster.Key getAuxClusterKey()
    {
        return this.auxClusterKey;
    }
    
    public String getMasterVDiskName()
    {
        return this.masterVDiskName;
    }
    
    public String getAuxVDiskName()
    {
        return this.auxVDiskName;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getStatus()
    {
        return this.status;
    }
    
    /**
     * Case-insensitive: "online" or "Online" maps to SYNCRONIZED, while a status never set through
     * setStatus, or any other value, maps to UNKNOWN.
     */
    public StorageSynchronizationState getStorageSynchronizationState() {
        if (status == null) {
            return StorageSynchronizationState.UNKNOWN;
        }
        switch (status.toLowerCase()) {
        case "online":
            return StorageSynchronizationState.SYNCRONIZED;
        default:
            return StorageSynchronizationState.UNKNOWN;
        }
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
    
    @Override
    public Key getKey()
    {
        return this.key;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " " + this.key.getKeyValue();
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException
    {
        super.marshallAttributes(writer);
        addAttribute(writer, "mirrorName", this.name);
        addAttribute(writer, "mirrorStatus", this.status);
        addAttribute(writer, "masterClusterId", this.masterClusterKey.getClusterID());
        addAttribute(writer, "auxClusterId", this.auxClusterKey.getClusterID());
        // The disk IDs are read from the key, since the mirror keeps only the disk names and the
        // cluster keys as separate fields.
        addAttribute(writer, "masterVDiskId", getKey().getMasterVDiskKey().getvDiskID());
        addAttribute(writer, "auxVDiskId", getKey().getAuxVDiskKey().getvDiskID());
        addAttribute(writer, "type", type);
        addAttribute(writer, "masterVDiskName", masterVDiskName);
        addAttribute(writer, "auxVDiskName", auxVDiskName);
    }

    /**
     * Identifies a IbmSvcMirror uniquely within it's parent IbmSvcCluster<br>
     */
    public static final class Key
            extends KeyBase
            implements com.seldania.sanscreen.acquisition.schema.Key<Key>
    {
        /**
         * Parent cluster key; each of the two disk keys below was built with its own cluster key,
         * which can differ from this one.
         */
        private final IbmSvcCluster.Key parentClusterID;
        private final IbmSvcVDisk.Key masterVDiskKey;
        private final IbmSvcVDisk.Key auxVDiskKey;

        @SuppressWarnings("hiding")
        public Key(IbmSvcCluster.Key parentClusterID, IbmSvcVDisk.Key masterVDiskKey, IbmSvcVDisk.Key auxVDiskKey)
        {
            super();
            this.parentClusterID = parentClusterID;
            this.masterVDiskKey = masterVDiskKey;
            this.auxVDiskKey = auxVDiskKey;
        }

        public IbmSvcCluster.Key getParentClusterID()
        {
            return this.parentClusterID;
        }

        public IbmSvcVDisk.Key getMasterVDiskKey()
        {
            return this.masterVDiskKey;
        }
        
        public IbmSvcVDisk.Key getAuxVDiskKey()
        {
            return this.auxVDiskKey;
        }

        @Override
        public String getKeyValue()
        {
            // Joins the three parts with dots in the order parent cluster, master disk, aux disk,
            // each rendered by its own getKeyValue.
            return this.parentClusterID.getKeyValue() + "." + this.masterVDiskKey.getKeyValue() + "." + this.auxVDiskKey.getKeyValue();
        }

        @Override
        public final boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Key that = (Key) o;

            // Each part may be null, and two null parts count as equal.
            if (this.parentClusterID != null ? !this.parentClusterID.equals(that.parentClusterID) : that.parentClusterID != null) {
                return false;
            }
            if (this.masterVDiskKey != null ? !this.masterVDiskKey.equals(that.masterVDiskKey) : that.masterVDiskKey != null) {
                return false;
            }
            if (this.auxVDiskKey != null ? !this.auxVDiskKey.equals(that.auxVDiskKey) : that.auxVDiskKey != null) {
                return false;
            }

            return true;
        }

        @Override
        public final int hashCode()
        {
            // Combines the three part hashes with multiplier 29, a null part counting as 0: hashes
            // a, b and c give 29*(29*a+b)+c, that is 841a+29b+c.
            int result = this.parentClusterID != null ? this.parentClusterID.hashCode() : 0;
            result = 29 * result + (this.masterVDiskKey != null ? this.masterVDiskKey.hashCode() : 0);
            result = 29 * result + (this.auxVDiskKey != null ? this.auxVDiskKey.hashCode() : 0);
            return result;
        }

        /**
         * Orders by master disk key, then aux disk key, then parent cluster, which is a different
         * order from getKeyValue. Unlike equals, it needs all three parts of both keys to be
         * non-null.
         */
        @Override
        public int compareTo(Key otherKey)
        {
            // PRQA S 2685 SUPPRESS_1
            int i = this.masterVDiskKey.compareTo(otherKey.masterVDiskKey);
            if (i != 0) {
                return i;
            }
            i = this.auxVDiskKey.compareTo(otherKey.auxVDiskKey);
            if (i != 0) {
                return i;
            }

            return this.parentClusterID.compareTo(otherKey.parentClusterID);
            // PRQA L:SUPPRESS_1
        }
    }

    /**
     * Each constant pairs the type string the device reports with a display string and a
     * synchronization mode; metro is synchronous and global asynchronous.
     */
    public static enum MirrorType {
        UNKNOWN("unknown", "Unknown", StorageSynchronizationMode.UNKNOWN),
        EMPTY_GROUP("empty_group", "Empty Group", StorageSynchronizationMode.UNKNOWN),
        METRO("metro", "MetroMirror", StorageSynchronizationMode.SYNCHRONOUS),
        GLOBAL("global", "GlobalMirror", StorageSynchronizationMode.ASYNCHRONOUS),
        /**
         * FLASH_COPY and VOLUME_MIRROR have no device string, so both register under the null key.
         * VOLUME_MIRROR is constructed later and is the one left there, and neither can be reached
         * from a non-null type string.
         */
        FLASH_COPY(null, "FlashCopy", StorageSynchronizationMode.SYNCHRONOUS),
        VOLUME_MIRROR(null, "VolumeMirror", StorageSynchronizationMode.SYNCHRONOUS);

        private final String deviceDisplayString;
        private final String sanscreenDisplayString;
        private final StorageSynchronizationMode synchMode;

        private MirrorType(String deviceDisplayString, String sanscreenDisplayString, StorageSynchronizationMode synchMode) {
            this.deviceDisplayString = deviceDisplayString;
            this.sanscreenDisplayString = sanscreenDisplayString;
            this.synchMode = synchMode;
            // Registers this constant in the enclosing class's map while the enum initializes; a
            // later constant with the same device string replaces an earlier one.
            validMirrorDisplayStrings.put(deviceDisplayString, this);
        }

        public String getDeviceDisplayString() {
            return deviceDisplayString;
        }

        public String getSanscreenDisplayString() {
            return sanscreenDisplayString;
        }

        public StorageSynchronizationMode getStorageSynchronizationMode() {
            return synchMode;
        }
    }
}
