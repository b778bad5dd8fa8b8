/*
 * Holds one collected host record (identifier, resource type, name, domain, IP, OS, CPU count and
 * memory in MB) as an OriginObject keyed by identifier and resource type. getKey wraps those two
 * fields in FsHostKey, whose constructor asserts both are non-null, so they must be set before
 * getKey is called. update copies the six descriptive fields from another FsHost only when at
 * least one differs, and reports the outcome through the inherited change flag. The nested
 * DynamicAttributes type carries a last-report time kept apart from these fields.
 */
package com.soltevo.oci.server.hostcollection.dataobject;

import com.soltevo.oci.platform.common.util.Assert;
import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;

public class FsHost extends OriginObject{
    private static final long serialVersionUID = 1L;

    /**
     * identifier and resourceType form the key and are assigned only in the constructors; neither
     * update method changes them.
     */
    private String identifier;
    private ResourceType resourceType;
    private String name;
    private String domain;
    private String ip;
    private String os;
    private int cpuCount;
    private int memoryInMB;
    
    /**
     * No-argument constructor that only code inside this class can call; every field keeps its
     * Java default (null or 0).
     */
    private FsHost() {
        super();
    }
    
    /**
     * Takes a host with its stored history state: dbVersion, start, end and update times and the
     * insert and terminate flags go to OriginObject as given, and the host fields are assigned
     * directly.
     */
    public FsHost(Long id, Long originId, String identifier, ResourceType resourceType, String name, String domain,
            String ip, String os, int cpuCount, int memoryInMB,
            int dbVersion, long startTime, long endTime, long updateTime, boolean insert, boolean terminate) {
        super(id, originId, dbVersion, startTime, endTime, updateTime, insert, terminate);

        this.identifier = identifier;
        this.resourceType = resourceType;
        this.name = name;
        this.domain = domain;
        this.ip = ip;
        this.os = os;
        this.cpuCount = cpuCount;
        this.memoryInMB = memoryInMB;
    }
    
    /**
     * Passes only id and originId to OriginObject; the rest of the inherited state is left to that
     * two-argument super constructor.
     */
    public FsHost(Long id, Long originId, String identifier, ResourceType resourceType, String name, String domain,
            String ip, String os, int cpuCount, int memoryInMB) {
        super(id, originId);

        this.identifier = identifier;
        this.resourceType = resourceType;
        this.name = name;
        this.domain = domain;
        this.ip = ip;
        this.os = os;
        this.cpuCount = cpuCount;
        this.memoryInMB = memoryInMB;        
    }
    
    @Override
    public boolean update(OriginObject originObject) {
        FsHost newHost = (FsHost)originObject;
        return update(newHost.getName(), newHost.getDomain(), newHost.getIp(), newHost.getOs(), newHost.getCpuCount(), newHost.getMemoryInMB());
    }
    
    public boolean update(String name, String domain, String ip, String os, int cpuCount, int memoryInMB) {
        // setUnchanged() runs on every call before the comparison, setUpdated() only when a field
        // differs, and isUpdate() is read last, so the order of these three calls matters.
        setUnchanged(); 
        
        // Each string test is a null-safe inequality, x != null ? !x.equals(y) : y != null, and
        // the leading ! turns it into equality with two nulls counting as equal; for example a new
        // name "h1" over a stored null gives true, negated false, so control falls to the else
        // branch.
        if (!(name != null ? !name.equals(this.name) : this.name != null) &&
                !(domain != null ? !domain.equals(this.domain) : this.domain != null) &&
                !(ip != null ? !ip.equals(this.ip) : this.ip != null) &&
                !(os != null ? !os.equals(this.os) : this.os != null) &&
                cpuCount == this.cpuCount &&
                memoryInMB == this.memoryInMB){
            
        } else {
            // All six fields are overwritten together, unchanged ones included, and setUpdated()
            // follows the assignments.
            this.name = name;
            this.domain = domain;
            this.ip = ip;
            this.os = os;
            this.cpuCount = cpuCount;
            this.memoryInMB = memoryInMB;
            setUpdated();
        }
        
        return isUpdate();
    }
    
    @Override
    public Key getKey() {
        // Builds a new key on every call; a null identifier or resourceType is caught by the
        // Assert checks in the FsHostKey constructor.
        return new FsHostKey(identifier, resourceType);
    }
    
    /**
     * Identity of a host: two keys are equal only with the same identifier string and the same
     * resourceType constant, and hashCode folds in exactly those two fields, keeping it consistent
     * with equals.
     */
    public static class FsHostKey extends Key<FsHost> {
        private static final long serialVersionUID = 1L;

        String identifier;
        ResourceType resourceType;

        public FsHostKey(String identifier, ResourceType resourceType) {
            super(FsHost.class);
            Assert.isNotNull(identifier, "identifier can not be null");
            Assert.isNotNull(resourceType, "resourceType can not be null");
            this.identifier = identifier;
            this.resourceType = resourceType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof FsHostKey))
                return false;

            FsHostKey that = (FsHostKey)o;

            // Both fields passed Assert.isNotNull in the constructor, so they are dereferenced
            // here without null guards.
            if (!identifier.equals(that.identifier))
                return false;
            if (resourceType != that.resourceType)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = identifier.hashCode();
            // Uses the 31-multiplier combination; an enum constant's hashCode is identity-based,
            // so this value can differ between JVM runs even for equal keys.
            result = 31 * result + resourceType.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "FsHostKey{" +
            "identifier='" + identifier + '\'' +
                    ", resourceType=" + resourceType +
                    '}';
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public String getIp() {
        return ip;
    }

    public String getOs() {
        return os;
    }

    public int getCpuCount() {
        return cpuCount;
    }

    public int getMemoryInMB() {
        return memoryInMB;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof FsHost))
            return false;
        // OriginObject's own fields are compared first through super.equals, then every host
        // field, the key fields included.
        if (!super.equals(o))
            return false;

        FsHost fsHost = (FsHost)o;

        if (cpuCount != fsHost.cpuCount)
            return false;
        if (memoryInMB != fsHost.memoryInMB)
            return false;
        if (domain != null ? !domain.equals(fsHost.domain) : fsHost.domain != null)
            return false;
        if (identifier != null ? !identifier.equals(fsHost.identifier) : fsHost.identifier != null)
            return false;
        if (ip != null ? !ip.equals(fsHost.ip) : fsHost.ip != null)
            return false;
        if (name != null ? !name.equals(fsHost.name) : fsHost.name != null)
            return false;
        if (os != null ? !os.equals(fsHost.os) : fsHost.os != null)
            return false;
        if (resourceType != fsHost.resourceType)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mirrors equals: super.hashCode() seeds the value and each field is folded in as 31 *
        // result + h, with a null string adding 0.
        result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
        result = 31 * result + (resourceType != null ? resourceType.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (domain != null ? domain.hashCode() : 0);
        result = 31 * result + (ip != null ? ip.hashCode() : 0);
        result = 31 * result + (os != null ? os.hashCode() : 0);
        result = 31 * result + cpuCount;
        result = 31 * result + memoryInMB;
        return result;
    }

    @Override
    public String toString() {
        return "FsHost{" +
                "identifier='" + identifier + '\'' +
                ", resourceType=" + resourceType +
                ", name='" + name + '\'' +
                ", domain='" + domain + '\'' +
                ", ip='" + ip + '\'' +
                ", os='" + os + '\'' +
                ", cpuCount=" + cpuCount +
                ", memoryInMB=" + memoryInMB +
                '}';
    }

    /**
     * Holds a single value, lastReportTime, which alone decides equals and hashCode here.
     */
    public static class DynamicAttributes extends AbstractDynamicAttributes {
        private static final long serialVersionUID = 1L;

        private long lastReportTime;

        /**
         * No-argument constructor callable only from inside FsHost; lastReportTime stays 0.
         */
        private DynamicAttributes() {}

        public DynamicAttributes(Long objId, long lastReportTime) {
            // Passes 0 as the second superclass argument, and calcDbHashCode() runs only after
            // lastReportTime is assigned, so the field is already set when that call happens.
            super(objId, 0);
            this.lastReportTime = lastReportTime;
            this.calcDbHashCode();
        }

        /**
         * Takes updateTime and dbHashCode as given rather than calling calcDbHashCode() as the
         * two-argument constructor does.
         */
        public DynamicAttributes(Long objId, long lastReportTime, long updateTime, int dbHashCode) {
            super(objId, updateTime, dbHashCode);
            this.lastReportTime = lastReportTime;
        }

        public long getLastReportTime() {
            return lastReportTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof DynamicAttributes))
                return false;

            DynamicAttributes that = (DynamicAttributes)o;

            // Only lastReportTime is compared; nothing from AbstractDynamicAttributes takes part
            // in equality.
            if (lastReportTime != that.lastReportTime)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit value into 32 bits as Long.hashCode does: for 0x100000002 the high
            // word is 1, XOR gives 0x100000003, and the int cast keeps 3.
            return (int)(lastReportTime ^ (lastReportTime >>> 32));
        }
    }
}
