/*
 * Records, as one history entry, the link between a storage synchronization id and a protocol end
 * point id. The two ids are its whole identity: getKey builds its key from them, while the entry's
 * id, origin id and timing live in OriginObject. update never copies anything from the other
 * object; it only resets the change state and reports it. equals and hashCode add both ids on top
 * of the OriginObject comparison and assume neither id is null.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ProtocolEndPointRefKey;

public class ProtocolEndPointRef extends OriginObject
{
	private static final long serialVersionUID = 1L;

	private Long storageSynchronizationId;
	private Long protocolEndPointId;

	/**
	 * Leaves both ids null until the setters run, so equals, hashCode and getKey need them set
	 * first.
	 */
	private ProtocolEndPointRef()
	{
		super();
	}

	/**
	 * The change id, start, end and create times and the create/terminate flags go straight to
	 * OriginObject; only the two ids are kept here.
	 */
	public ProtocolEndPointRef(Long id, Long originId, Long storageSynchronizationId, Long protocolEndPointId,
			int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate)
	{
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		this.storageSynchronizationId = storageSynchronizationId;
		this.protocolEndPointId = protocolEndPointId;
	}

	public ProtocolEndPointRef(Long id, Long originId, Long storageSynchronizationId, Long protocolEndPointId)
	{
		super(id, originId);
		this.storageSynchronizationId = storageSynchronizationId;
		this.protocolEndPointId = protocolEndPointId;
	}

	/**
	 * Rebuilds the copy through the full constructor from the source's getters. The Long ids are
	 * immutable, so sharing the references is harmless.
	 */
	public ProtocolEndPointRef(ProtocolEndPointRef other)
	{
		this(other.getId(), other.getOriginId(), other.getStorageSynchronizationId(), other.getProtocolEndPointId(),
				other.getChangeId(), other.getStartTime(), other.getEndTime(), other.getCreateTime(), other
						.isCreateRecord(), other.isTerminateRecord());
	}

	@Override
	public Key getKey()
	{
		// A new key is built on every call from only the two ids; id and originId play no part, so
		// two entries for the same link share a key.
		return new ProtocolEndPointRefKey(storageSynchronizationId, protocolEndPointId);
	}

	public Long getProtocolEndPointId()
	{
		return protocolEndPointId;
	}

	public Long getStorageSynchronizationId()
	{
		return storageSynchronizationId;
	}

	public void setProtocolEndPointId(Long protocolEndPointId)
	{
		this.protocolEndPointId = protocolEndPointId;
	}

	public void setStorageSynchronizationId(Long storageSynchronizationId)
	{
		this.storageSynchronizationId = storageSynchronizationId;
	}

	@Override
	public boolean update(OriginObject other)
	{
		// The argument is ignored: with no field to compare, the result is whatever isUpdate()
		// reports right after setUnchanged().
		setUnchanged();
		return isUpdate();
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof ProtocolEndPointRef))
			return false;
		if (!super.equals(o))
			return false;

		final ProtocolEndPointRef protocolEndPointRef = (ProtocolEndPointRef) o;

		// Called on this object's fields, so a null id here throws NullPointerException rather
		// than returning false.
		if (!protocolEndPointId.equals(protocolEndPointRef.protocolEndPointId))
			return false;
		if (!storageSynchronizationId.equals(protocolEndPointRef.storageSynchronizationId))
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Folds in the fields that equals checks, multiplying by 29 at each step, so equal objects
		// get equal hashes.
		result = 29 * result + protocolEndPointId.hashCode();
		result = 29 * result + storageSynchronizationId.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		return "ProtocolEndPointRef{" + "objId='" + getId() + '\'' + ", storageSynchronizationId=" + storageSynchronizationId + ", protocolEndPointId=" + protocolEndPointId + '}';
	}

}
