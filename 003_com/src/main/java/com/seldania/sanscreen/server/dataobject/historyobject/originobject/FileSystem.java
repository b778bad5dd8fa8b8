/*
 * Models a file system as a history record owned by an origin, plus a nested holder for its
 * capacity figures and last report time. Identity comes from getKey, built from fsHostId and name.
 * update copies only the four descriptive fields from a newer record and reports, through the
 * inherited update flag, whether anything differed. equals and hashCode extend the superclass
 * versions with every field of this class, while the nested DynamicAttributes compares only its
 * three measured values.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.FileSystemKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.io.Serializable;

public class FileSystem extends OriginObject implements Serializable {
    private static final long serialVersionUID = 1;
    private String hostIp;
    private String name;
    private String hardwareID;
    private String locationType;
    private String type;
    private Long fsHostId;

    private FileSystem() {
    }

    public FileSystem(Long objId, Long originId, String hostIp, String name, String hardwareID, String locationType, String type, Long fsHostId, int changeId, long periodStartTime, long periodEndTime, long createTime, boolean updateBit, boolean removeBit) {
        super(objId, originId, changeId, periodStartTime, periodEndTime, createTime, updateBit, removeBit);
        this.hostIp = hostIp;
        this.name = name;
        this.hardwareID = hardwareID;
        this.locationType = locationType;
        this.type = type;
        this.fsHostId = fsHostId;
    }

    public FileSystem(Long objId, Long originId, String hostIp, String name, String hardwareID, String locationType, String type, Long fsHostId) {
        super(objId, originId);
        this.hostIp = hostIp;
        this.name = name;
        this.hardwareID = hardwareID;
        this.locationType = locationType;
        this.type = type;
        this.fsHostId = fsHostId;
    }

    @Override
    public boolean update(OriginObject object) {
        // The cast throws ClassCastException if a different OriginObject subtype is passed, so
        // callers must pair records of the same kind.
        final FileSystem fileSystem = (FileSystem) object;
        return update(fileSystem.getHardwareID(), fileSystem.getLocationType(), fileSystem.getType(), fileSystem.getHostIp());
    }

    public boolean update(String hardwareID, String locationType, String type, String hostIp) {
        // Resets the inherited change state before comparing, so the value read back from isUpdate
        // depends on this call.
        setUnchanged();
        // hardwareID, locationType and type of this object are dereferenced directly and must be
        // non-null, while hostIp is compared null-safely. name and fsHostId are neither compared
        // nor changed, so getKey returns an equal key after an update.
        if (!this.hardwareID.equals(hardwareID) || !this.locationType.equals(locationType) || !this.type.equals(type)
                || (this.hostIp != null ? !this.hostIp.equals(hostIp) : hostIp != null)) {
            // All four fields are overwritten together once any one differs, so a changed hostIp
            // alone also rewrites the three unchanged fields with their same values.
            this.hardwareID = hardwareID;
            this.locationType = locationType;
            this.type = type;
            this.hostIp = hostIp;
            setUpdated();
        }
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // Built fresh on each call from the two fields that update never touches.
        return new FileSystemKey(fsHostId, name);
    }

    public String getHostIp() {
        return hostIp;
    }

    public String getName() {
        return name;
    }

    public String getHardwareID() {
        return hardwareID;
    }

    public String getLocationType() {
        return locationType;
    }

    public String getType() {
        return type;
    }

    public Long getFsHostId() {
        return fsHostId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileSystem)) return false;
        if (!super.equals(o)) return false;

        FileSystem that = (FileSystem) o;

        // name and fsHostId are dereferenced without a null check here and in hashCode, so both
        // must be set before an instance is compared or hashed.
        if (hardwareID != null ? !hardwareID.equals(that.hardwareID) : that.hardwareID != null) return false;
        if (hostIp != null ? !hostIp.equals(that.hostIp) : that.hostIp != null) return false;
        if (locationType != null ? !locationType.equals(that.locationType) : that.locationType != null) return false;
        if (!name.equals(that.name)) return false;
        if (!fsHostId.equals(that.fsHostId)) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (hostIp != null ? hostIp.hashCode() : 0);
        result = 31 * result + name.hashCode();
        result = 31 * result + (hardwareID != null ? hardwareID.hashCode() : 0);
        result = 31 * result + (locationType != null ? locationType.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + fsHostId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FileSystem{" +
                "objId=" + getId() +
                ", hostIp=" + hostIp +
                ", fsHostId=" + fsHostId +
                ", name=" + name +
                ", hardwareID=" + hardwareID +
                ", locationType=" + locationType +
                ", type=" + type +
                '}';
    }

    /**
     * Holds the time-varying measurements of one file system, tied in the superclass to the file
     * system id passed to the constructor.
     */
    public static class DynamicAttributes extends AbstractDynamicAttributes {
        private static final long serialVersionUID = 1;

        private long allocatedCapacityMB;
        private long usedCapacityMB;
        private long lastAgentReportTime;

        private DynamicAttributes() {
        }

        /**
         * Used for freshly reported values: the stored hash is computed from the three fields just
         * set, so calcDbHashCode must run after the assignments.
         */
        public DynamicAttributes(Long fsId, long allocatedCapacityMB, long usedCapacityMB, long lastAgentReportTime) {
            super(fsId, 0);
            this.allocatedCapacityMB = allocatedCapacityMB;
            this.usedCapacityMB = usedCapacityMB;
            this.lastAgentReportTime = lastAgentReportTime;
            calcDbHashCode();
        }

        /**
         * Used when rebuilding from stored values: the update time and dbHashCode are taken as
         * given rather than recomputed.
         */
        public DynamicAttributes(Long fileSystemId, long allocatedCapacityMB, long usedCapacityMB, long lastAgentReportTime, long updateTime, int dbHashCode) {
            super(fileSystemId, updateTime, dbHashCode);
            this.allocatedCapacityMB = allocatedCapacityMB;
            this.usedCapacityMB = usedCapacityMB;
            this.lastAgentReportTime = lastAgentReportTime;
        }

        public long getAllocatedCapacityMB() {
            return allocatedCapacityMB;
        }

        public long getUsedCapacityMB() {
            return usedCapacityMB;
        }

        /**
         * Changes a value that equals and hashCode depend on, so an instance must not be mutated
         * while it sits in a hash-based collection.
         */
        public void setUsedCapacityMB(long usedCapacityMB) {
            this.usedCapacityMB = usedCapacityMB;
        }

        public long getLastAgentReportTime() {
            return lastAgentReportTime;
        }

        @Override
        public int hashCode() {
            // Each long is folded to an int by xoring its high and low halves, e.g. 4294967301
            // (high 1, low 5) gives 5 ^ 1 = 4. The id and times held by the superclass are left
            // out, matching equals.
            int result = (int) (allocatedCapacityMB ^ (allocatedCapacityMB >>> 32));
            result = 31 * result + (int) (usedCapacityMB ^ (usedCapacityMB >>> 32));
            result = 31 * result + (int) (lastAgentReportTime ^ (lastAgentReportTime >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof DynamicAttributes)) return false;
            DynamicAttributes that = (DynamicAttributes) obj;
            if (this.allocatedCapacityMB != that.allocatedCapacityMB) return false;
            if (this.usedCapacityMB != that.usedCapacityMB) return false;
            return this.lastAgentReportTime == that.lastAgentReportTime;
        }
    }
}
