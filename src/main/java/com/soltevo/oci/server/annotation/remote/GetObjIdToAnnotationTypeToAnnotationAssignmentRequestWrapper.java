package com.soltevo.oci.server.annotation.remote;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Collection;

/**
 * Shared by getObjIdToAnnotationTypeToAnnotationAssignment and getObjectAnnotationAssignments,
 * which send the same ids and type to different paths. It holds the caller's collection, not a
 * copy.
 */
class GetObjIdToAnnotationTypeToAnnotationAssignmentRequestWrapper {
	Collection<Long> objIds;
	ObjectType objectType;

	/**
	 * Default constructor for GetObjIdToAnnotationTypeToAnnotationAssignmentRequestWrapper
	 */
	public GetObjIdToAnnotationTypeToAnnotationAssignmentRequestWrapper() {
		super();
	}

	/**
	 * Constructs a GetObjIdToAnnotationTypeToAnnotationAssignmentRequestWrapper with the specified object IDs and object type
	 *
	 * @param objIds      the collection of object IDs for which annotation assignments should be fetched
	 * @param objectType  the type of objects for which annotation assignments should be fetched
	 */
	GetObjIdToAnnotationTypeToAnnotationAssignmentRequestWrapper(Collection<Long> objIds, ObjectType objectType) {
		super();
		this.objIds = objIds;
		this.objectType = objectType;
	}
}
