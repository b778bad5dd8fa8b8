package com.soltevo.oci.server.annotation.remote;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Collection;

/**
 * Request object for getAnnotationValueForObjectByType. It keeps the caller's collection reference
 * rather than a copy, so later changes to it are visible here.
 */
class GetAnnotationValueForObjectByTypeRequestWrapper {
	Collection<Long> objIds;
	ObjectType objectType;
	/**
	 * This defaults to 0 when the no-argument constructor is used.
	 */
	long annotationTypeId;

	/**
	 * Default constructor for GetAnnotationValueForObjectByTypeRequestWrapper
	 */
	public GetAnnotationValueForObjectByTypeRequestWrapper() {
		super();
	}

	/**
	 * Constructs a GetAnnotationValueForObjectByTypeRequestWrapper with the specified object IDs, object type, and annotation type ID
	 *
	 * @param objIds           a collection of object IDs for which annotation values should be fetched
	 * @param objectType       the type of objects for which annotation values should be fetched
	 * @param annotationTypeId the ID of the annotation type
	 */
	GetAnnotationValueForObjectByTypeRequestWrapper(Collection<Long> objIds, ObjectType objectType, long annotationTypeId) {
		super();

		this.objIds = objIds;
		this.objectType = objectType;
		this.annotationTypeId = annotationTypeId;
	}
}
