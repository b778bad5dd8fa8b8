/*
 * Builds a one-column temporary table of filter values on a given connection, using MySQL syntax.
 * Each constructor first drops any temporary table of that name. It then creates one with a
 * primary-key column named filter, typed as a binary varchar or a bigint. Finally it fills the
 * table either from a set of values or from a caller's SELECT. A MySQL temporary table is visible
 * only to the connection that created it, so queries against getTempTableName must run on that
 * same connection.
 */
package com.seldania.sanscreen.server.changes;

import com.soltevo.oci.platform.common.table.PreparedStatementWrapper;
import com.soltevo.oci.platform.common.table.TableException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Set;

public class TemporaryFilterTable {

    public static final String FILTER_COLUMN = "filter";

    private String tempTableName;

    /**
     * An empty set leaves the table created but empty, because an INSERT with no VALUES rows is
     * not valid SQL.
     */
    public TemporaryFilterTable(Connection conn, String tempTableName, boolean isStringColumn, Set<?> values) throws ChangeException {
        this.tempTableName = tempTableName;
        dropTempTableIfExists(conn);
        createTable(conn, isStringColumn);
        if (values.size() > 0)
            populateTempTable(conn, values, isStringColumn);
    }

    public TemporaryFilterTable(Connection conn, String tempTableName, boolean isStringColumn, String queryForInsert) throws ChangeException {
        this.tempTableName = tempTableName;
        dropTempTableIfExists(conn);
        createTable(conn, isStringColumn);
        // The query's rows go into the single filter column, so it must yield one column. Because
        // filter is the primary key, duplicate rows make the insert fail.
        populateTempTable(conn, queryForInsert);
    }

    private void populateTempTable(Connection conn, String queryForInsert) throws ChangeException {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(tempTableName).append(" (").append(queryForInsert).append(")");
        try {
            PreparedStatementWrapper.create(conn, sql.toString(), null).executeUpdateEx();
        } catch(TableException e) {
            throw new ChangeException("Could not populate temporary table", e);
        }
    }

    /**
     * Dropping first lets a name be reused on a connection that already built one, since CREATE
     * TEMPORARY TABLE would otherwise fail on the existing name.
     */
    private void dropTempTableIfExists(Connection conn) throws ChangeException {
        StringBuilder sql = new StringBuilder();
        sql.append("DROP TEMPORARY TABLE IF EXISTS ").append(tempTableName);
        try {
            Statement state = conn.createStatement();
            state.execute(sql.toString());
        } catch(SQLException e) {
            throw new ChangeException("Could not drop temporary table", e);
        }
    }

    /**
     * Builds one multi-row INSERT; numeric values 5 and 7 give INSERT INTO t VALUES (5), (7).
     */
    private void populateTempTable(Connection conn, Set<?> values, boolean isStringColumn) throws ChangeException {
        String vals = prepareInsertValues(values, isStringColumn);
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(tempTableName).append(" VALUES ").append(vals);
        try {
            PreparedStatementWrapper.create(conn, sql.toString(), null).executeUpdateEx();
        } catch(TableException e) {
            throw new ChangeException("Could not populate temporary table", e);
        }
    }

    /**
     * Rows follow the set's iteration order and are separated by a comma only between entries; a
     * string value a"b becomes ("a\"b").
     */
    private String prepareInsertValues(Set<?> values, boolean isStringColumn) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> iterator = values.iterator();
        while (iterator.hasNext()) {
            Object value = iterator.next();

            sb.append("(");
            if (isStringColumn)
                sb.append("\"");
            if (isStringColumn)
                // escape backslashes and quotes so a value cannot leave its string literal
                sb.append(value.toString().replace("\\", "\\\\").replace("\"", "\\\""));
            else
                sb.append(value.toString());
            if (isStringColumn)
                sb.append("\"");
            sb.append(")");

            if (iterator.hasNext())
                sb.append(", ");
        }
        return sb.toString();
    }

    private void createTable(Connection conn, boolean isStringColumn) throws ChangeException {
        StringBuilder createTableSql = new StringBuilder();

        try {
            Statement state = conn.createStatement();
            createTableSql.append("CREATE TEMPORARY TABLE ");
            createTableSql.append(tempTableName);
            createTableSql.append(" (").append(FILTER_COLUMN);
            if (isStringColumn)
                createTableSql.append(" varchar(255) binary NOT NULL, ");
            else
                createTableSql.append(" bigint(20) NOT NULL default '0', ");
            createTableSql.append("PRIMARY KEY (").append(FILTER_COLUMN).append(")) ENGINE=InnoDB");

            state.execute(createTableSql.toString());
        } catch(SQLException e) {
            throw new ChangeException("Could not create temporary table", e);
        }
    }

    public String getTempTableName() {
        return tempTableName;
    }
}
