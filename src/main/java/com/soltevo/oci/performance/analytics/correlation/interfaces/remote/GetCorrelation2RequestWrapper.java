/*
 * Holds the arguments of the getCorrelation overload that takes a set of target ids, so the HTTP
 * client can send them to getCorrelation2 as one request body. The public no-argument constructor
 * leaves every field null or zero.
 */
package com.soltevo.oci.performance.analytics.correlation.interfaces.remote;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.Set;

class GetCorrelation2RequestWrapper {
	ObjectType sourceObjectType;
    Long sourceObjId;
    ObjectType targetObjectType;
    /**
     * A set, unlike GetCorrelationRequestWrapper's single targetObjId; this is the only field
     * whose type differs between the two wrappers.
     */
    Set<Long> targetObjIds;
    Map<String, Set<String>> sourceFieldToTargetFields;
    long fromTime;
    long toTime;

    public GetCorrelation2RequestWrapper() { }

	GetCorrelation2RequestWrapper(ObjectType sourceObjectType, Long sourceObjId,
			ObjectType targetObjectType, Set<Long> targetObjIds, Map<String, Set<String>> sourceFieldToTargetFields,
			long fromTime, long toTime) {
		this.sourceObjectType = sourceObjectType;
		this.sourceObjId = sourceObjId;
		this.targetObjectType = targetObjectType;
		this.targetObjIds = targetObjIds;
		this.sourceFieldToTargetFields = sourceFieldToTargetFields;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}
}
