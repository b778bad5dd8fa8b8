/*
 * Pairs one annotation value with a collection of object references, where the single-reference
 * request holds only one. The constructor stores both as given and checks neither for null.
 */
package com.soltevo.oci.server.annotation.remote;

import com.soltevo.oci.server.annotation.data.AnnotationValue;
import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;

import java.util.Collection;

class SetAnnotationValue2RequestWrapper {
	AnnotationValue annotationValue;
	Collection<ObjectReference> objectReferences;
	
	public SetAnnotationValue2RequestWrapper() {		
	}

	SetAnnotationValue2RequestWrapper(AnnotationValue value, Collection<ObjectReference> oids) {
		this.annotationValue = value;
		this.objectReferences = oids;
	}	
}
