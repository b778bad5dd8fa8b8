/*
 * Declares the violation reads for one violation type that run through a caller-supplied
 * EntityManager. They return whole violations, either singly or as sets, or group violations or
 * element references under the ids the caller passes in.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;

import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

public interface ViolationQueries<T extends Violation> {
	Set<T> getViolations(EntityManager em);

	Set<T> getViolations(EntityManager em, Set<Long> objIds);

	T getViolation(EntityManager em, Long objId);

	Map<Long, Set<DataObjectReference>> getElementsByViolations(EntityManager em, Set<Long> objIds);

	/**
	 * In the shown implementations, each key is an element id from objIds, matched against the
	 * violation's elementId column.
	 */
	Map<Long, Set<T>> getViolationsByDataObjects(EntityManager em, Class<? extends DataObject> dataObjectClass, Set<Long> objIds);

	Map<Long, Set<T>> getViolationsByPolicies(EntityManager em, Set<Long> policyIds);
}
