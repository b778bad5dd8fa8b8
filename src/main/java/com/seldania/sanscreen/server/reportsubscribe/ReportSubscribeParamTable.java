/*
 * Reads and writes rows of report_subscribe_param, which hold the name/value parameters of a
 * report subscription keyed by reportsubscribeid. Inserts take the subscription ID from MySQL's
 * LAST_INSERT_ID(). They must therefore run on the same connection right after the subscription
 * row itself is inserted, with no other auto-increment insert in between. Deletes and lookups take
 * the ID explicitly.
 */
package com.seldania.sanscreen.server.reportsubscribe;

import com.soltevo.oci.platform.common.table.StringCache;
import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.commons.table.DbConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReportSubscribeParamTable extends Table<ReportSubscribeParam>
{
    static final transient Logger logger = Logger.getLogger("com.seldania.sanscreen.server.reportsubscribe");

    private static final String TABLE_NAME = "report_subscribe_param";

    /**
     * The VALUES list is positional, so it depends on the table's column order being
     * reportsubscribeid, param, value. These strings are built after the superclass constructor
     * has run, so getFullName() sees the database and table names passed to super.
     */
    private String SQL_INSERT = "INSERT INTO " + getFullName() + " VALUES(LAST_INSERT_ID(), ?, ?)";
    private String SQL_DELETE = "DELETE FROM " + getFullName() + " WHERE reportsubscribeid=?";
    private String SQL_SELECT_BY_REPORT_SUBSCRIBE_ID = "SELECT * FROM " + getFullName() + " WHERE reportsubscribeid=?";

    public ReportSubscribeParamTable(Connection connection)
    {
        super(connection, DbConfig.getSanscreenDbName(), TABLE_NAME);
    }

    @Override
    public ReportSubscribeParam parseObject(ResultSet resultSet) throws SQLException
    {
        // getLong returns 0 for a SQL NULL, so a row without a subscription ID yields 0, not null.
        return new ReportSubscribeParam(
                new Long(resultSet.getLong("reportsubscribeid")),
                resultSet.getString(StringCache.get("param")),
                resultSet.getString(StringCache.get("value")));
    }

    public void insert(String param, String value) throws TableException
    {
        PreparedStatement preparedStatement = null;
        try
        {
            preparedStatement = getPrepareStatement(SQL_INSERT);
            preparedStatement.setString(1, param);
            preparedStatement.setString(2, value);
            preparedStatement.executeUpdate();

        }
        catch (SQLException e)
        {
            throw new TableException("Failed to run SQL_INSERT " + SQL_INSERT, e);
        }
        finally
        {
            closeConnection(preparedStatement, null);
        }
    }

    public void insert(Map<String, String> params) throws TableException
    {
        PreparedStatement preparedStatement = null;
        try
        {
            preparedStatement = getPrepareStatement(SQL_INSERT);
            // One prepared statement is reused for every entry. An empty map runs no insert, and
            // if one row fails, the rows already executed are not undone here.
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                String param = entry.getKey();
                String value = entry.getValue();
                preparedStatement.setString(1, param);
                preparedStatement.setString(2, value);
                preparedStatement.executeUpdate();
            }

        }
        catch (SQLException e)
        {
            throw new TableException("Failed to run SQL_INSERT " + SQL_INSERT, e);
        }
        finally
        {
            closeConnection(preparedStatement, null);
        }
    }

    public void delete(Long reportSubscribeId) throws TableException
    {
        PreparedStatement preparedStatement = null;
        try
        {
            preparedStatement = getPrepareStatement(SQL_DELETE);
            // The Long is unboxed here, so the ID must not be null. Every parameter row of that
            // subscription is removed.
            preparedStatement.setLong(1, reportSubscribeId);
            preparedStatement.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new TableException("Failed to run SQL_DELETE " + SQL_DELETE, e);
        }
        finally
        {

            closeConnection(preparedStatement, null);
        }
    }

    public List findByReportSubscribeId(Long reportSubscribeId) throws TableException
    {
        // The ID fills the query's only placeholder, and the rows come back as a raw List from the
        // superclass helper.
        return getPrepareStatementEx(SQL_SELECT_BY_REPORT_SUBSCRIBE_ID).setNext(reportSubscribeId)
                .executeQueryEx();
    }
}
