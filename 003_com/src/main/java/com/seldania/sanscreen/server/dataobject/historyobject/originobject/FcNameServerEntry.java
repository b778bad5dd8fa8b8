/*
 * Holds one fibre channel name server entry that ties a node port, a switch port and a physical
 * port within a fabric to an FC id string. The key is the fabric id plus the node port id, so the
 * switch port, physical port and FC id can change under the same key. update(OriginObject) casts
 * to this class and passes all five values to the field-wise update, which clears the change flag
 * and sets it only when a value differs. The constructors assert that all five values are
 * non-null. equals, update and hashCode call methods on those values without null checks.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.FcNameServerEntryKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class FcNameServerEntry extends OriginObject {

    private static final long serialVersionUID = 6608594508291830138L;
    private Long nodePortId;
    private Long switchPortId;
    private Long physicalPortId;
    private String fcId;
    private Long fabricId;

    @SuppressWarnings({"unused"})
    private FcNameServerEntry() {
    }

    /**
     * Full constructor. The asserts run only when the JVM has assertions enabled; otherwise the
     * values are stored as given.
     */
    public FcNameServerEntry(Long objId, Long newId, Long nodePortId, Long switchPortId,
                             Long physicalPortId, Long fabricId, String fcId,
                             int changeId, long startTime, long endTime, long createTime,
                             boolean isCreate, boolean isTerminate) {

        super(objId, newId, changeId, startTime, endTime, createTime, isCreate, isTerminate);

        assert nodePortId != null;
        assert switchPortId != null;
        assert physicalPortId != null;
        assert fabricId != null;
        assert fcId != null;

        this.nodePortId = nodePortId;
        this.switchPortId = switchPortId;
        this.physicalPortId = physicalPortId;
        this.fabricId = fabricId;
        this.fcId = fcId;
    }

    /**
     * Short constructor: only the two object ids reach the superclass, with the same assertions on
     * the five values.
     */
    public FcNameServerEntry(Long objId, Long newId, Long nodePortId, Long switchPortId,
                             Long physicalPortId, Long fabricId, String fcId) {
        super(objId, newId);

        assert nodePortId != null;
        assert switchPortId != null;
        assert physicalPortId != null;
        assert fabricId != null;
        assert fcId != null;

        this.nodePortId = nodePortId;
        this.switchPortId = switchPortId;
        this.physicalPortId = physicalPortId;
        this.fabricId = fabricId;
        this.fcId = fcId;
    }

    /**
     * Copy constructor: takes the ids, change id, times and isCreate/isTerminate values from the
     * other entry and copies its five field references.
     */
    public FcNameServerEntry(FcNameServerEntry other) {
        super(other.getId(), other.getOriginId(), other.getChangeId(), other.getStartTime(),
              other.getEndTime(), other.getCreateTime(), other.isCreate(), other.isTerminate());
        this.nodePortId = other.getNodePortId();
        this.switchPortId = other.getSwitchPortId();
        this.physicalPortId = other.getPhysicalPortId();
        this.fabricId = other.getFabricId();
        this.fcId = other.getFcId();
    }

    @Override
    public boolean update(OriginObject other) {
        // Throws ClassCastException if other is not an FcNameServerEntry.
        FcNameServerEntry otherNode = (FcNameServerEntry)other;
        return update(otherNode.getNodePortId(), otherNode.getSwitchPortId(),
                      otherNode.getPhysicalPortId(),
                      otherNode.getFabricId(), otherNode.getFcId());
    }

    /**
     * equals is called on each new value, so a null argument throws NullPointerException. Returns
     * true only if at least one of the five values differed.
     */
    public boolean update(Long nodePortId, Long switchPortId, Long physicalPortId,
                          Long fabricId, String fcId) {
        // set database update flag to false
        setUnchanged();

        if (!nodePortId.equals(this.nodePortId)
            || !switchPortId.equals(this.switchPortId)
            || !physicalPortId.equals(this.physicalPortId)
            || !fabricId.equals(this.fabricId)
            || !fcId.equals(this.fcId)) {
            // All five fields are overwritten together as soon as any one of them differs.
            this.nodePortId = nodePortId;
            this.switchPortId = switchPortId;
            this.physicalPortId = physicalPortId;
            this.fabricId = fabricId;
            this.fcId = fcId;
            setUpdated();
        }
        // Reports the flag as set above or as left by setUnchanged.
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // The key is fabricId followed by nodePortId. The same node port id in fabric 1 and fabric
        // 2 gives two distinct keys.
        return new FcNameServerEntryKey(fabricId, nodePortId);
    }

    public Long getNodePortId() {
        return nodePortId;
    }

    public void setNodePortId(Long nodePortId) {
        this.nodePortId = nodePortId;
    }

    public Long getSwitchPortId() {
        return switchPortId;
    }

    public void setSwitchPortId(Long switchPortId) {
        this.switchPortId = switchPortId;
    }

    public Long getPhysicalPortId() {
        return physicalPortId;
    }

    public void setPhysicalPortId(Long physicalPortId) {
        this.physicalPortId = physicalPortId;
    }

    public Long getFabricId() {
        return fabricId;
    }

    public void setFabricId(Long fabricId) {
        this.fabricId = fabricId;
    }

    public String getFcId() {
        return fcId;
    }

    public void setFcId(String fcId) {
        this.fcId = fcId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        FcNameServerEntry that = (FcNameServerEntry)o;

        // The superclass check comes first; then each field is compared directly with equals,
        // relying on the non-null values the constructors assert.
        if (!fabricId.equals(that.fabricId)) {
            return false;
        }
        if (!fcId.equals(that.fcId)) {
            return false;
        }
        if (!nodePortId.equals(that.nodePortId)) {
            return false;
        }
        if (!physicalPortId.equals(that.physicalPortId)) {
            return false;
        }
        if (!switchPortId.equals(that.switchPortId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Same fields as equals, folded with a multiplier of 31 in the order node port, switch
        // port, physical port, FC id, fabric. There is no null guard.
        int result = super.hashCode();
        result = 31 * result + nodePortId.hashCode();
        result = 31 * result + switchPortId.hashCode();
        result = 31 * result + physicalPortId.hashCode();
        result = 31 * result + fcId.hashCode();
        result = 31 * result + fabricId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // fcId is the only value wrapped in single quotes; the ids print bare.
        final StringBuilder sb = new StringBuilder();
        sb.append("FcNameServerEntry");
        sb.append("{nodePortId=").append(nodePortId);
        sb.append(", switchPortId=").append(switchPortId);
        sb.append(", physicalPortId=").append(physicalPortId);
        sb.append(", fcId='").append(fcId).append('\'');
        sb.append(", fabricId=").append(fabricId);
        sb.append('}');
        return sb.toString();
    }
}
