/*
 * Records what one source resolved about one WWN: the alias, object type, address, firmware and a
 * set of host details, as a history record with change tracking inherited from OriginObject. The
 * key is made from source and wwn, and update leaves those two fields alone. update compares every
 * other field and rewrites all of them together when any one differs. equals and hashCode cover
 * the same set of fields, which is all of them except objectType, plus inherited state. The nested
 * WwnAliasKey gives keys their equality and ordering by source, then by wwn.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.soltevo.ci.ar.resolve.ResolveSource;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.types.ObjectType;

import java.io.Serializable;

public class WwnAlias extends OriginObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Part of the key and the first field in key ordering; update never replaces it.
     */
    private ResolveSource source; // Source we used to resolve Types
    /**
     * Unlike source, this description is compared and replaced by update.
     */
    private String sourceDescription;
    /**
     * The second half of the key; update never replaces it.
     */
    private String wwn; // WWN for the Type
    private ObjectType objectType; // Type of object
    private String alias; // Current alias
    private String ip; // IP address
    private String firmware; // Firmware version
    private String hostOs; // type of the OS running on the host
    private long hostFsFree; // Free space in the filesystem
    private long hostFsTotal; // total filesystem space
    /**
     * Held as a String while free and total space are longs, so it is compared with equals rather
     * than ==.
     */
    private String hostFsUsed;
    private int hostCpuCount;
    private int hostDbCount;
    private String hostDomain;
    private int hostInstalledMemory;
    private String hostModel;
    private String hostOsClass;
    private String hostOsLevel;
    private String hostOsRelease;
    private String hostVendorName;

    /**
     * Leaves every field at its default and can only be reached from inside the class or by
     * reflection.
     */
    private WwnAlias()
    {
    }

    /**
     * The full form also restores the change id, times and create/terminate flags, which it passes
     * to OriginObject.
     */
    public WwnAlias(
            Long id,
            Long originId,
            ResolveSource source,
            String sourceDescription,
            String wwn,
            ObjectType objectType,
            String alias,
            String ip,
            String firmware,
            String hostOs,
            long hostFsFree,
            long hostFsTotal,
            String hostFsUsed,
            int hostCpuCount,
            int hostDbCount,
            String hostDomain,
            int hostInstalledMemory,
            String hostModel,
            String hostOsClass,
            String hostOsLevel,
            String hostOsRelease,
            String hostVendorName,
            int changeId,
            long startTime,
            long endTime,
            long createTime,
            boolean isCreate,
            boolean isTerminate)
    {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.source = source;
        this.sourceDescription = sourceDescription;
        this.wwn = wwn;
        this.alias = alias;
        this.objectType = objectType;
        this.ip = ip;
        this.firmware = firmware;
        this.hostOs = hostOs;
        this.hostFsFree = hostFsFree;
        this.hostFsTotal = hostFsTotal;
        this.hostFsUsed = hostFsUsed;
        this.hostCpuCount = hostCpuCount;
        this.hostDbCount = hostDbCount;
        this.hostDomain = hostDomain;
        this.hostInstalledMemory = hostInstalledMemory;
        this.hostModel = hostModel;
        this.hostOsClass = hostOsClass;
        this.hostOsLevel = hostOsLevel;
        this.hostOsRelease = hostOsRelease;
        this.hostVendorName = hostVendorName;
    }

    /**
     * Without history arguments, only id and originId reach OriginObject, and the rest of its
     * state is left as that constructor sets it.
     */
    public WwnAlias(
            Long id,
            Long originId,
            ResolveSource source,
            String sourceDescription,
            String wwn,
            ObjectType objectType,
            String alias,
            String ip,
            String firmware,
            String hostOs,
            long hostFsFree,
            long hostFsTotal,
            String hostFsUsed,
            int hostCpuCount,
            int hostDbCount,
            String hostDomain,
            int hostInstalledMemory,
            String hostModel,
            String hostOsClass,
            String hostOsLevel,
            String hostOsRelease,
            String hostVendorName)
    {
        super(id, originId);
        this.source = source;
        this.sourceDescription = sourceDescription;
        this.wwn = wwn;
        this.alias = alias;
        this.objectType = objectType;
        this.ip = ip;
        this.firmware = firmware;
        this.hostOs = hostOs;
        this.hostFsFree = hostFsFree;
        this.hostFsTotal = hostFsTotal;
        this.hostFsUsed = hostFsUsed;
        this.hostCpuCount = hostCpuCount;
        this.hostDbCount = hostDbCount;
        this.hostDomain = hostDomain;
        this.hostInstalledMemory = hostInstalledMemory;
        this.hostModel = hostModel;
        this.hostOsClass = hostOsClass;
        this.hostOsLevel = hostOsLevel;
        this.hostOsRelease = hostOsRelease;
        this.hostVendorName = hostVendorName;
    }

    @Override
    public boolean update(OriginObject newObject)
    {
        // Throws ClassCastException for any other OriginObject type; source and wwn are not passed
        // on because they make up the key.
        WwnAlias newWwnAlias = (WwnAlias) newObject;
        return update(
                newWwnAlias.getAlias(),
                newWwnAlias.getSourceDescription(),
                newWwnAlias.getObjectType(),
                newWwnAlias.getIp(),
                newWwnAlias.getFirmware(),
                newWwnAlias.getHostOs(),
                newWwnAlias.getHostFsFree(),
                newWwnAlias.getHostFsTotal(),
                newWwnAlias.getHostFsUsed(),
                newWwnAlias.getHostCpuCount(),
                newWwnAlias.getHostDbCount(),
                newWwnAlias.getHostDomain(),
                newWwnAlias.getHostInstalledMemory(),
                newWwnAlias.getHostModel(),
                newWwnAlias.getHostOsClass(),
                newWwnAlias.getHostOsLevel(),
                newWwnAlias.getHostOsRelease(),
                newWwnAlias.getHostVendorName());
    }

    public boolean update(
            String newAlias,
            String newSourceDescription,
            ObjectType newObjectType,
            String newIp,
            String newFirmware,
            String newHostOs,
            long newHostFsFree,
            long newHostFsTotal,
            String newHostFsUsed,
            int newHostCpuCount,
            int newHostDbCount,
            String newHostDomain,
            int newHostInstalledMemory,
            String newHostModel,
            String newHostOsClass,
            String newHostOsLevel,
            String newHostOsRelease,
            String newHostVendorName)
    {
        // Resetting first makes the returned value reflect only this comparison and not a flag set
        // by an earlier call.
        setUnchanged(); // Confirmed to not be updated yet
        // All values must be the same to be considered unchanged
        if (!(newAlias.equals(alias) &&
              newSourceDescription.equals(sourceDescription) &&
              newObjectType.equals(objectType) &&
              newIp.equals(ip) &&
              newFirmware.equals(firmware) &&
              newHostOs.equals(hostOs) &&
              newHostFsFree == hostFsFree &&
              newHostFsTotal == hostFsTotal &&
              newHostFsUsed.equals(hostFsUsed) &&
              newHostCpuCount == hostCpuCount &&
              newHostDbCount == hostDbCount &&
              newHostDomain.equals(hostDomain) &&
              newHostInstalledMemory == hostInstalledMemory &&
              newHostModel.equals(hostModel) &&
              newHostOsClass.equals(hostOsClass) &&
              newHostOsLevel.equals(hostOsLevel) &&
              newHostOsRelease.equals(hostOsRelease) &&
              newHostVendorName.equals(hostVendorName)))
        {
            // We only update the things that can change over time
            alias = newAlias;
            // The assignments are unconditional inside the branch, so fields whose values already
            // matched are rewritten with the same values.
            sourceDescription = newSourceDescription;
            objectType = newObjectType;
            ip = newIp;
            firmware = newFirmware;
            hostOs = newHostOs;
            hostFsFree = newHostFsFree;
            hostFsTotal = newHostFsTotal;
            hostFsUsed = newHostFsUsed;
            hostCpuCount = newHostCpuCount;
            hostDbCount = newHostDbCount;
            hostDomain = newHostDomain;
            hostInstalledMemory = newHostInstalledMemory;
            hostModel = newHostModel;
            hostOsClass = newHostOsClass;
            hostOsLevel = newHostOsLevel;
            hostOsRelease = newHostOsRelease;
            hostVendorName = newHostVendorName;
            // Marked only when at least one of the eighteen compared values differed.
            setUpdated();
        }
        // Returns false when every compared value matched, because the flag was cleared at the
        // start of the call and not set again.
        return isUpdate();
    }

    @Override
    public ObjectType getObjectType()
    {
        // Returns the stored type, which update replaces but which equals and hashCode ignore.
        return objectType;
    }

    public ResolveSource getSource()
    {
        return source;
    }

    public String getSourceDescription()
    {
        return sourceDescription;
    }

    public String getAlias()
    {
        return alias;
    }

    public String getWwn()
    {
        return wwn;
    }

    public String getIp()
    {
        return ip;
    }

    public String getFirmware()
    {
        return firmware;
    }

    public String getHostOs()
    {
        return hostOs;
    }

    public long getHostFsFree()
    {
        return hostFsFree;
    }

    public long getHostFsTotal()
    {
        return hostFsTotal;
    }

    public String getHostFsUsed()
    {
        return hostFsUsed;
    }

    public int getHostCpuCount()
    {
        return hostCpuCount;
    }

    public int getHostDbCount()
    {
        return hostDbCount;
    }

    public String getHostDomain()
    {
        return hostDomain;
    }

    public int getHostInstalledMemory()
    {
        return hostInstalledMemory;
    }

    public String getHostModel()
    {
        return hostModel;
    }

    public String getHostOsClass()
    {
        return hostOsClass;
    }

    public String getHostOsLevel()
    {
        return hostOsLevel;
    }

    public String getHostOsRelease()
    {
        return hostOsRelease;
    }

    public String getHostVendorName()
    {
        return hostVendorName;
    }

    public void setSource(ResolveSource source)
    {
        this.source = source;
    }

    public void setSourceDescription(String sourceDescription)
    {
        this.sourceDescription = sourceDescription;
    }

    public void setWwn(String wwn)
    {
        this.wwn = wwn;
    }

    public void setObjectType(ObjectType objectType)
    {
        this.objectType = objectType;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public void setHostOs(String hostOs)
    {
        this.hostOs = hostOs;
    }

    public void setHostFsFree(long hostFsFree)
    {
        this.hostFsFree = hostFsFree;
    }

    public void setHostFsTotal(long hostFsTotal)
    {
        this.hostFsTotal = hostFsTotal;
    }

    public void setHostFsUsed(String hostFsUsed)
    {
        this.hostFsUsed = hostFsUsed;
    }

    public void setHostCpuCount(int hostCpuCount)
    {
        this.hostCpuCount = hostCpuCount;
    }

    public void setHostDbCount(int hostDbCount)
    {
        this.hostDbCount = hostDbCount;
    }

    public void setHostDomain(String hostDomain)
    {
        this.hostDomain = hostDomain;
    }

    public void setHostInstalledMemory(int hostInstalledMemory)
    {
        this.hostInstalledMemory = hostInstalledMemory;
    }

    public void setHostModel(String hostModel)
    {
        this.hostModel = hostModel;
    }

    public void setHostOsClass(String hostOsClass)
    {
        this.hostOsClass = hostOsClass;
    }

    public void setHostOsLevel(String hostOsLevel)
    {
        this.hostOsLevel = hostOsLevel;
    }

    public void setHostOsRelease(String hostOsRelease)
    {
        this.hostOsRelease = hostOsRelease;
    }

    public void setHostVendorName(String hostVendorName)
    {
        this.hostVendorName = hostVendorName;
    }

    @Override
    public Key getKey()
    {
        // Built fresh on each call from the current source and wwn, so setSource or setWwn changes
        // the key that later calls return.
        return new WwnAliasKey(source, wwn);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Uses instanceof, so an instance of a subclass can compare equal to a WwnAlias if the
        // other checks pass.
        if (!(o instanceof WwnAlias))
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }

        WwnAlias wwnAlias = (WwnAlias) o;

        // objectType is not among the compared fields, so two aliases that differ only in object
        // type are equal.
        return
                hostCpuCount == wwnAlias.hostCpuCount &&
                hostDbCount == wwnAlias.hostDbCount &&
                hostFsFree == wwnAlias.hostFsFree &&
                hostFsTotal == wwnAlias.hostFsTotal &&
                hostInstalledMemory == wwnAlias.hostInstalledMemory &&
                alias.equals(wwnAlias.alias) &&
                hostOs.equals(wwnAlias.hostOs) &&
                hostDomain.equals(wwnAlias.hostDomain) &&
                hostModel.equals(wwnAlias.hostModel) &&
                hostOsClass.equals(wwnAlias.hostOsClass) &&
                hostOsLevel.equals(wwnAlias.hostOsLevel) &&
                hostOsRelease.equals(wwnAlias.hostOsRelease) &&
                hostVendorName.equals(wwnAlias.hostVendorName) &&
                ip.equals(wwnAlias.ip) &&
                firmware.equals(wwnAlias.firmware) &&
                hostFsUsed.equals(wwnAlias.hostFsUsed) &&
                source.equals(wwnAlias.source) &&
                sourceDescription.equals(wwnAlias.sourceDescription) &&
                wwn.equals(wwnAlias.wwn);
    }

    @Override
    public int hashCode()
    {
        // Starts from the inherited hash and mixes in each field with a multiplier of 29. It
        // leaves out objectType, as equals does, so equal objects get equal hashes.
        int result = super.hashCode();
        result = 29 * result + source.hashCode();
        result = 29 * result + sourceDescription.hashCode();
        result = 29 * result + alias.hashCode();
        result = 29 * result + wwn.hashCode();
        result = 29 * result + ip.hashCode();
        result = 29 * result + firmware.hashCode();
        result = 29 * result + hostOs.hashCode();
        // The long fields are folded by XOR-ing their high and low 32-bit halves before mixing.
        result = 29 * result + (int) (hostFsFree ^ (hostFsFree >>> 32));
        result = 29 * result + (int) (hostFsTotal ^ (hostFsTotal >>> 32));
        result = 29 * result + hostFsUsed.hashCode();
        result = 29 * result + hostCpuCount;
        result = 29 * result + hostDbCount;
        result = 29 * result + hostInstalledMemory;
        result = 29 * result + hostDomain.hashCode();
        result = 29 * result + hostModel.hashCode();
        result = 29 * result + hostOsClass.hashCode();
        result = 29 * result + hostOsLevel.hashCode();
        result = 29 * result + hostOsRelease.hashCode();
        result = 29 * result + hostVendorName.hashCode();
        return result;
    }

    /**
     * Identifies an alias by source and wwn alone, matching the two fields that update never
     * changes.
     */
    @SuppressWarnings("rawtypes")
    public static class WwnAliasKey extends Key<WwnAlias>
    {
        private static final long serialVersionUID = 1L;

        private ResolveSource source;
        private String wwn;

        public WwnAliasKey(ResolveSource source, String wwn)
        {
            super(WwnAlias.class);
            this.source = source;
            this.wwn = wwn;
        }

        @SuppressWarnings("unchecked")
        public int compareTo(Key o)
        {
            WwnAliasKey wwnAliasKey = (WwnAliasKey) o;
            // Orders by source first. wwn is only consulted when the sources compare equal; for
            // example, with equal sources, wwn "a" against "b" gives a negative result.
            int sCmp = source.compareTo(wwnAliasKey.source);
            if (sCmp != 0)
            {
                return sCmp;
            }

            sCmp = wwn.compareTo(wwnAliasKey.wwn);
            if (sCmp != 0)
            {
                return sCmp;
            }

            // Reached only when both comparisons gave 0, so the result here is always 0.
            return sCmp;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof WwnAliasKey))
            {
                return false;
            }

            WwnAliasKey wwnAliasKey = (WwnAliasKey) o;

            // Equality uses the same two fields as compareTo, so keys that compare as 0 are also
            // equal.
            return source.equals(wwnAliasKey.source) &&
                   wwn.equals(wwnAliasKey.wwn);
        }

        @Override
        public int hashCode()
        {
            // Combines the source and wwn hashes with the multiplier 29, consistent with the two
            // fields that equals checks.
            int result = source.hashCode();
            result = 29 * result + wwn.hashCode();
            return result;
        }

        @Override
        public String toString()
        {
            // Prints only the two key fields.
            return "Volume{" +
                   "source='" + source + '\'' +
                   ", wwn='" + wwn + '\'' +
                   '}';
        }
    }
}
