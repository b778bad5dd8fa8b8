package com.soltevo.oci.server.annotation.remote;

import java.util.List;

/**
 * Flattened response in which each entry holds one objId and its type-to-assignment pairs. The
 * client regroups these into nested maps, and that step throws if result is null.
 */
class GetObjIdToAnnotationTypeToAnnotationAssignmentResponseWrapper {
	List<ObjIdToAnnotationTypeToAssignmentResponseWrapper> result;

	/**
	 * Default constructor for GetObjIdToAnnotationTypeToAnnotationAssignmentResponseWrapper
	 */
	public GetObjIdToAnnotationTypeToAnnotationAssignmentResponseWrapper() {
		super();
	}

	/**
	 * Constructs a GetObjIdToAnnotationTypeToAnnotationAssignmentResponseWrapper with the specified result list
	 *
	 * @param result a list of ObjIdToAnnotationTypeToAssignmentResponseWrapper objects
	 */
	public GetObjIdToAnnotationTypeToAnnotationAssignmentResponseWrapper(List<ObjIdToAnnotationTypeToAssignmentResponseWrapper> result) {
		super();
		this.result = result;
	}
}
