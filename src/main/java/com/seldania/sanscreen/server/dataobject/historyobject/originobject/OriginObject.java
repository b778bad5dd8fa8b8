package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.soltevo.oci.common.data.ExtendedAttributeData;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

/**
 * OriginObject represents an observed object.
 */
public abstract class OriginObject extends HistoryObject {

    private static final long serialVersionUID = 1L;

    /**
     * This ID is used to link to the service layer object.
     */
    private Long originId;

    /**
     * originId links this history record to the service layer object.
     */
    protected OriginObject(Long id, Long originId, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(id, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.originId = originId;
    }

    protected OriginObject(Long id, Long originId) {
        super(id);
        this.originId = originId;
    }

    protected OriginObject() {
    }

    public Long getOriginId() {
        return originId;
    }

    public void setOriginId(Long originId) {
        this.originId = originId;
    }
    
	public boolean supportsExtendedData() {
		return false;
	}

	public ExtendedAttributeData getExtendedAttributeData() {
		// Always null here. Check supportsExtendedData() before relying on a value.
		return null;
	}
	
    public ObjectType getObjectType() {
        // Always throws unless a subclass overrides it, so callers need a subclass that reports
        // its type.
        throw new UnsupportedOperationException();
    }

    /**
     * Updates the object from the given one and returns true if the content has changed.
     * @param other
     * @return
     */
    public abstract boolean update(OriginObject other);

    /**
     * Updates the object and returns true if the content has changed.
     * Throws RuntimeException if update is not supported.
     * @param properties
     * @return
     */
    public boolean update(Map<String, String> properties) {
        // Default for subclasses without property-based updates. Any subclass supporting it must
        // override this.
        throw new IllegalStateException("update(properties) is not implemented");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof OriginObject))
            return false;
        if (!super.equals(o))
            return false;
        OriginObject originObject = (OriginObject) o;
        // originId must be non-null for equals and hashCode. It is combined with the HistoryObject
        // state.
        if (!originId.equals(originObject.originId))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Same multiplier-29 chain that the subclasses extend with their own fields.
        int result = super.hashCode();
        result = 29 * result + originId.hashCode();
        return result;
    }

}
