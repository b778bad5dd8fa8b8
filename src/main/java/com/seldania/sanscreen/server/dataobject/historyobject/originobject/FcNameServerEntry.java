/*
 * Holds one name-server record as a tracked OriginObject: it ties a node port, a switch port and a
 * physical port to an FC id within a fabric. An entry is built either with its full history fields
 * or with just id and origin. update then refreshes it from a newer entry, overwriting all five
 * fields when any one differs and reporting the change state. getKey identifies an entry by fabric
 * and node port only, while equals and hashCode also cover the base-class state and every field.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.FcNameServerEntryKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class FcNameServerEntry extends OriginObject {

    private static final long serialVersionUID = 6608594508291830138L;

    /**
     * All five fields are expected to be non-null: the constructors assert it, and update, equals
     * and hashCode call methods on them directly.
     */
    private Long nodePortId;
    private Long switchPortId;
    private Long physicalPortId;
    private String fcId;
    private Long fabricId;

    @SuppressWarnings("unused")
    private FcNameServerEntry() {
    }

    /**
     * Full constructor for an entry with its change and time history. The asserts run only when
     * the JVM has assertions enabled, so without that flag a null argument is stored unchecked.
     */
    public FcNameServerEntry(Long id, Long originId, Long nodePortId, Long switchPortId, Long physicalPortId, Long fabricId, String fcId, int changeId, long startTime, long endTime,
            long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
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

    public FcNameServerEntry(Long id, Long originId, Long nodePortId, Long switchPortId, Long physicalPortId, Long fabricId, String fcId) {
        super(id, originId);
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
     * Copies every base and own field from t. The Long and String values cannot be modified, so
     * later setter calls on either object replace references and never affect the other.
     */
    public FcNameServerEntry(FcNameServerEntry t) {
        super(t.getId(), t.getOriginId(), t.getChangeId(), t.getStartTime(), t.getEndTime(), t.getCreateTime(), t.isCreate(), t.isTerminate());
        nodePortId = t.getNodePortId();
        switchPortId = t.getSwitchPortId();
        physicalPortId = t.getPhysicalPortId();
        fabricId = t.getFabricId();
        fcId = t.getFcId();
    }

    @Override
    public boolean update(OriginObject t) {
        // The cast throws ClassCastException if t is some other OriginObject subtype.
        FcNameServerEntry newNode = (FcNameServerEntry) t;
        return update(newNode.getNodePortId(), newNode.getSwitchPortId(), newNode.getPhysicalPortId(), newNode.getFabricId(), newNode.getFcId());
    }

    /**
     * The change state is reset first, so a call with identical values leaves the entry unchanged
     * and returns whatever isUpdate reports after that reset. If any one of the five values
     * differs, all five are overwritten together and setUpdated is called. Each argument is
     * dereferenced in the comparison, so a null argument throws NullPointerException.
     */
    public boolean update(Long nodePortId, Long switchPortId, Long physicalPortId, Long fabricId, String fcId) {
        setUnchanged();

        if (!nodePortId.equals(this.nodePortId) || !switchPortId.equals(this.switchPortId) || !physicalPortId.equals(this.physicalPortId) || !fabricId.equals(this.fabricId)
                || !fcId.equals(this.fcId)) {
            this.nodePortId = nodePortId;
            this.switchPortId = switchPortId;
            this.physicalPortId = physicalPortId;
            this.fabricId = fabricId;
            this.fcId = fcId;

            setUpdated();
        }
        return isUpdate();
    }

    @Override
    public Key getKey() {
        // The key covers only fabric and node port, so update can change the switch port, the
        // physical port or the FC id without changing the key.
        return new FcNameServerEntryKey(fabricId, nodePortId);
    }

    public Long getNodePortId() {
        return nodePortId;
    }

    /**
     * The setters assign directly and leave the change state alone, unlike update.
     */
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
        // Because this compares getClass, an instance of a subclass never equals a plain
        // FcNameServerEntry.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        FcNameServerEntry that = (FcNameServerEntry) o;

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
        // Folds the base hash with each field using the multiplier 31, over the same fields that
        // equals compares, so equal entries hash alike.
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
        return "FcNameServerEntry{" +
                "nodePortId=" + nodePortId +
                ", switchPortId=" + switchPortId +
                ", physicalPortId=" + physicalPortId +
                ", fcId='" + fcId + '\'' +
                ", fabricId=" + fabricId +
                '}';
    }

}
