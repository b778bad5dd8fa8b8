/*
 * Holds one storage node's attributes as an origin record and detects when they change. Both
 * public constructors fill the same twelve fields, and only one of them also passes the change id,
 * the start, end and create times and the create/terminate flags to the superclass.
 * update(OriginObject) unpacks another StorageNode into the field-wise update. That update
 * compares every field and rewrites all of them when any one differs. getKey identifies the node
 * by uuid alone, while equals and hashCode also combine the superclass state with most fields.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageNodeKey;
import com.seldania.sanscreen.types.ObjectType;

public class StorageNode extends OriginObjectWithExtendedData
{


    private static final long serialVersionUID = 2619667238277541041L;
    private String version;
    private String model;
    private String serialNo;
    private Long memorySizeMB;
    /**
     * Primitive, unlike the other numeric fields, so it is compared with != and holds 0 rather
     * than null when unset.
     */
    private long storageId;
    private String uuid;
    private Integer noOfProcessors;
    private String state;
    private String name;
    private Long partnerNodeId;
    private Long cacheSizeMB;
    /**
     * Compared in update and printed by toString, but left out of equals and hashCode.
     */
    private String partnerNodeUUID;
    
    @SuppressWarnings("unused")
    private StorageNode()
    {
        super();
    }

	/**
	 * storageId arrives boxed but is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public StorageNode(Long id,
			Long originId,
			Long storageId,
			String name,
			String uuid,
			String version,
			String model,
			String serialNo,
			Long memorySizeMB,
			Long cacheSizeMB,
			Integer noOfProcessors,
			String state,
			Long partnerNodeId,
			String partnerNodeUUID,
			int changeId,
			long startTime,
			long endTime,
			long createTime,
			boolean isCreate,
			boolean isTerminate)
	{
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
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
	
    /**
     * Takes its arguments in a different order than the constructor above (version first,
     * storageId after memorySizeMB), so positional calls must follow this list; only id and origin
     * id reach the superclass, and a null storageId throws on unboxing.
     */
    public StorageNode(Long id, Long originId, String version, String model, String serialNo, Long memorySizeMB, Long storageId, String uuid,
            Integer noOfProcessors, String state, String name, Long partnerNodeId, Long cacheSizeMB,String partnerNodeUUID)
    {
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

    @Override
    public boolean update(OriginObject originobject)
    {
        // Any OriginObject that is not a StorageNode makes this cast throw ClassCastException.
        StorageNode newStorageNode = (StorageNode) originobject;
        return update(
                newStorageNode.getVersion(),
                newStorageNode.getModel(),
                newStorageNode.getSerialNo(),
                newStorageNode.getMemorySizeMB(),
                newStorageNode.getStorageId(),
                newStorageNode.getUuid(),
                newStorageNode.getNoOfProcessors(),
                newStorageNode.getState(),
                newStorageNode.getName(),
                newStorageNode.getPartnerNodeId(),
                newStorageNode.getCacheSizeMB(),
                newStorageNode.getPartnerNodeUUID());

    }
    
    public boolean update(String version, String model, String serialNo, Long memorySizeMB, long storageId, String uuid, Integer noOfProcessors,
            String state, String name, Long partnerNodeId, Long cacheSizeMB,String partnerNodeUUID)
    {
        // setUnchanged runs before the comparison, and setUpdated is called only inside the branch
        // below, so a call with identical values ends with the state set here.
        setUnchanged();
        // A nullable field counts as changed when exactly one side is null or equals() is false,
        // and two nulls match; for example stored cacheSizeMB 512 against incoming null differs,
        // so the whole record is rewritten and cacheSizeMB becomes null. uuid is dereferenced
        // directly, so a null incoming uuid throws NullPointerException.
        if ((noOfProcessors != null ? !noOfProcessors.equals(this.noOfProcessors) : this.noOfProcessors != null)
                || (partnerNodeId != null ? !partnerNodeId.equals(this.partnerNodeId) : this.partnerNodeId != null)
                || (partnerNodeUUID != null ? !partnerNodeUUID.equals(this.partnerNodeUUID) : this.partnerNodeUUID != null)
                || storageId != this.storageId
                || (cacheSizeMB != null ? !cacheSizeMB.equals(this.cacheSizeMB) : this.cacheSizeMB != null)
                || (memorySizeMB != null ? !memorySizeMB.equals(this.memorySizeMB) : this.memorySizeMB != null)
                || (model != null ? !model.equals(this.model) : this.model != null) || (name != null ? !name.equals(this.name) : this.name != null)
                || (serialNo != null ? !serialNo.equals(this.serialNo) : this.serialNo != null)
                || (state != null ? !state.equals(this.state) : this.state != null) || !uuid.equals(this.uuid)
                || (version != null ? !version.equals(this.version) : this.version != null))
        {
            // All twelve fields are copied, not just the ones that differed, so afterwards every
            // field matches the incoming values.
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
        return isUpdate();
    }

    @Override
    public Key getKey()
    {
        // Two nodes with the same uuid but a different model or state yield equal keys even though
        // equals reports them unequal.
        return new StorageNodeKey(uuid);
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getModel()
    {
        return model;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public String getSerialNo()
    {
        return serialNo;
    }

    public void setSerialNo(String serialNo)
    {
        this.serialNo = serialNo;
    }

    public Long getMemorySizeMB()
    {
        return memorySizeMB;
    }

    public void setMemorySizeMB(Long memorySizeMB)
    {
        this.memorySizeMB = memorySizeMB;
    }

    public long getStorageId()
    {
        return storageId;
    }

    public void setStorageId(long storageId)
    {
        this.storageId = storageId;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public Integer getNoOfProcessors()
    {
        return noOfProcessors;
    }

    public void setNoOfProcessors(Integer noOfProcessors)
    {
        this.noOfProcessors = noOfProcessors;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Long getPartnerNodeId()
    {
        return partnerNodeId;
    }

    public void setPartnerNodeId(Long partnerNodeId)
    {
        this.partnerNodeId = partnerNodeId;
    }

    public Long getCacheSizeMB()
    {
        return cacheSizeMB;
    }

    public void setCacheSizeMB(Long cacheSizeMB)
    {
        this.cacheSizeMB = cacheSizeMB;
    }
    
    public String getPartnerNodeUUID()
	{
		return partnerNodeUUID;
	}

	public void setPartnerNodeUUID(String partnerNodeUUID)
	{
		this.partnerNodeUUID = partnerNodeUUID;
	}

    @Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		// Comparing getClass() instead of using instanceof means a subclass instance never equals
		// a plain StorageNode.
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		StorageNode that = (StorageNode) o;

		// The primitive storageId is compared first. The boxed and string fields follow with the
		// same null-aware pattern used in update.
		if (storageId != that.storageId)
			return false;
		if (memorySizeMB != null ? !memorySizeMB.equals(that.memorySizeMB) : that.memorySizeMB != null)
			return false;
		if (model != null ? !model.equals(that.model) : that.model != null)
			return false;
		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;
		if (noOfProcessors != null ? !noOfProcessors.equals(that.noOfProcessors) : that.noOfProcessors != null)
			return false;
		if (partnerNodeId != null ? !partnerNodeId.equals(that.partnerNodeId) : that.partnerNodeId != null)
			return false;
		if (serialNo != null ? !serialNo.equals(that.serialNo) : that.serialNo != null)
			return false;
		if (state != null ? !state.equals(that.state) : that.state != null)
			return false;
		// uuid is assumed non-null here; a null uuid on this object throws NullPointerException.
		if (!uuid.equals(that.uuid))
			return false;
		if (cacheSizeMB != null ? !cacheSizeMB.equals(that.cacheSizeMB) : that.cacheSizeMB != null)
			return false;
		return version != null ? version.equals(that.version) : that.version == null;

	}

    @Override
    public int hashCode()
    {
        // Starts from the superclass hash and folds in each field with the multiplier 31, with
        // null fields contributing 0, over the same fields equals compares.
        int result = super.hashCode();
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (serialNo != null ? serialNo.hashCode() : 0);
        result = 31 * result + (memorySizeMB != null ? memorySizeMB.hashCode() : 0);
        result = 31 * result + (cacheSizeMB != null ? cacheSizeMB.hashCode() : 0);
        // Folds the 64-bit id into 32 bits: for storageId 4294967297 (0x100000001) the shift gives
        // 1, the XOR gives 0x100000000, and the int cast keeps the low 32 bits, 0.
        result = 31 * result + (int) (storageId ^ (storageId >>> 32));
        result = 31 * result + uuid.hashCode();
        result = 31 * result + (noOfProcessors != null ? noOfProcessors.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (partnerNodeId != null ? partnerNodeId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Lists only this class's fields; id, origin id and the time values from the superclass do
        // not appear.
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
    	// Returns the same constant whatever the field values are.
    	return ObjectType.STORAGE_NODE;
    }
}
