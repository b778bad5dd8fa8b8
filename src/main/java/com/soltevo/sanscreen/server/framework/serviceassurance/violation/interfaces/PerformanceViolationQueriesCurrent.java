/*
 * Reads current performance violations from the serviceassurance violation table, joined with
 * their policy condition, and turns each row into an instance of the configured
 * PerformanceViolation class. Every query is limited to the input type id fixed at construction.
 * The id-set variants first load the ids into a temporary table through ServerQueryHelper and join
 * on it instead of building an IN list. Hibernate native SQL maps the rows to entities, and
 * private converters copy fields across, either into a flat set or grouped under a leading scalar
 * id column.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces;

import com.soltevo.oci.platform.common.table.PrefixConnection;
import com.soltevo.oci.serviceassurance.interfaces.data.PolicyCondition;
import com.soltevo.oci.serviceassurance.interfaces.data.Violation;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.PerformanceViolation;
import com.soltevo.sanscreen.serverquery.impl.inventory.InventoryQueryHelper;
import com.soltevo.sanscreen.serverquery.util.ServerQueryHelper;
import com.seldania.commons.util.MapOfSets;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;
import com.seldania.sanscreen.types.InputType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;

public class PerformanceViolationQueriesCurrent<T extends PerformanceViolation> implements ViolationQueries<T> {
	/**
	 * Instantiated reflectively with newInstance, so it needs an accessible no-argument
	 * constructor.
	 */
	private Class<T> violationClass;
	/**
	 * Read once from inputType.getId() and bound as :inputTypeId in every query, so one instance
	 * only ever sees violations of that input type.
	 */
	private int inputTypeId;
	/**
	 * Stamped onto every DataObjectReference built by getElementsByViolations, since those rows
	 * carry only an object id and no class.
	 */
	private Class<? extends DataObject> dataObjectClass;

	public PerformanceViolationQueriesCurrent(InputType inputType,
			Class<T> violationClass, Class<? extends DataObject> dataObjectClass) {
		super();
		this.violationClass = violationClass;
		this.dataObjectClass = dataObjectClass;
		this.inputTypeId = inputType.getId();
	}

	@Override
	public Set<T> getViolations(EntityManager entityManager) {
		// {v.*} and {pc.*} are Hibernate placeholders that expand to the columns of the entities
		// registered under aliases v and pc, so the addEntity aliases below must match them.
		String sql = "SELECT {v.*}, {pc.*} FROM "
				+ PrefixConnection.getDatabase("serviceassurance")
				+ ".violation v " + "JOIN "
				+ PrefixConnection.getDatabase("serviceassurance")
				+ ".policy_condition pc "
				+ "ON v.policyConditionId = pc.objId WHERE v.inputType=:inputTypeId";

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(
				entityManager).getSession().createSQLQuery(sql);
		query.setParameter("inputTypeId", inputTypeId);
		// The order of the addEntity calls fixes the row layout as violation at index 0 and policy
		// condition at index 1, which toPerformanceViolations relies on.
		query.addEntity("v", Violation.class);
		query.addEntity("pc", PolicyCondition.class);

		@SuppressWarnings("unchecked")
		List<Object[]> resultsList = query.list();
		return toPerformanceViolations(resultsList);
	}

	private Set<T> toPerformanceViolations(List<Object[]> resultsList) {
		// Sized to the row count. Rows whose converted objects are equal under T's equals collapse
		// into one entry.
		Set<T> performanceViolations = new HashSet<>(resultsList.size());
		for (Object[] array : resultsList) {
			Violation violation = (Violation) array[0];
			PolicyCondition policyCondition = (PolicyCondition) array[1];
			performanceViolations.add(toPerformanceViolation(violation,
					policyCondition));
		}
		return performanceViolations;
	}

	private T toPerformanceViolation(Violation violation,
			PolicyCondition policyCondition) {
		T performanceViolation;
		try {
			// Reflective creation failures are wrapped in IllegalStateException and abort the
			// whole query, not just this row.
			performanceViolation = violationClass.newInstance();
			performanceViolation.setId(violation.getId());
			// Policy level is always set to "Global" here; nothing from the row is used for it.
			performanceViolation.setPolicyLevel("Global");
			performanceViolation.setPolicyId(violation.getPolicyId());
			performanceViolation.setViolationSeverity(violation
					.getViolationSeverity());
			performanceViolation.setStartTime(violation.getStartTime());
			performanceViolation.setEndTime(violation.getEndTime());
			performanceViolation.setValue(violation.getValue());
			performanceViolation.setObjectId(violation.getObjectId());
			performanceViolation.setName(violation.getName());
			performanceViolation.setPolicyCondition(policyCondition);
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return performanceViolation;
	}

	@Override
	public Set<T> getViolations(EntityManager entityManager,
			Set<Long> violationIds) {
		// Loads the requested violation ids into a temporary table; the join below keeps only
		// violations whose objid appears there.
		String tmpTableName = ServerQueryHelper.createTemporaryTableForJoin(
				entityManager, violationIds);
		String sql = "SELECT {v.*}, {pc.*} FROM "
				+ PrefixConnection.getDatabase("serviceassurance")
				+ ".violation v " + " JOIN "
				+ PrefixConnection.getDatabase("serviceassurance")
				+ ".policy_condition pc "
				+ "ON v.policyConditionId = pc.objId " + " JOIN   " + " "
				+ tmpTableName
				+ " t ON    t.id=v.objid WHERE v.inputType=:inputTypeId";

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(
				entityManager).getSession().createSQLQuery(sql);
		query.setParameter("inputTypeId", inputTypeId);
		query.addEntity("v", Violation.class);
		query.addEntity("pc", PolicyCondition.class);

		@SuppressWarnings("unchecked")
		List<Object[]> resultsList = query.list();
		return toPerformanceViolations(resultsList);
	}

	@Override
	public T getViolation(EntityManager entityManager, Long violationId) {
		String sql = "SELECT {v.*}, {pc.*} FROM "
				+ PrefixConnection.getDatabase("serviceassurance")
				+ ".violation v " + " JOIN "
				+ PrefixConnection.getDatabase("serviceassurance")
				+ ".policy_condition pc "
				+ "ON v.policyConditionId = pc.objId "
				+ " WHERE v.inputType=:inputTypeId AND v.objid=:objId";

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(
				entityManager).getSession().createSQLQuery(sql);
		query.setParameter("inputTypeId", inputTypeId);
		query.setParameter("objId", violationId);
		query.addEntity("v", Violation.class);
		query.addEntity("pc", PolicyCondition.class);

		// Expects at most one row for the objid. No match yields null, which is returned as is,
		// and Hibernate's uniqueResult raises an exception if several rows come back.
		Object[] array = (Object[]) query.uniqueResult();
		if (array == null) {
			return null;
		}
		Violation violation = (Violation) array[0];
		PolicyCondition policyCondition = (PolicyCondition) array[1];
		return toPerformanceViolation(violation, policyCondition);
	}

	@Override
	public Map<Long, Set<T>> getViolationsByDataObjects(
			EntityManager entityManager,
			Class<? extends DataObject> dataObjectClass, Set<Long> dataObjectIds) {
		String objIdsTmpTable = ServerQueryHelper.createTemporaryTableForJoin(
				entityManager, dataObjectIds);
		// The temporary table column is aliased objectId and returned first, so each result is
		// keyed by the data-object id it matched.
		String sql = "SELECT o.id as objectId, {v.*}, {pc.*} FROM "
				+ PrefixConnection.getDatabase("serviceassurance")
				+ ".violation v " + " JOIN "
				+ PrefixConnection.getDatabase("serviceassurance")
				+ ".policy_condition pc "
				+ "ON v.policyConditionId = pc.objId" + " JOIN "
				+ objIdsTmpTable
				+ " o ON o.id=v.objectId WHERE v.inputType=:inputTypeId";
		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(
				entityManager).getSession().createSQLQuery(sql);
		query.setParameter("inputTypeId", inputTypeId);
		// The scalar is registered before the entities, so each row is [objectId, violation,
		// policyCondition], the layout toIdToPerfViolations reads.
		query.addScalar("objectId", StandardBasicTypes.LONG);
		query.addEntity("v", Violation.class);
		query.addEntity("pc", PolicyCondition.class);

		@SuppressWarnings("unchecked")
		List<Object[]> resultsList = query.list();
		return toIdToPerfViolations(resultsList);
	}

	/**
	 * Groups converted violations by the leading scalar id. Example: rows (7, v1), (7, v2), (9,
	 * v3) give {7: {v1, v2}, 9: {v3}}. Ids with no matching violation get no key at all rather
	 * than an empty set.
	 */
	private Map<Long, Set<T>> toIdToPerfViolations(List<Object[]> resultsList) {
		Map<Long, Set<T>> idToViolationsSet = new HashMap<>();
		for (Object[] array : resultsList) {
			Long id = (Long) array[0];
			Violation violation = (Violation) array[1];
			PolicyCondition policyCondition = (PolicyCondition) array[2];
			Set<T> performanceViolations = idToViolationsSet.get(id);
			if (performanceViolations == null) {
				performanceViolations = new HashSet<>();
				idToViolationsSet.put(id, performanceViolations);
			}
			performanceViolations.add(toPerformanceViolation(violation,
					policyCondition));
		}
		return idToViolationsSet;
	}

	@Override
	public Map<Long, Set<T>> getViolationsByPolicies(
			EntityManager entityManager, Set<Long> policyIds) {
		String tmpTableName = ServerQueryHelper.createTemporaryTableForJoin(
				entityManager, policyIds);
		// The policy id is taken from the temporary table column t.id, which the join makes equal
		// to v.policyId.
		String sql = "SELECT t.id as policyId, {v.*}, {pc.*} FROM "
				+ PrefixConnection.getDatabase("serviceassurance")
				+ ".violation v "
				+ " JOIN "
				+ PrefixConnection.getDatabase("serviceassurance")
				+ ".policy_condition pc "
				+ "ON v.policyConditionId = pc.objId"
				+ " JOIN "
				+ tmpTableName
				+ " t ON t.id=v.policyId WHERE  v.inputType=:inputTypeId";

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(
				entityManager).getSession().createSQLQuery(sql);
		query.setParameter("inputTypeId", inputTypeId);
		query.addScalar("policyId", StandardBasicTypes.LONG);
		query.addEntity("v", Violation.class);
		query.addEntity("pc", PolicyCondition.class);

		@SuppressWarnings("unchecked")
		List<Object[]> resultsList = query.list();
		return toIdToPerfViolations(resultsList);
	}

	@Override
	public Map<Long, Set<DataObjectReference>> getElementsByViolations(
			EntityManager entityManager, final Set<Long> ids) {

		// A violation's inputType field is the object id of the input type related to this violation
		String tmpTableName = ServerQueryHelper.createTemporaryTableForJoin(
				entityManager, ids);
		// Only scalars are selected here, no entities; the loop below reads just the violation id
		// at index 0 and the object id at index 1.
		String sql = "SELECT v.objid AS id, v.objectId AS objectId, v.inputType as inputType "
				+ " FROM "
				+ PrefixConnection.getDatabase("serviceassurance")
				+ ".violation v  "
				+ " JOIN "
				+ tmpTableName
				+ " t  ON t.id=v.objid WHERE v.inputType=:inputTypeId";

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(
				entityManager).getSession().createSQLQuery(sql);
		query.setParameter("inputTypeId", inputTypeId);

		query.addScalar("id", StandardBasicTypes.LONG);
		query.addScalar("objectId", StandardBasicTypes.LONG);
		query.addScalar("inputType", StandardBasicTypes.INTEGER);

		@SuppressWarnings("unchecked")
		List<Object[]> resultsList = query.list();
		// A violation id with several rows collects several references under one key. Requested
		// ids with no row are absent from the result.
		MapOfSets<Long, DataObjectReference> result = new MapOfSets<>();
		for (Object[] array : resultsList) {
			// Builds the reference from the violation's object id and the class set at
			// construction, whatever kind of object the row refers to.
			DataObjectReference dataObjectReference = new DataObjectReference(
					(Long) array[1], dataObjectClass);
			result.add((Long) array[0], dataObjectReference);
		}
		return result;
	}
}
