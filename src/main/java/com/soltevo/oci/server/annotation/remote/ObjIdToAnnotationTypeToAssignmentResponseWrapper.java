/*
 * Holds one object id together with its list of per-type assignment wrappers. The fields are
 * package-private and are filled either by the two-argument constructor or set directly.
 */
package com.soltevo.oci.server.annotation.remote;

import java.util.List;

class ObjIdToAnnotationTypeToAssignmentResponseWrapper {

	Long objId;
	List<AnnotationTypeToAssignmentResponseWrapper> typeToAssignments;

	public ObjIdToAnnotationTypeToAssignmentResponseWrapper() {
	}

	public ObjIdToAnnotationTypeToAssignmentResponseWrapper(Long objId, List<AnnotationTypeToAssignmentResponseWrapper> assignments) {
		this.objId = objId;
		this.typeToAssignments = assignments;
	}
}
