package com.soltevo.oci.server.annotation.remote;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Set;

/**
 * Request object for getObjidToTypeIdToAnnotations. It stores the caller's set as given, with no
 * copy.
 */
class GetObjidToTypeIdToAnnotationsRequestWrapper {
	Set<Long> objIds;
	ObjectType objectType;

	/**
	 * Default constructor for GetObjidToTypeIdToAnnotationsRequestWrapper
	 */
	public GetObjidToTypeIdToAnnotationsRequestWrapper() {
		super();
	}

	/**
	 * Constructs a GetObjidToTypeIdToAnnotationsRequestWrapper with the specified object IDs and object type
	 *
	 * @param objectIds  a set of object IDs for which annotations should be fetched
	 * @param objectType the type of the object for which annotations should be fetched
	 */
	GetObjidToTypeIdToAnnotationsRequestWrapper(Set<Long> objectIds, ObjectType objectType) {
		super();
		this.objIds = objectIds;
		this.objectType = objectType;
	}
}
