package com.soltevo.oci.server.annotation.remote;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Set;

/**
 * Request object for getAnnotationAssignmentForObjectsByType. It stores the caller's set reference
 * rather than a copy, so later changes to that set show up here.
 */
class GetAnnotationAssignmentForObjectsByTypeRequestWrapper {
	Set<Long> objIds;
	ObjectType objectType;
	/**
	 * This is a primitive long, so the no-argument constructor leaves it 0, not null.
	 */
	long annotationTypeId;

	/**
	 * Default constructor for GetAnnotationAssignmentForObjectsByTypeRequestWrapper
	 */
	public GetAnnotationAssignmentForObjectsByTypeRequestWrapper() {
		super();
	}

	/**
	 * Constructs a GetAnnotationAssignmentForObjectsByTypeRequestWrapper with the specified object IDs, type, and annotation type ID
	 *
	 * @param objIds           a set of object IDs for which assignments should be fetched
	 * @param objectType       the type of objects for which assignments should be fetched
	 * @param annotationTypeId the ID of the annotation type
	 */
	GetAnnotationAssignmentForObjectsByTypeRequestWrapper(Set<Long> objIds, ObjectType objectType, long annotationTypeId) {
		super();
		this.objIds = objIds;
		this.objectType = objectType;
		this.annotationTypeId = annotationTypeId;
	}
}
