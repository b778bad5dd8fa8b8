/*
 * Declares the same violation reads as ViolationQueries, but each takes a Context in place of an
 * EntityManager. ViolationTypeQueryRegistry stores instances of this interface keyed both by
 * violation type string and by supported data object class.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;

import java.util.Map;
import java.util.Set;

public interface ViolationTypeQuery<T extends Violation> {

	public Set<T> getViolations(Context context);

	public Set<T> getViolations(Context context, Set<Long> objIds);

	public T getViolation(Context context, Long id);

	/**
	 * The result is keyed by the ids in objIds, the same shape as the EntityManager-based variant.
	 */
	public Map<Long, Set<T>> getViolationsByDataObjects(Context context, Class<? extends DataObject> dataObjectClass, Set<Long> objIds);

	public Map<Long, Set<T>> getViolationsByPolicies(Context context, Set<Long> policyIds);

	public Map<Long, Set<DataObjectReference>> getElementsByViolations(Context context, Set<Long> objIds);
}
