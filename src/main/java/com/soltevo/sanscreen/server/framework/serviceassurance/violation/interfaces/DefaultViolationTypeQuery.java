/*
 * Adapts a ViolationQueriesFactory to the ViolationTypeQuery interface. Each call asks the factory
 * for the ViolationQueries that fit the given context, then forwards to the matching method with
 * the EntityManager fixed at construction. The factory is asked again on every call and no result
 * is kept, so different contexts can be served by different query sets.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;

import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

public class DefaultViolationTypeQuery<T extends Violation> implements ViolationTypeQuery<T> {
	private ViolationQueriesFactory<T> factory;
	private EntityManager entityManager;

	/**
	 * The same EntityManager is passed to every query this object runs, so it must stay open for
	 * as long as this object is used.
	 */
	public DefaultViolationTypeQuery(ViolationQueriesFactory<T> factory,
			EntityManager entityManager) {
		super();
		this.factory = factory;
		this.entityManager = entityManager;
	}

	@Override
	public Set<T> getViolations(Context context) {
		// Chosen per call from the context. The factory decides which data source answers, and
		// this class adds no logic of its own.
		ViolationQueries<T> violationQueries = factory
				.getQueriesByContext(context);
		return violationQueries.getViolations(entityManager);
	}

	@Override
	public Set<T> getViolations(Context context, Set<Long> ids) {
		ViolationQueries<T> violationQueries = factory
				.getQueriesByContext(context);
		return violationQueries.getViolations(entityManager, ids);
	}

	@Override
	public T getViolation(Context context, Long id) {
		ViolationQueries<T> violationQueries = factory
				.getQueriesByContext(context);
		return violationQueries.getViolation(entityManager, id);
	}

	/**
	 * The data-object class and ids pass through unchanged; grouping of the result by id is left
	 * to the ViolationQueries implementation.
	 */
	@Override
	public Map<Long, Set<T>> getViolationsByDataObjects(Context context,
			Class<? extends DataObject> dataObjectClass, Set<Long> dataObjectIds) {
		ViolationQueries<T> violationQueries = factory
				.getQueriesByContext(context);
		return violationQueries.getViolationsByDataObjects(entityManager,
				dataObjectClass, dataObjectIds);
	}

	@Override
	public Map<Long, Set<T>> getViolationsByPolicies(Context context,
			Set<Long> policyIds) {
		ViolationQueries<T> violationQueries = factory
				.getQueriesByContext(context);
		return violationQueries.getViolationsByPolicies(entityManager, policyIds);
	}

	@Override
	public Map<Long, Set<DataObjectReference>> getElementsByViolations(
			Context context, Set<Long> ids) {
		ViolationQueries<T> violationQueries = factory
				.getQueriesByContext(context);
		return violationQueries.getElementsByViolations(entityManager, ids);
	}
}
