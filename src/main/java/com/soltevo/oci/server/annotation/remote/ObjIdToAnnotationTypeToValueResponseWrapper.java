/*
 * Pairs an object id with a list of per-type value wrappers. The list is stored as given, and the
 * no-argument constructor leaves both fields null.
 */
package com.soltevo.oci.server.annotation.remote;

import java.util.List;

class ObjIdToAnnotationTypeToValueResponseWrapper {

	Long objId;	
	List<AnnotationTypeToValueResponseWrapper> typeToValues;

	public ObjIdToAnnotationTypeToValueResponseWrapper() {
	}

	public ObjIdToAnnotationTypeToValueResponseWrapper(Long objId, List<AnnotationTypeToValueResponseWrapper> typeToValues) {
		this.objId = objId;
		this.typeToValues = typeToValues;
	}
}
