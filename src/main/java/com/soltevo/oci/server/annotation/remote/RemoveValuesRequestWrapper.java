/*
 * Carries an annotation type id and the object references to act on. The constructor stores both
 * as given, with no null check and no copy.
 */
package com.soltevo.oci.server.annotation.remote;

import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;

import java.util.Collection;

class RemoveValuesRequestWrapper {

	Long annotationTypeId;
	Collection<ObjectReference> objectReferences;

	public RemoveValuesRequestWrapper() {
	}

	RemoveValuesRequestWrapper(Long annotationTypeId, Collection<ObjectReference> oids) {
		this.annotationTypeId = annotationTypeId;
		this.objectReferences = oids;
	}
}
