/*
 * Holds a storage node's descriptive attributes as a history origin object identified through
 * getKey by its uuid alone. update copies a newly read node's values onto this instance: it first
 * clears the change flag, compares all twelve attributes and, only if at least one differs,
 * overwrites every attribute and sets the flag, then returns isUpdate. equals and hashCode compare
 * every attribute except partnerNodeUUID, and getObjectType tags each instance as STORAGE_NODE.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageNodeKey;
import com.seldania.sanscreen.types.ObjectType;

public class StorageNode extends OriginObjectWithExtendedData {

	private static final long serialVersionUID = 2619667238277541041L;

	private String version;
    private String model;
    private String serialNo;

    private Long memorySizeMB;
    /**
     * A primitive long; both constructors take a Long and unbox it, so a null storage id throws
     * NullPointerException at construction.
     */
    private long storageId;

    /**
     * The key attribute; update, equals and hashCode all call methods on it directly, so it must
     * be non-null.
     */
    private String uuid;
    private Integer noOfProcessors;
    private String state;
    private String name;

    private Long partnerNodeId; // if null then there is no partner.
    private Long cacheSizeMB;
    private String partnerNodeUUID;

    @SuppressWarnings("unused")
	private StorageNode() {
        // only to satisfy serializers
    }

    /**
     * The parameter order differs from the other constructor (storageId, name and uuid come early
     * here), so check positions when calling; the trailing arguments go to the base class as
     * change id, time span and create/terminate flags.
     */
    public StorageNode(Long id, Long originId, Long storageId, String name, String uuid, String version, String model, String serialNo, Long memorySizeMB, Long cacheSizeMB, Integer noOfProcessors, String state, Long partnerNodeId, String partnerNodeUUID, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, originId,  changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.version = version;
        this.model = model;
        this.serialNo = serialNo;
        this.memorySizeMB = memorySizeMB;
        this.storageId = storageId;
        this.uuid = uuid;
        this.noOfProcessors = noOfProcessors;
        this.state = state;
        this.name = name;
        this.partnerNodeId = partnerNodeId;
        this.cacheSizeMB = cacheSizeMB;
        this.partnerNodeUUID = partnerNodeUUID;
    }

    public StorageNode(Long id, Long originId, String version, String model, String serialNo, Long memorySizeMB, Long storageId,
                       String uuid, Integer noOfProcessors, String state, String name,
                       Long partnerNodeId, Long cacheSizeMB, String partnerNodeUUID) {
        // Only the two ids reach the base class; the change id, times and flags are left to the
        // base class.
        super(id, originId);
        this.version = version;
        this.model = model;
        this.serialNo = serialNo;
        this.memorySizeMB = memorySizeMB;
        this.storageId = storageId;
        this.uuid = uuid;
        this.noOfProcessors = noOfProcessors;
        this.state = state;
        this.name = name;
        this.partnerNodeId = partnerNodeId;
        this.cacheSizeMB = cacheSizeMB;
        this.partnerNodeUUID = partnerNodeUUID;
    }

	@SuppressWarnings("unused")
	public boolean update(OriginObject other){
        // The cast throws ClassCastException when other is not a StorageNode; the getters are
        // passed in the same order as the update parameter list.
        StorageNode otherNode = (StorageNode) other;
        return update(otherNode.getVersion(),
                otherNode.getModel(),
                otherNode.getSerialNo(),
                otherNode.getMemorySizeMB(),
                otherNode.getStorageId(),
                otherNode.getUuid(),
                otherNode.getNoOfProcessors(),
                otherNode.getState(),
                otherNode.getName(),
                otherNode.getPartnerNodeId(),
                otherNode.getCacheSizeMB(),
                otherNode.getPartnerNodeUUID());
    }

    public boolean update(String version, String model, String serialNo, Long memorySizeMB, long storageId,
                          String uuid, Integer noOfProcessors, String state, String name,
                          Long partnerNodeId, Long cacheSizeMB, String partnerNodeUUID) {
        // Clearing first means a call with identical values reports no change even if an earlier
        // call had marked one.
        setUnchanged();
        // Each nullable attribute counts as equal when both sides are null and as different when
        // only one is, so noOfProcessors 4 against a stored null is a change; storageId is
        // compared as a primitive, and a null uuid argument throws NullPointerException.
        if (   (noOfProcessors != null ? !noOfProcessors.equals(this.noOfProcessors) : this.noOfProcessors != null)
                || (partnerNodeId != null ? !partnerNodeId.equals(this.partnerNodeId) : this.partnerNodeId != null)
                || (partnerNodeUUID != null ? !partnerNodeUUID.equals(this.partnerNodeUUID) : this.partnerNodeUUID != null)
                || storageId != this.storageId
                || (cacheSizeMB != null ? !cacheSizeMB.equals(this.cacheSizeMB) : this.cacheSizeMB != null)
                || (memorySizeMB != null ? !memorySizeMB.equals(this.memorySizeMB) : this.memorySizeMB != null)
                || (model != null ? !model.equals(this.model) : this.model != null)
                || (name != null ? !name.equals(this.name) : this.name != null)
                || (serialNo != null ? !serialNo.equals(this.serialNo) : this.serialNo != null)
                || (state != null ? !state.equals(this.state) : this.state != null)
                || !uuid.equals(this.uuid)
                || (version != null ? !version.equals(this.version) : this.version != null)
                ) {

			// Every attribute is overwritten, not only the differing ones; the unchanged ones
			// receive equal values, so afterwards the instance matches the arguments exactly.
			this.version = version;
            this.model = model;
            this.serialNo = serialNo;
            this.memorySizeMB = memorySizeMB;
            this.storageId = storageId;

            this.uuid = uuid;
            this.noOfProcessors = noOfProcessors;
            this.state = state;
            this.name = name;
            this.partnerNodeId = partnerNodeId;
            this.cacheSizeMB = cacheSizeMB;
            this.partnerNodeUUID = partnerNodeUUID;

			setUpdated();
		}
		// Returns the flag as left by setUnchanged and, where a difference was found, setUpdated.
		return isUpdate();
    }

	@Override public Key getKey() {
        // Because identity rests on uuid alone, a node whose name, model or storage changes keeps
        // its key, while a new uuid appears as a different node.
        return new StorageNodeKey(uuid);
    }

	@SuppressWarnings("unused")
	public String getVersion() {
		return version;
	}

	@SuppressWarnings("unused")
	public void setVersion(String version) {
		this.version = version;
	}

	@SuppressWarnings("unused")
	public String getModel() {
		return model;
	}

	@SuppressWarnings("unused")
	public void setModel(String model) {
		this.model = model;
	}

	@SuppressWarnings("unused")
	public String getSerialNo() {
		return serialNo;
	}

	@SuppressWarnings("unused")
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	@SuppressWarnings("unused")
	public Long getMemorySizeMB() {
		return memorySizeMB;
	}

	@SuppressWarnings("unused")
	public void setMemorySizeMB(Long memorySizeMB) {
		this.memorySizeMB = memorySizeMB;
	}

	@SuppressWarnings("unused")
	public long getStorageId() {
		return storageId;
	}

	@SuppressWarnings("unused")
	public void setStorageId(long storageId) {
		this.storageId = storageId;
	}

	@SuppressWarnings("unused")
	public String getUuid() {
		return uuid;
	}

	@SuppressWarnings("unused")
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@SuppressWarnings("unused")
	public Integer getNoOfProcessors() {
		return noOfProcessors;
	}

	@SuppressWarnings("unused")
	public void setNoOfProcessors(Integer noOfProcessors) {
		this.noOfProcessors = noOfProcessors;
	}

	@SuppressWarnings("unused")
	public String getState() {
		return state;
	}

	@SuppressWarnings("unused")
	public void setState(String state) {
		this.state = state;
	}

	@SuppressWarnings("unused")
	public String getName() {
		return name;
	}

	@SuppressWarnings("unused")
	public void setName(String name) {
		this.name = name;
	}

    @SuppressWarnings("unused")
    public Long getPartnerNodeId() {
        return partnerNodeId;
    }

    @SuppressWarnings("unused")
    public void setPartnerNodeId(Long partnerNodeId) {
        this.partnerNodeId = partnerNodeId;
    }

    @SuppressWarnings("unused")
    public Long getCacheSizeMB() {
        return cacheSizeMB;
    }

    @SuppressWarnings("unused")
    public void setCacheSizeMB(Long cacheSizeMB) {
        this.cacheSizeMB = cacheSizeMB;
    }

    public String getPartnerNodeUUID() {
        return partnerNodeUUID;
    }

    @SuppressWarnings("unused")
    public void setPartnerNodeUUID(String partnerNodeUUID) {
        this.partnerNodeUUID = partnerNodeUUID;
    }

    @Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Base-class state is compared first; the attribute checks below then skip
		// partnerNodeUUID.
		if (!super.equals(o)) return false;

		StorageNode that = (StorageNode) o;

		if (storageId != that.storageId) return false;
		if (memorySizeMB != null ? !memorySizeMB.equals(that.memorySizeMB) : that.memorySizeMB != null) return false;
		if (model != null ? !model.equals(that.model) : that.model != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (noOfProcessors != null ? !noOfProcessors.equals(that.noOfProcessors) : that.noOfProcessors != null) return false;
        if (partnerNodeId != null ? !partnerNodeId.equals(that.partnerNodeId) : that.partnerNodeId != null) return false;
        if (serialNo != null ? !serialNo.equals(that.serialNo) : that.serialNo != null) return false;
		if (state != null ? !state.equals(that.state) : that.state != null) return false;
		// A null uuid on this side throws NullPointerException.
		if (!uuid.equals(that.uuid)) return false;
        if (cacheSizeMB != null ? !cacheSizeMB.equals(that.cacheSizeMB) : that.cacheSizeMB != null) return false;
		return version != null ? version.equals(that.version) : that.version == null;
	}

	@Override public int hashCode() {
		// Covers the same attributes as equals in a different order, leaving out partnerNodeUUID
		// so that equal objects still get equal hashes.
		int result = super.hashCode();
		result = 31 * result + (version != null ? version.hashCode() : 0);
		result = 31 * result + (model != null ? model.hashCode() : 0);
		result = 31 * result + (serialNo != null ? serialNo.hashCode() : 0);
		result = 31 * result + (memorySizeMB != null ? memorySizeMB.hashCode() : 0);
		result = 31 * result + (cacheSizeMB != null ? cacheSizeMB.hashCode() : 0);
		// Folds the long by XOR of its halves; a storage id of 5 contributes 5.
		result = 31 * result + (int) (storageId ^ (storageId >>> 32));
		result = 31 * result + uuid.hashCode();
		result = 31 * result + (noOfProcessors != null ? noOfProcessors.hashCode() : 0);
		result = 31 * result + (state != null ? state.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (partnerNodeId != null ? partnerNodeId.hashCode() : 0);
        return result;
    }

    /**
     * Lists the node's own attributes but not the base-class id.
     */
    @Override public String toString() {
        return "StorageNode{" +
                "version='" + version + '\'' +
                ", model='" + model + '\'' +
                ", serialNo='" + serialNo + '\'' +
                ", memorySizeMB=" + memorySizeMB +
                ", storageId=" + storageId +
                ", uuid='" + uuid + '\'' +
                ", noOfProcessors=" + noOfProcessors +
                ", state='" + state + '\'' +
                ", name='" + name + '\'' +
                ", partnerNodeId=" + partnerNodeId +
                ", cacheSizeMB=" + cacheSizeMB +
                ", partnerNodeUUID='" + partnerNodeUUID + '\'' +
                '}';
    }

    @Override
    public ObjectType getObjectType() {
        // The same type tag is returned for every instance.
        return ObjectType.STORAGE_NODE;
    }

}
