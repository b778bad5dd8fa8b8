/*
 * Read-side queries for transient violations of one type, kept in a table of the serviceassurance
 * database. Each method follows the same steps. It builds native SQL whose violation columns come
 * from getColumns("v"), gets the Hibernate session behind the entity manager, and binds
 * violationType so that only rows of this type are read. It then maps the rows and hands them to
 * ResultPacker. Methods that take a set of ids first write those ids to a temporary table and join
 * against it. The type, entity class, element class, table and detail columns are set once through
 * the constructor and read by every query.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces.queries;

import com.soltevo.oci.platform.common.table.PrefixConnection;
import com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces.ViolationColumns;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.TransientViolation;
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

public class TransientViolationQueriesCurrent<T extends TransientViolation>
        extends AbstractViolationQueries<T> {
    /**
     * All five arguments go to the parent, which holds them for the queries below. violationTable
     * is concatenated into the SQL text, and detailsColumns picks the extra columns in the select
     * list.
     */
    public TransientViolationQueriesCurrent(
            String violationType, Class<T> violationClass, Class<? extends DataObject> elementClass,
            String violationTable, String[] detailsColumns) {
        super(violationType, violationClass, elementClass, violationTable, detailsColumns);
    }

    @Override
    public String getColumns(String tablePrefix) {
        // The column list is prefixed with the given alias, so it lines up with the addEntity("v",
        // ...) mappings used in the queries.
        return ViolationColumns.getTransientColumns(detailsColumns, tablePrefix);
    }

    @Override
    public Set<T> getViolations(EntityManager entityManager) {
        // The table name is qualified with the database name that PrefixConnection resolves for
        // "serviceassurance".
        String sql = "SELECT " + getColumns("v") +
                     " FROM " +
                            PrefixConnection.getDatabase("serviceassurance") +
                            "." + violationTable + " v" +
                     " WHERE v.violationType=:violationType";

        org.hibernate.Session session =
                InventoryQueryHelper.getHibernateEntityManager(entityManager).getSession();
        SQLQuery query = session.createSQLQuery(sql);
        query.setParameter("violationType", violationType);
        // This maps the columns under alias v onto violationClass, so each row comes back as a
        // violation entity.
        query.addEntity("v", violationClass);
        // The row list is wrapped in a one-element array for the packer, which returns it as a
        // set.
        return ResultPacker.<T>toObjectHashSet(new List[]{query.list()});
    }

    @Override
    public Set<T> getViolations(EntityManager entityManager, Set<Long> ids) {
        // The requested ids are loaded into a temporary table. The inner join on objid then keeps
        // only the violations whose id is in the set.
        String tmpTableName =
                ServerQueryHelper.createTemporaryTableForJoin(entityManager, ids);
        String sql = "SELECT " + getColumns("v") +
                     " FROM " +
                            PrefixConnection.getDatabase("serviceassurance") +
                            "." + violationTable + " v " +
                     " JOIN " +
                     "   " + tmpTableName + " t ON " +
                     "   t.id=v.objid" + " WHERE v.violationType=:violationType";

        org.hibernate.Session session =
                InventoryQueryHelper.getHibernateEntityManager(entityManager).getSession();
        SQLQuery query = session.createSQLQuery(sql);
        query.setParameter("violationType", violationType);
        query.addEntity("v", violationClass);
        return ResultPacker.<T>toObjectHashSet(new List[]{query.list()});
    }

    @Override
    public T getViolation(EntityManager entityManager, Long id) {
        // Both objid and violationType must match, so an id that belongs to a violation of another
        // type yields no row.
        String sql = "SELECT " + getColumns("v") +
                     " FROM " +
                            PrefixConnection.getDatabase("serviceassurance") +
                            "." + violationTable + " v" +
                     " WHERE v.objid=:objId" +
                     " AND v.violationType=:violationType";

        org.hibernate.Session session =
                InventoryQueryHelper.getHibernateEntityManager(entityManager).getSession();
        SQLQuery query = session.createSQLQuery(sql);
        query.setParameter("objId", id);
        query.setParameter("violationType", violationType);
        query.addEntity("v", violationClass);
        // uniqueResult returns null when no row matches, and throws if more than one does. The
        // cast to T is unchecked.
        return (T)query.uniqueResult();
    }

    @Override
    public Map<Long, Set<DataObjectReference>> getElementsByViolations(
            EntityManager entityManager, Set<Long> ids) {
        String tmpTableName =
                ServerQueryHelper.createTemporaryTableForJoin(entityManager, ids);
        // Only the violation id and element id are selected as scalar longs, not whole entities.
        // The packer turns these pairs into a map from violation id to references of elementClass.
        String sql = "SELECT v.objid AS id, v.elementId AS elementId " +
                     " FROM " +
                            PrefixConnection.getDatabase("serviceassurance") +
                            "." + violationTable + " v" +
                     "   JOIN " +
                     tmpTableName + " t" +
                     "  ON" +
                     " t.id=v.objid WHERE v.violationType=:violationType";

        org.hibernate.Session session =
                InventoryQueryHelper.getHibernateEntityManager(entityManager).getSession();
        SQLQuery query = session.createSQLQuery(sql);
        query.setParameter("violationType", violationType);
        query.addScalar("id", StandardBasicTypes.LONG);
        query.addScalar("elementId", StandardBasicTypes.LONG);
        return ResultPacker.idToObjectReferenceHashSet(elementClass, new List[]{query.list()});
    }

    @Override
    public Map<Long, Set<T>> getViolationsByPolicies(EntityManager entityManager, Set<Long> policyIds) {
        String tmpTableName =
                ServerQueryHelper.createTemporaryTableForJoin(entityManager, policyIds);
        // Each row is keyed by the policy id it joined on, so violations are grouped by the
        // policies that were asked for.
        String sql = "SELECT t.id as policyId, " + getColumns("v") +
                     "  FROM " +
                            PrefixConnection.getDatabase("serviceassurance") +
                            "." + violationTable + " v" +
                     "   JOIN " +
                     tmpTableName + " t" +
                     "  ON" +
                     " t.id=v.policyId WHERE v.violationType=:violationType";

        org.hibernate.Session session =
                InventoryQueryHelper.getHibernateEntityManager(entityManager).getSession();
        SQLQuery query = session.createSQLQuery(sql);
        query.setParameter("violationType", violationType);
        // The scalar is declared before the entity, so each result row is [policyId, violation].
        // idToSet keys the map by that first element.
        query.addScalar("policyId", StandardBasicTypes.LONG);
        query.addEntity("v", violationClass);
        return ResultPacker.idToSet(new List[]{query.list()});
    }

    @Override
    public Map<Long, Set<T>> getViolationsByDataObjects(
            EntityManager entityManager, Class<? extends DataObject> dataObjectClass,
            Set<Long> objIds) {
        String objIdsTmpTable =
                ServerQueryHelper.createTemporaryTableForJoin(entityManager, objIds);
        // The join is on v.elementId, so each violation is returned under the id of the object it
        // concerns.
        String sql = "SELECT o.id as objectId, " + getColumns("v") +
                     "  FROM " +
                            PrefixConnection.getDatabase("serviceassurance") +
                            "." + violationTable + " v" +
                     "   JOIN " +
                     objIdsTmpTable + " o" +
                     "  ON" +
                     " o.id=v.elementId" +
                     "   WHERE v.violationType=:violationType";

        org.hibernate.Session session =
                InventoryQueryHelper.getHibernateEntityManager(entityManager).getSession();
        SQLQuery query = session.createSQLQuery(sql);
        query.setParameter("violationType", violationType);
        // As with the policy query, the objectId scalar comes first, so the returned map is keyed
        // by object id.
        query.addScalar("objectId", StandardBasicTypes.LONG);
        query.addEntity("v", violationClass);
        return ResultPacker.idToSet(new List[]{query.list()});
    }
}
