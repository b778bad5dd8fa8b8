/*
 * Pairs one annotation value with exactly one object reference. Only classes in this package can
 * use the filling constructor, while the no-argument one leaves both fields null.
 */
package com.soltevo.oci.server.annotation.remote;

import com.soltevo.oci.server.annotation.data.AnnotationValue;
import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;

class SetAnnotationValueRequestWrapper {

	AnnotationValue annotationValue;
	ObjectReference objectReference;

	public SetAnnotationValueRequestWrapper() {
	}

	SetAnnotationValueRequestWrapper(AnnotationValue value, ObjectReference oid) {
		this.annotationValue = value;
		this.objectReference = oid;
	}
}
