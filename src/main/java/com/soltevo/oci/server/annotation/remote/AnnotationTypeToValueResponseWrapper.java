package com.soltevo.oci.server.annotation.remote;

import com.soltevo.oci.server.annotation.data.AnnotationType;
import com.soltevo.oci.server.annotation.data.AnnotationValue;

/**
 * Holds one type-to-value pair. getObjidToTypeIdToAnnotations uses type as the key in a HashMap,
 * so a null type becomes a null key.
 */
class AnnotationTypeToValueResponseWrapper {
	AnnotationType type;
	AnnotationValue value;

	/**
	 * Default constructor for the AnnotationTypeToValueResponseWrapper class
	 */
	public AnnotationTypeToValueResponseWrapper() {
		super();
	}

	/**
	 * Constructs an AnnotationTypeToValueResponseWrapper with the specified type and value
	 *
	 * @param type  The annotation type
	 * @param value The annotation value associated with the type
	 */
	public AnnotationTypeToValueResponseWrapper(AnnotationType type, AnnotationValue value) {
		super();
		this.type = type;
		this.value = value;
	}
}
