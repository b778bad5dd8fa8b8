/*
 * Stores key/value parameter rows for tasks in task_template_instance_param, one row per pair,
 * keyed by task id. insert binds a plain JDBC statement by index and releases it in a finally
 * block, while lookup and delete go through the base class's chained helper. A task's rows are
 * always read or removed together by task id.
 */
package com.seldania.sanscreen.server.tables.task;

import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.commons.table.DbConfig;
import com.seldania.sanscreen.server.dataobject.task.TaskTemplateInstanceParam;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class TaskTemplateInstanceParamTable extends Table<TaskTemplateInstanceParam> {
  private final static String TABLE_NAME = "task_template_instance_param"; 

  private String SQL_INSERT_PARAM =
          "INSERT INTO " + getFullName() +
          " VALUES(?, ?, ?)";

  private String SQL_SELECT_BY_TASK_ID =
          "SELECT * FROM " + getFullName() + " WHERE taskId=?";

  private String SQL_DELETE_BY_TASK_ID =
          "DELETE FROM " + getFullName() + " WHERE taskId=?";


  public TaskTemplateInstanceParamTable(Connection connection) {
      super(connection, DbConfig.getSanscreenDbName(), TABLE_NAME);
  }

  /**
   * Static qualified table name built from the database name and the table name, usable without an
   * instance.
   */
  public static String FULL_TABLE_NAME() {
      return DbConfig.getSanscreenDbName() + "." + TABLE_NAME;
  }

  @Override
  public TaskTemplateInstanceParam parseObject(ResultSet resultSet) throws SQLException {
      // Columns are read by position as task id, key and value, the same order insert binds them.
      return new TaskTemplateInstanceParam(
              resultSet.getLong(1),
              resultSet.getString(2), resultSet.getString(3));
  }


  @Override
  public void insert(TaskTemplateInstanceParam taskTemplateInstanceParam) throws TableException {
      PreparedStatement ps = null;
      try {
          ps = getPrepareStatement(SQL_INSERT_PARAM);
          ps.setLong(1, taskTemplateInstanceParam.getTaskId());
          ps.setString(2, taskTemplateInstanceParam.getParamKey());
          ps.setString(3, taskTemplateInstanceParam.getParamValue());
  
          ps.executeUpdate();
      } catch (SQLException e) {
          // A SQLException is rethrown as a TableException that carries the INSERT text; the
          // finally block passes the statement to closeConnection either way.
          throw new TableException("Failed on insert: " + SQL_INSERT_PARAM, e);
      } finally {
          closeConnection(ps, null);
      }
  }

  public List<TaskTemplateInstanceParam> findByTaskId(long taskId) throws TableException {
    return getPrepareStatementEx(SQL_SELECT_BY_TASK_ID)
     .setNext(taskId)
     .executeQueryEx();
  }

  /**
   * Deletes all parameter rows of the task in one statement.
   */
  public void deleteByTaskId(long taskId) throws TableException{
      getPrepareStatementEx(SQL_DELETE_BY_TASK_ID)
        .setNext(taskId)
        .executeUpdateEx();
  }
}
