package com.soltevo.oci.server.annotation.remote;

import java.util.List;

/**
 * Flattened response read by getObjidToTypeIdToAnnotations. A null result list makes the
 * regrouping loop throw NullPointerException.
 */
class GetObjidToTypeIdToAnnotationsResponseWrapper {
	List<ObjIdToAnnotationTypeToValueResponseWrapper> result;

	/**
	 * Default constructor for GetObjidToTypeIdToAnnotationsResponseWrapper
	 */
	public GetObjidToTypeIdToAnnotationsResponseWrapper() {
		super();
	}

	/**
	 * Constructs a GetObjidToTypeIdToAnnotationsResponseWrapper with the specified result list
	 *
	 * @param result a list of ObjIdToAnnotationTypeToValueResponseWrapper objects
	 */
	public GetObjidToTypeIdToAnnotationsResponseWrapper(List<ObjIdToAnnotationTypeToValueResponseWrapper> result) {
		super();
		this.result = result;
	}
}
