/*
 * Holds the arguments of the single-target getCorrelation call so the HTTP client can send them to
 * the getCorrelation path as one request body. The public no-argument constructor leaves every
 * field null or zero.
 */
package com.soltevo.oci.performance.analytics.correlation.interfaces.remote;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.Set;

class GetCorrelationRequestWrapper {
	ObjectType sourceObjectType;
    Long sourceObjId;
    ObjectType targetObjectType;
    /**
     * One boxed id, unlike the set that GetCorrelation2RequestWrapper holds for the multi-target
     * call.
     */
    Long targetObjId;
    Map<String, Set<String>> sourceFieldToTargetFields;
    long fromTime;
    long toTime;

    public GetCorrelationRequestWrapper() { }

	GetCorrelationRequestWrapper(ObjectType sourceObjectType, Long sourceObjId,
			ObjectType targetObjectType, Long targetObjId, Map<String, Set<String>> sourceFieldToTargetFields,
			long fromTime, long toTime) {
		this.sourceObjectType = sourceObjectType;
		this.sourceObjId = sourceObjId;
		this.targetObjectType = targetObjectType;
		this.targetObjId = targetObjId;
		this.sourceFieldToTargetFields = sourceFieldToTargetFields;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}
}
