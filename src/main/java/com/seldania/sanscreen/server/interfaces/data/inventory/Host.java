/*
 * A serializable host record that extends the time-bounded HistoryObject with identity, network,
 * operating system, CPU, memory, NIC, database and file system details. Instances are filled
 * either by the full constructor, which passes the id and the three validity times up to
 * HistoryObject, or by the no-argument constructor followed by setters. Equality and hashing first
 * defer to HistoryObject and then cover every one of the twenty host fields, so two records match
 * only when the inherited state and all host values agree.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Host represents a host.
 */
public class Host extends HistoryObject implements Serializable
{
    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** Host identifier. */
    private String identifier;

    /** IP address of host. */
    private String ip;

    /** Host name. */
    private String name;

    /**
     * These fields have no defaults of their own, so after the no-argument constructor the ints
     * hold 0, dead is false and the strings are null; equals and hashCode treat those values like
     * any other.
     */
    private boolean dead;
    private int cpuCount;
    private int cpuSpeed;
    private int dbCount;
    private String domain;
    private String fsFree;
    private String fsTotal;
    private String fsUsed;
    private int installedMemory;
    private String model;
    private int nicCount;
    private int nicSpeed;
    private String os;
    private String osClass;
    private String osLevel;
    private String osRelease;
    private String vendorName;

    /** Default constructor */
    public Host()
    {

    }

    /**
     * Arguments are copied in unchanged, with no validation or trimming, and the order of the
     * assignments has no effect since each field is set exactly once.
     */
    public Host(final long objId,
            final Date startTime, final Date endTime, final Date createTime,
            final String identifier, final String ip, final String name,
            final boolean dead, final int cpuCount, final int cpuSpeed, final int dbCount,
            final String domain, final String fsFree, final String fsTotal, final String fsUsed,
            final int installedMemory, final String model, final int nicCount, final int nicSpeed,
            final String os, final String osClass, final String osLevel, final String osRelease,
            final String vendorName)
    {
        // The object id and the start, end and creation times belong to HistoryObject, which also
        // takes part in equals and hashCode below.
        super(objId, startTime, endTime, createTime);
        this.identifier = identifier;
        this.ip = ip;
        this.name = name;
        this.os = os;

        this.dead = dead;
        this.cpuCount = cpuCount;
        this.cpuSpeed = cpuSpeed;
        this.dbCount = dbCount;
        this.domain = domain;
        this.fsFree = fsFree;
        this.fsTotal = fsTotal;
        this.fsUsed = fsUsed;
        this.installedMemory = installedMemory;
        this.model = model;
        this.nicCount = nicCount;
        this.nicSpeed = nicSpeed;
        this.osClass = osClass;
        this.osLevel = osLevel;
        this.osRelease = osRelease;
        this.vendorName = vendorName;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(final String identifier)
    {
        this.identifier = identifier;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(final String ip)
    {
        this.ip = ip;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getOs()
    {
        return os;
    }

    public void setOs(final String os)
    {
        this.os = os;
    }

    public boolean isDead()
    {
        return dead;
    }

    public void setDead(boolean dead)
    {
        this.dead = dead;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    /**
     * The file system figures are kept as strings, so this class does no arithmetic, parsing or
     * unit conversion on them and returns exactly what was set.
     */
    public String getFsFree()
    {
        return fsFree;
    }

    public void setFsFree(String fsFree)
    {
        this.fsFree = fsFree;
    }

    public String getFsTotal()
    {
        return fsTotal;
    }

    public void setFsTotal(String fsTotal)
    {
        this.fsTotal = fsTotal;
    }

    public String getFsUsed()
    {
        return fsUsed;
    }

    public void setFsUsed(String fsUsed)
    {
        this.fsUsed = fsUsed;
    }

    public String getModel()
    {
        return model;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public int getNicCount()
    {
        return nicCount;
    }

    public void setNicCount(int nicCount)
    {
        this.nicCount = nicCount;
    }

    public int getNicSpeed()
    {
        return nicSpeed;
    }

    public void setNicSpeed(int nicSpeed)
    {
        this.nicSpeed = nicSpeed;
    }

    public String getOsClass()
    {
        return osClass;
    }

    public void setOsClass(String osClass)
    {
        this.osClass = osClass;
    }

    public String getOsLevel()
    {
        return osLevel;
    }

    public void setOsLevel(String osLevel)
    {
        this.osLevel = osLevel;
    }

    public String getOsRelease()
    {
        return osRelease;
    }

    public void setOsRelease(String osRelease)
    {
        this.osRelease = osRelease;
    }

    public String getVendorName()
    {
        return vendorName;
    }

    public void setVendorName(String vendorName)
    {
        this.vendorName = vendorName;
    }

    public int getCpuCount()
    {
        return cpuCount;
    }

    public void setCpuCount(int cpuCount)
    {
        this.cpuCount = cpuCount;
    }

    public int getCpuSpeed()
    {
        return cpuSpeed;
    }

    public void setCpuSpeed(int cpuSpeed)
    {
        this.cpuSpeed = cpuSpeed;
    }

    public int getDbCount()
    {
        return dbCount;
    }

    public void setDbCount(int dbCount)
    {
        this.dbCount = dbCount;
    }

    public int getInstalledMemory()
    {
        return installedMemory;
    }

    public void setInstalledMemory(int installedMemory)
    {
        this.installedMemory = installedMemory;
    }

    /**
     * Starts from the HistoryObject hash and folds in all twenty host fields in a fixed order,
     * multiplying by 31 at each step and counting a null string as 0; any field added to the class
     * has to be added here and in equals to keep the two consistent.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + cpuCount;
        result = prime * result + cpuSpeed;
        result = prime * result + dbCount;
        // The flag contributes 1231 or 1237, the same values Boolean.hashCode uses; because every
        // later step multiplies by the odd number 31 and adds the same terms, two hosts that
        // differ only in dead always get different hash codes even with int overflow.
        result = prime * result + (dead ? 1231 : 1237);
        result = prime * result + (domain == null ? 0 : domain.hashCode());
        result = prime * result + (fsFree == null ? 0 : fsFree.hashCode());
        result = prime * result + (fsTotal == null ? 0 : fsTotal.hashCode());
        result = prime * result + (fsUsed == null ? 0 : fsUsed.hashCode());
        result = prime * result + installedMemory;
        result = prime * result + (identifier == null ? 0 : identifier.hashCode());
        result = prime * result + (ip == null ? 0 : ip.hashCode());
        result = prime * result + (model == null ? 0 : model.hashCode());
        result = prime * result + (name == null ? 0 : name.hashCode());
        result = prime * result + nicCount;
        result = prime * result + nicSpeed;
        result = prime * result + (os == null ? 0 : os.hashCode());
        result = prime * result + (osClass == null ? 0 : osClass.hashCode());
        result = prime * result + (osLevel == null ? 0 : osLevel.hashCode());
        result = prime * result + (osRelease == null ? 0 : osRelease.hashCode());
        result = prime * result + (vendorName == null ? 0 : vendorName.hashCode());
        return result;
    }

    /**
     * The inherited comparison runs first, and the exact class check only after it, so an instance
     * of a subclass is never equal to a plain Host even when every field matches.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        Host other = (Host) obj;
        if (cpuCount != other.cpuCount)
            return false;
        if (cpuSpeed != other.cpuSpeed)
            return false;
        if (dbCount != other.dbCount)
            return false;
        if (dead != other.dead)
            return false;
        // String fields are compared null-safely: both null counts as equal, null against a value
        // does not, and otherwise String.equals decides, so the comparison is case-sensitive.
        if (domain == null) {
            if (other.domain != null)
                return false;
        } else if (!domain.equals(other.domain))
            return false;
        if (fsFree == null) {
            if (other.fsFree != null)
                return false;
        } else if (!fsFree.equals(other.fsFree))
            return false;
        if (fsTotal == null) {
            if (other.fsTotal != null)
                return false;
        } else if (!fsTotal.equals(other.fsTotal))
            return false;
        if (fsUsed == null) {
            if (other.fsUsed != null)
                return false;
        } else if (!fsUsed.equals(other.fsUsed))
            return false;
        // Numeric fields are compared as plain ints, so a host built with the no-argument
        // constructor, where each is 0, matches another only if its values are also 0.
        if (installedMemory != other.installedMemory)
            return false;
        if (identifier == null) {
            if (other.identifier != null)
                return false;
        } else if (!identifier.equals(other.identifier))
            return false;
        if (ip == null) {
            if (other.ip != null)
                return false;
        } else if (!ip.equals(other.ip))
            return false;
        if (model == null) {
            if (other.model != null)
                return false;
        } else if (!model.equals(other.model))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (nicCount != other.nicCount)
            return false;
        if (nicSpeed != other.nicSpeed)
            return false;
        if (os == null) {
            if (other.os != null)
                return false;
        } else if (!os.equals(other.os))
            return false;
        if (osClass == null) {
            if (other.osClass != null)
                return false;
        } else if (!osClass.equals(other.osClass))
            return false;
        if (osLevel == null) {
            if (other.osLevel != null)
                return false;
        } else if (!osLevel.equals(other.osLevel))
            return false;
        if (osRelease == null) {
            if (other.osRelease != null)
                return false;
        } else if (!osRelease.equals(other.osRelease))
            return false;
        if (vendorName == null) {
            if (other.vendorName != null)
                return false;
        } else if (!vendorName.equals(other.vendorName))
            return false;
        return true;
    }

    /**
     * Builds a single-line text of the host's own values, with strings wrapped in single quotes
     * and nulls shown as null; inherited HistoryObject state does not appear in the text.
     */
    @Override
    public String toString()
    {
        return "Host{" +
                "identifier='" + identifier + '\'' +
                ", ip='" + ip + '\'' +
                ", name='" + name + '\'' +
                ", dead=" + dead +
                ", cpuCount=" + cpuCount +
                ", dbCount=" + dbCount +
                ", domain='" + domain + '\'' +
                ", fsFree='" + fsFree + '\'' +
                ", fsTotal='" + fsTotal + '\'' +
                ", fsUsed='" + fsUsed + '\'' +
                ", installedMemory=" + installedMemory +
                ", model='" + model + '\'' +
                ", nicCount=" + nicCount +
                ", nicSpeed=" + nicSpeed +
                ", os='" + os + '\'' +
                ", osClass='" + osClass + '\'' +
                ", osLevel='" + osLevel + '\'' +
                ", osRelease='" + osRelease + '\'' +
                ", vendorName='" + vendorName + '\'' +
                '}';
    }
}
