/*
 * An abstract origin object that switches supportsExtendedData to true. Its constructors pass
 * straight through to OriginObject.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import org.apache.log4j.Logger;

/**
 * OriginObjectWithExtendedData represents an observed object with User defined Extended Data.
 */
public abstract class OriginObjectWithExtendedData extends OriginObject {
	/**
	 * Default access and static, so other classes in this package can share it. It is named by the
	 * package string rather than by this class.
	 */
	static final Logger logger = Logger.getLogger("com.seldania.sanscreen.server.dataobject.historyobject.originobject");

	public OriginObjectWithExtendedData(Long id, Long originId, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
	}

	public OriginObjectWithExtendedData(Long id, Long originId) {
		super(id, originId);
	}

	protected OriginObjectWithExtendedData() { }

	/**
	 * getExtendedAttributeData is not overridden here, so it still returns the parent's null
	 * unless a subclass replaces it.
	 */
	@Override
	public boolean supportsExtendedData() {
		return true;
	}


}
