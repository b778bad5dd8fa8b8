/*
 * An enum-valued annotation whose annotation type is fixed to the service-level system type; every
 * other constructor argument is passed unchanged to AnnotationEnumValue.
 */
package com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.annotations;

import com.seldania.sanscreen.server.annotation.query.data.SystemAnnotationType;
import com.seldania.sanscreen.server.interfaces.data.annotation.ObjectReference;

public class ServiceLevel extends AnnotationEnumValue {

	private static final long serialVersionUID = -1L;

	public ServiceLevel(Long id, ObjectReference target, Long derivedRuleId, String owner, long setTime, Long enumId,
			String value) {
		// The type id is read from SystemAnnotationType.SERVICE_LEVEL on each construction.
		super(id, SystemAnnotationType.SERVICE_LEVEL.getId(), target, derivedRuleId, owner, setTime, enumId, value);

	}

}
