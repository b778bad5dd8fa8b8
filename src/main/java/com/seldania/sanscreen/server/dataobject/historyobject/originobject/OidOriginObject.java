/*
 * An abstract base for origin objects that carry an oid string next to the parent's id and origin
 * id. Its constructors mirror the parent's two forms, adding the oid. It refuses update from a
 * property map.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import java.util.Map;

public abstract class OidOriginObject extends OriginObject {

	private static final long serialVersionUID = 1L;

	public final static String ATTRIBUTE_OID = "OID";
	
	protected OidOriginObject() { }

	protected OidOriginObject(Long id, Long originId, String oid, int changeId, long startTime, long endTime, long createTime, boolean isCreate, boolean isTerminate) {
		super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
		this.oid = oid;		
	}

	protected OidOriginObject(Long id, Long originId, String oid) {
		super(id, originId);
		this.oid = oid;		
	}

	/**
	 * Updating from properties is not supported.
	 */
	@Override
	public boolean update(Map<String, String> properties) {
		// The parent throws IllegalStateException here, so callers that catch only that exception
		// will not catch this UnsupportedOperationException.
		throw new UnsupportedOperationException("OidOriginObject doesn't implement update(properties)");
	}

	/**
	 * identifier used in the Storage Subsystem, can change over time
	 */
	private String oid;

	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
}
