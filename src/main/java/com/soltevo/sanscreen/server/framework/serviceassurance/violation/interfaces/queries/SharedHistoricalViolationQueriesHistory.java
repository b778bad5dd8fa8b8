/*
 * Runs the ViolationQueries reads as of the single instant given at construction. Each statement
 * keeps rows of the configured violation type whose interval from starttime to endtime contains
 * that instant. Statement building, Hibernate binding, temporary-table joins and ResultPacker
 * handling follow the same steps as the current-state queries, except that every method also binds
 * :time. Because the instant is fixed per instance, reading another instant needs another
 * instance.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces.queries;

import com.soltevo.oci.platform.common.table.PrefixConnection;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.soltevo.sanscreen.serverquery.impl.ResultPacker;
import com.soltevo.sanscreen.serverquery.impl.inventory.InventoryQueryHelper;
import com.soltevo.sanscreen.serverquery.util.ServerQueryHelper;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;

public abstract class SharedHistoricalViolationQueriesHistory<T extends Violation> extends AbstractViolationQueries<T> {

	/**
	 * The instant every query is evaluated at. It is set once in the constructor and bound as
	 * :time in each statement.
	 */
	private Long time;

	protected SharedHistoricalViolationQueriesHistory(
			String violationType,Class<T> violationClass,
			Class<? extends DataObject> elementClass, String violationTable,
			String[] detailsColumns, Long time) {
		super(violationType, violationClass, elementClass, violationTable,
				detailsColumns);
		this.time = time;
	}

	@Override
	public Set<T> getViolations(EntityManager em) {

		StringBuilder builder = new StringBuilder();

		builder.append("SELECT ");
		builder.append(getColumns("v"));
		builder.append(" FROM ");
		builder.append(PrefixConnection.getDatabase("serviceassurance"));
		builder.append(".");
		builder.append(violationTable);
		builder.append(" v");
		// starttime is inclusive and endtime exclusive. With starttime 100 and endtime 200, a time
		// of 100 or 199 matches but 200 does not, so a row ending at time and a row starting at
		// time are never both returned.
		builder.append(" WHERE v.violationType=:violationType AND v.starttime <= :time AND :time < v.endtime");

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(em).getSession()
				.createSQLQuery(builder.toString());

		query.setParameter("violationType", violationType);
		// :time appears twice in the SQL, and this single named binding fills both occurrences.
		query.setParameter("time", time);

		// Hibernate builds violationClass instances from the alias v columns, so getColumns("v")
		// must cover every column the entity mapping reads.
		query.addEntity("v", violationClass);

		return ResultPacker.toObjectHashSet(new List[]{query.list()});
	}

	@Override
	public Set<T> getViolations(EntityManager em, Set<Long> objIds) {

		// The join keeps only rows whose objid is among the requested ids. A requested id whose
		// interval does not cover time adds nothing to the result.
		String objIdsTmpTable = ServerQueryHelper.createTemporaryTableForJoin(em, objIds);

		StringBuilder builder = new StringBuilder();

		builder.append("SELECT ");
		builder.append(getColumns("v"));
		builder.append(" FROM ");
		builder.append(PrefixConnection.getDatabase("serviceassurance"));
		builder.append(".");
		builder.append(violationTable);
		builder.append(" v ");
		builder.append(" JOIN    ");
		builder.append(objIdsTmpTable);
		builder.append(" t");
		builder.append(" ON    t.id=v.objid");
		builder.append(" WHERE v.violationType=:violationType AND v.starttime <= :time AND :time < v.endtime");

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(em).getSession()
				.createSQLQuery(builder.toString());

		query.setParameter("violationType", violationType);
		query.setParameter("time", time);

		query.addEntity("v", violationClass);

		return ResultPacker.toObjectHashSet(new List[]{query.list()});
	}

	@Override
	public T getViolation(EntityManager em, Long objId) {

		StringBuilder builder = new StringBuilder();

		builder.append("SELECT ");
		builder.append(getColumns("v"));
		builder.append(" FROM ");
		builder.append(PrefixConnection.getDatabase("serviceassurance"));
		builder.append(".");
		builder.append(violationTable);
		builder.append(" v");
		builder.append(" WHERE v.objid=:objId AND v.violationType=:violationType AND v.starttime <= :time AND :time < v.endtime");

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(em).getSession()
				.createSQLQuery(builder.toString());

		query.setParameter("objId", objId);
		query.setParameter("violationType", violationType);
		query.setParameter("time", time);

		query.addEntity("v", violationClass);

		// uniqueResult returns null when no row for this objid and type covers time, and throws
		// when several do. For a single answer, the intervals of one objid must not overlap at the
		// queried instant.
		return (T) query.uniqueResult();
		}

	@Override
	public Map<Long, Set<DataObjectReference>> getElementsByViolations(
			EntityManager em, Set<Long> objIds) {

		String objIdsTmpTable = ServerQueryHelper.createTemporaryTableForJoin(em, objIds);

		StringBuilder builder = new StringBuilder();

		// Only the two ids are selected, so no entity is built; each row pairs a violation objid
		// with its element id as valid at time.
		builder.append("SELECT v.objid AS id, v.elementId AS elementId ");
		builder.append(" FROM ");
		builder.append(PrefixConnection.getDatabase("serviceassurance"));
		builder.append(".");
		builder.append(violationTable);
		builder.append(" v  ");
		builder.append(" JOIN ");
		builder.append(objIdsTmpTable);
		builder.append(" t ");
		builder.append(" ON t.id=v.objid");
		builder.append(" WHERE v.violationType=:violationType AND v.starttime <= :time AND :time < v.endtime");

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(em).getSession()
				.createSQLQuery(builder.toString());

		query.setParameter("violationType", violationType);
		query.setParameter("time", time);
		// The scalar order id, elementId fixes the row pair that ResultPacker reads. The
		// elementClass passed with the rows is the one fixed at construction.
		query.addScalar("id", StandardBasicTypes.LONG);
		query.addScalar("elementId", StandardBasicTypes.LONG);

		return ResultPacker.idToObjectReferenceHashSet(elementClass, new List[]{query.list()});
	}

	@Override
	public Map<Long, Set<T>> getViolationsByPolicies(
			EntityManager em, Set<Long> policyIds) {

		String policyIdsTmpTable = ServerQueryHelper.createTemporaryTableForJoin(em, policyIds);

		StringBuilder builder = new StringBuilder();

		// The policy id comes from the temporary table and is matched against v.policyId. A
		// violation is listed under its policy only if its interval covers time.
		builder.append("SELECT t.id as policyId, ");
		builder.append(getColumns("v"));
		builder.append("  FROM ");
		builder.append(PrefixConnection.getDatabase("serviceassurance"));
		builder.append(".");
		builder.append(violationTable);
		builder.append(" v  ");
		builder.append(" JOIN ");
		builder.append(policyIdsTmpTable);
		builder.append(" t ");
		builder.append(" ON t.id=v.policyId");
		builder.append(" WHERE v.violationType=:violationType AND v.starttime <= :time AND :time < v.endtime");

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(em).getSession()
					.createSQLQuery(builder.toString());

		query.setParameter("violationType", violationType);
		query.setParameter("time", time);
		// The scalar is declared before the entity, so each row arrives as {policyId, violation}
		// for idToSet.
		query.addScalar("policyId", StandardBasicTypes.LONG);

		query.addEntity("v", violationClass);

		return ResultPacker.idToSet(new List[]{query.list()});
	}

	@Override
	public Map<Long, Set<T>> getViolationsByDataObjects(EntityManager em, Class<? extends DataObject> dataObjectClass, Set<Long> objIds) {

		String objIdsTmpTable = ServerQueryHelper.createTemporaryTableForJoin(em, objIds);

		StringBuilder builder = new StringBuilder();

		// The key is the element id from the temporary table, matched against v.elementId. For
		// example, at time 150, a row for element 7 spanning 100 to 200 is returned under key 7,
		// while a row spanning 200 to 300 is not.
		builder.append("SELECT o.id as objectId, ");
		builder.append(getColumns("v"));
		builder.append("  FROM ");
		builder.append(PrefixConnection.getDatabase("serviceassurance"));
		builder.append(".");
		builder.append(violationTable);
		builder.append(" v  ");
		builder.append(" JOIN ");
		builder.append(objIdsTmpTable);
		builder.append(" o ");
		builder.append(" ON o.id=v.elementId");
		builder.append("  ");
		builder.append(" WHERE v.violationType=:violationType AND v.starttime <= :time AND :time < v.endtime");

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(em).getSession()
					.createSQLQuery(builder.toString());

		query.setParameter("violationType", violationType);
		query.setParameter("time", time);
		// The scalar is declared before the entity, so each row arrives as {objectId, violation}
		// for idToSet.
		query.addScalar("objectId", StandardBasicTypes.LONG);

		query.addEntity("v", violationClass);

		return ResultPacker.idToSet(new List[]{query.list()});
	}
}
