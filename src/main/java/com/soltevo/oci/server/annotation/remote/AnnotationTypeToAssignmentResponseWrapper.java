package com.soltevo.oci.server.annotation.remote;

import com.soltevo.oci.server.annotation.data.AnnotationAssignment;
import com.soltevo.oci.server.annotation.data.AnnotationType;

/**
 * Holds one type-to-assignment pair inside a flattened response. The client uses type as the key
 * and assignment as the value in the per-object map.
 */
class AnnotationTypeToAssignmentResponseWrapper {
	AnnotationType type;
	AnnotationAssignment assignment;

	/**
	 * Default constructor for the AnnotationTypeToAssignmentResponseWrapper
	 */
	public AnnotationTypeToAssignmentResponseWrapper() {
		super();
	}

	/**
	 * Constructs an AnnotationTypeToAssignmentResponseWrapper with the specified type and assignment.
	 *
	 * @param type       the AnnotationType to map
	 * @param assignment the AnnotationAssignment to map
	 */
	public AnnotationTypeToAssignmentResponseWrapper(AnnotationType type, AnnotationAssignment assignment) {
		super();
		this.type = type;
		this.assignment = assignment;
	}
}
