package com.soltevo.oci.server.annotation.remote;

import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;

/**
 * Request object for getAnnotationAssignmentsForType. typeId is a boxed Long and may be null,
 * unlike the primitive long ids in the sibling wrappers.
 */
class GetAnnotationAssignmentsForTypeRequestWrapper {
	Long typeId;
	ObjectReference objectReference;

	/**
	 * Default constructor for GetAnnotationAssignmentsForTypeRequestWrapper.
	 */
	public GetAnnotationAssignmentsForTypeRequestWrapper() {
		super();
	}

	/**
	 * Constructs a GetAnnotationAssignmentsForTypeRequestWrapper with the specified type ID and object reference.
	 *
	 * @param typeId          the ID of the annotation type
	 * @param objectReference the object reference
	 */
	GetAnnotationAssignmentsForTypeRequestWrapper(Long typeId, ObjectReference objectReference) {
		super();
		this.typeId = typeId;
		this.objectReference = objectReference;
	}
}
