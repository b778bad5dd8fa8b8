/*
 * Runs the ViolationQueries reads against the current rows of one violation table. Every statement
 * filters on the configured violation type and on an endtime equal to 5000000000000. Each method
 * builds native SQL, gets a Hibernate session from the EntityManager, binds parameters, declares
 * the row shape with addEntity and addScalar, and hands query.list() to ResultPacker. Methods
 * given an id set first create a temporary table from those ids and join it by alias. The
 * subclass's getColumns supplies the select list.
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

public abstract class SharedHistoricalViolationQueriesCurrent<T extends Violation> extends AbstractViolationQueries<T> {

	protected SharedHistoricalViolationQueriesCurrent(
		String violationType,Class<T> violationClass,
		Class<? extends DataObject> elementClass, String violationTable,
		String[] detailsColumns) {
		super(violationType, violationClass, elementClass, violationTable,
				detailsColumns);
	}

	/**
	 * No id filter is applied, so the result covers every current row of this violation type in
	 * the table.
	 */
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
		// The test is equality, not a range: a row with endtime 4999999999999 is excluded just
		// like a row with endtime 100.
		builder.append(" WHERE v.violationType=:violationType AND v.endtime=");
		builder.append(5000000000000L);

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(em).getSession()
				.createSQLQuery(builder.toString());

		query.setParameter("violationType", violationType);

		// Hibernate builds violationClass instances from the columns under alias v. For that to
		// work, getColumns("v") must select every column the entity mapping reads.
		query.addEntity("v", violationClass);

		return ResultPacker.toObjectHashSet(new List[]{query.list()});
	}

	@Override
	public Set<T> getViolations(EntityManager em, Set<Long> objIds) {

		// The join on t.id=v.objid keeps only rows whose objid is among the requested ids. A
		// requested id with no current row adds nothing to the result.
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
		builder.append(" WHERE v.violationType=:violationType AND v.endtime=");
		builder.append(5000000000000L);

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(em).getSession()
				.createSQLQuery(builder.toString());

		query.setParameter("violationType", violationType);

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
		builder.append(" WHERE v.objid=:objId AND v.violationType=:violationType AND v.endtime=");
		builder.append(5000000000000L);

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(em).getSession()
				.createSQLQuery(builder.toString());

		query.setParameter("objId", objId);
		query.setParameter("violationType", violationType);

		query.addEntity("v", violationClass);

		// uniqueResult returns null when no current row has this objid and type, and throws if
		// more than one does.
		return (T) query.uniqueResult();
	}

	@Override
	public Map<Long, Set<DataObjectReference>> getElementsByViolations(EntityManager em, Set<Long> objIds) {

		String objIdsTmpTable = ServerQueryHelper.createTemporaryTableForJoin(em, objIds);

		StringBuilder builder = new StringBuilder();

		// Only the two ids are selected, so no entity is built. Each row pairs a violation objid
		// with its element id.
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
		builder.append(" WHERE v.violationType=:violationType AND v.endtime=");
		builder.append(5000000000000L);

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(em).getSession()
				.createSQLQuery(builder.toString());

		query.setParameter("violationType", violationType);
		// The scalars are declared in the order id, elementId, which fixes each row as that pair
		// before ResultPacker reads it. elementClass, fixed at construction, is passed along with
		// the rows.
		query.addScalar("id", StandardBasicTypes.LONG);
		query.addScalar("elementId", StandardBasicTypes.LONG);

		return ResultPacker.idToObjectReferenceHashSet(elementClass, new List[]{query.list()});
	}

	@Override
	public Map<Long, Set<T>> getViolationsByPolicies(EntityManager em, Set<Long> policyIds) {

		String policyIdsTmpTable = ServerQueryHelper.createTemporaryTableForJoin(em, policyIds);

		StringBuilder builder = new StringBuilder();

		// The policy id comes from the temporary table, and the join matches it against
		// v.policyId. Each violation therefore lands under the requested policy id it carries.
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
		builder.append(" WHERE v.violationType=:violationType AND v.endtime=");
		builder.append(5000000000000L);

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(em).getSession()
					.createSQLQuery(builder.toString());

		query.setParameter("violationType", violationType);
		// Declaring the scalar before the entity fixes each row as {policyId, violation}, which is
		// the layout passed to idToSet.
		query.addScalar("policyId", StandardBasicTypes.LONG);

		query.addEntity("v", violationClass);

		return ResultPacker.idToSet(new List[]{query.list()});
	}

	@Override
	public Map<Long, Set<T>> getViolationsByDataObjects(EntityManager em, Class<? extends DataObject> dataObjectClass, Set<Long> objIds) {

		String objIdsTmpTable = ServerQueryHelper.createTemporaryTableForJoin(em, objIds);

		StringBuilder builder = new StringBuilder();

		// The key is the element id from the temporary table, matched against v.elementId. For
		// example, with ids {7, 9}, where element 7 has current violations a and b and element 9
		// has none, the query returns the rows (7, a) and (7, b) and no row for 9.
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
		builder.append(" WHERE v.violationType=:violationType AND v.endtime=");
		builder.append(5000000000000L);

		SQLQuery query = InventoryQueryHelper.getHibernateEntityManager(em).getSession()
					.createSQLQuery(builder.toString());

		query.setParameter("violationType", violationType);
		// The scalar is declared before the entity, so each row arrives as {objectId, violation}
		// for idToSet.
		query.addScalar("objectId", StandardBasicTypes.LONG);

		query.addEntity("v", violationClass);

		return ResultPacker.idToSet(new List[]{query.list()});
	}

}
