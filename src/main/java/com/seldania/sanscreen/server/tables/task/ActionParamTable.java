/*
 * Maps action parameters to rows of the action_param table, one row per key/value pair of an
 * action id. Statements go through the Table base class's chained prepared-statement helper, which
 * binds values with setNext in the order of the placeholders.
 */
package com.seldania.sanscreen.server.tables.task;

import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.commons.table.DbConfig;
import com.seldania.sanscreen.server.dataobject.task.ActionParam;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ActionParamTable extends Table<ActionParam> {
  private final static String TABLE_NAME = "action_param"; 

  /**
   * Positional INSERT with no column list, so the bound order of action id, key and value must
   * match the table's column order.
   */
  private String SQL_INSERT_ACTION_PARAM =
          "INSERT INTO " + getFullName() +
          " VALUES(?, ?, ?)";
  private String SQL_SELECT_BY_ACTION_ID =
          "SELECT * FROM " + getFullName() +
          " WHERE actionid=?";
  private String SQL_DELETE_BY_ACTION_ID =
          "DELETE FROM " + getFullName() +
          " WHERE actionid=?";


  public ActionParamTable(Connection connection) {
      super(connection, DbConfig.getSanscreenDbName(), TABLE_NAME);
  }

  @Override
  public ActionParam parseObject(ResultSet resultSet) throws SQLException {
      // Columns are read by position, so the SELECT * column order must be action id, key, value.
      int i = 1;
      return new ActionParam(
              resultSet.getLong(i++), resultSet.getString(i++), resultSet.getString(i++));
  }


  @Override
  public void insert(ActionParam actionParam) throws TableException {
      getPrepareStatementEx(SQL_INSERT_ACTION_PARAM)
       .setNext(actionParam.getActionId())
       .setNext(actionParam.getParamKey())
       .setNext(actionParam.getParamValue())
       .executeUpdateEx();
  }

  public List<ActionParam> findByActionId(long actionId) throws TableException {
    return getPrepareStatementEx(SQL_SELECT_BY_ACTION_ID)
     .setNext(actionId)
     .executeQueryEx();
  }

  /**
   * Removes all parameter rows of the given action in a single statement.
   */
  public void deleteByActionId(long actionId) throws TableException {
      getPrepareStatementEx(SQL_DELETE_BY_ACTION_ID)
      .setNext(actionId)
      .executeUpdateEx();
  }
}
