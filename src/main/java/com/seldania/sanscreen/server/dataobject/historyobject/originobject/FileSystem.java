/*
 * Represents a file system, identified by its host id and name, as a tracked OriginObject. A
 * nested DynamicAttributes holder carries capacity figures and the last agent report time. update
 * refreshes the object part: it compares hardware id, location type, type and host IP, and
 * overwrites those four together when any one differs. Name and host id have no setters and are
 * not touched by update, so they stay as constructed and keep the key stable. equals and hashCode
 * cover the base-class state plus all six fields, treating hostIp, hardwareID, locationType and
 * type as nullable but name and fsHostId as required.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.FileSystemKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

import java.io.Serializable;

public class FileSystem extends OriginObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * hostIp may be null throughout. name and fsHostId must be non-null, because equals and
     * hashCode dereference them.
     */
    private String hostIp;
    private String name;
    private String hardwareID;
    private String locationType;
    private String type;
    private Long fsHostId;

    @SuppressWarnings("unused")
    private FileSystem() {
    }

    public FileSystem(Long objId, Long originId, String hostIp, String name, String hardwareID, String locationType, String type, Long fsHostId, int changeId, long startTime, long endTime,
            long createTime, boolean isCreate, boolean isTerminate) {
        super(objId, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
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
    public boolean update(OriginObject t) {
        // The cast throws ClassCastException if t is some other OriginObject subtype.
        FileSystem newFileSystem = (FileSystem) t;
        return update(newFileSystem.getHardwareID(), newFileSystem.getLocationType(), newFileSystem.getType(), newFileSystem.getHostIp());
    }

    /**
     * setUnchanged runs first, so the result reflects only this call. This object's hardwareID,
     * locationType and type are dereferenced and must be non-null, although the matching arguments
     * may be null. hostIp is compared null-safely on both sides: with a stored hostIp of null, a
     * non-null new hostIp and the other three values equal, the branch is taken and the object is
     * marked updated.
     */
    public boolean update(String hardwareID, String locationType, String type, String hostIp) {
        setUnchanged();

        if (!this.hardwareID.equals(hardwareID) || !this.locationType.equals(locationType) || !this.type.equals(type) || (this.hostIp != null ? !this.hostIp.equals(hostIp) : hostIp != null)) {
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
        // The key is host id plus name, and update can change neither of them.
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
        if (this == o)
            return true;
        // This uses instanceof rather than a getClass check, so a subclass instance can equal a
        // FileSystem if the remaining checks pass.
        if (!(o instanceof FileSystem))
            return false;
        if (!super.equals(o))
            return false;

        FileSystem that = (FileSystem) o;

        if (hardwareID != null ? !hardwareID.equals(that.hardwareID) : that.hardwareID != null)
            return false;
        if (hostIp != null ? !hostIp.equals(that.hostIp) : that.hostIp != null)
            return false;
        if (locationType != null ? !locationType.equals(that.locationType) : that.locationType != null)
            return false;
        if (!name.equals(that.name))
            return false;
        if (!fsHostId.equals(that.fsHostId))
            return false;
        if (type != null ? !type.equals(that.type) : that.type != null)
            return false;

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
                ", " +
                "name=" + name +
                ", hardwareID=" + hardwareID +
                ", locationType=" + locationType +
                ", type=" + type +
                '}';
    }

    /**
     * Holds the capacity figures and the last agent report time for the object id passed to the
     * base class. These values are kept apart from the FileSystem fields that update compares.
     */
    public static class DynamicAttributes extends AbstractDynamicAttributes {

        private static final long serialVersionUID = 1L;

        private long allocatedCapacityMB;
        private long usedCapacityMB;
        private long lastAgentReportTime;

        @SuppressWarnings("unused")
        private DynamicAttributes() {
        }

        /**
         * Constructor for freshly gathered values. It passes 0 as the base class's second argument
         * and calls calcDbHashCode only after all three fields are assigned.
         */
        public DynamicAttributes(Long objId, long allocatedCapacityMB, long usedCapacityMB, long lastAgentReportTime) {
            super(objId, 0);
            this.allocatedCapacityMB = allocatedCapacityMB;
            this.usedCapacityMB = usedCapacityMB;
            this.lastAgentReportTime = lastAgentReportTime;

            calcDbHashCode();
        }

        /**
         * Constructor for values read back with a stored updateTime and dbHashCode. calcDbHashCode
         * is not called here; the dbHashCode argument goes to the base constructor instead.
         */
        public DynamicAttributes(Long objId, long allocatedCapacityMB, long usedCapacityMB, long lastAgentReportTime, long updateTime, int dbHashCode) {
            super(objId, updateTime, dbHashCode);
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
         * Only usedCapacityMB has a setter. Changing it changes hashCode and equals, so an
         * instance must not be mutated while it is held in a hash-based collection.
         */
        public void setUsedCapacityMB(long usedCapacityMB) {
            this.usedCapacityMB = usedCapacityMB;
        }

        public long getLastAgentReportTime() {
            return lastAgentReportTime;
        }

        @Override
        public int hashCode() {
            // Folds each long to an int as its high half XOR its low half, then combines the
            // results with 31. For example, allocated 5, used 3 and last report 0 give 5, then
            // 31*5+3 = 158, then 31*158+0 = 4898. The object id and the base state are left out,
            // matching equals.
            int result = (int) (allocatedCapacityMB ^ (allocatedCapacityMB >>> 32));
            result = 31 * result + (int) (usedCapacityMB ^ (usedCapacityMB >>> 32));
            result = 31 * result + (int) (lastAgentReportTime ^ (lastAgentReportTime >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            // equals compares only the three values, so attributes belonging to different objects
            // are equal whenever their figures match.
            if (!(obj instanceof DynamicAttributes))
                return false;

            DynamicAttributes that = (DynamicAttributes) obj;

            if (allocatedCapacityMB != that.allocatedCapacityMB)
                return false;
            if (usedCapacityMB != that.usedCapacityMB)
                return false;
            if (lastAgentReportTime != that.lastAgentReportTime)
                return false;

            return true;
        }

    }

}
