/*
 * Stores task actions in the action table; each row holds an id, owning task id, UI type, owner,
 * comments, order within the task, state and an error size. Inserts and the narrow updates each
 * target one row by objid, while finders, the count and the delete work on the actions of a whole
 * task. State is written as the ActionStateType's numeric type id and turned back into the enum in
 * parseObject, so both directions depend on the same id mapping.
 */
package com.seldania.sanscreen.server.tables.task;

import com.soltevo.oci.platform.common.table.PreparedStatementWrapper;
import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.commons.table.DbConfig;
import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionStateType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ActionTable extends Table {
  private final static String TABLE_NAME = "action";

  /**
   * Eight positional placeholders with no column list; insert binds them in column order, so
   * adding a column means changing both this SQL and insert.
   */
  private String SQL_INSERT_ACTION =
          "INSERT INTO " + getFullName() +
          " VALUES(?, ?, ?, ?, ?, ?, ?, ?)";

  private String SQL_DELETE_BY_TASK_ID = 
          "DELETE FROM " + getFullName() +
          " WHERE taskid=?";

  private String SQL_SELECT_BY_TASK_ID = 
          "SELECT * FROM " + getFullName() +
          " WHERE taskid=?";

  /**
   * Selects one task's actions at or after a position, e.g. actionorder>=3 returns the third
   * action and every later one.
   */
  private String SQL_SELECT_FROM_ACTION_ORDER = 
          "SELECT * FROM " + getFullName() + 
          " WHERE actionorder>=? AND taskid=?";

  private String SQL_COUNT_BY_TASK_ID = "SELECT count(*) from " + getFullName() + " WHERE taskId=?";
    
  private String SQL_UPDATE_ACTION_ORDER = "UPDATE " + getFullName() + " SET " + " actionorder=?" + " WHERE objid=?";
                                                           
  private String SQL_UPDATE_ACTION_STATE = "UPDATE " + getFullName() + " SET " + " state=?" + " WHERE objid=?";
                                                           
  /**
   * Moves an action, possibly to another task: owner, order and task id change together in one
   * statement keyed by objid.
   */
  private String SQL_UPDATE_ORDER_AND_TASK_ID_AND_OWNER = "UPDATE " + getFullName() + " SET " +
                                                             " owner=?," +
                                                             " actionorder=?," +
                                                             " taskid=?" +
                                                           " WHERE objid=?";
                                                           
  private String SQL_UPDATE_STATE_AND_ERROR_SIZE = "UPDATE " + getFullName() + " SET " +
                                                             " state=?," +
                                                             " actionerrorsize=?" +
                                                           " WHERE objid=?";

  public ActionTable(Connection connection) {
      super(connection, DbConfig.getSanscreenDbName(), TABLE_NAME);
  }

  @Override
  public ActionData parseObject(ResultSet resultSet) throws SQLException {
      // Columns are read in table order; the last read uses i without incrementing because no
      // column follows it.
      int i = 1;
      return new ActionData(
              resultSet.getLong(i++),
              resultSet.getLong(i++),
              resultSet.getInt(i++),
              resultSet.getString(i++),
              resultSet.getString(i++),
              resultSet.getInt(i++),
              ActionStateType.getById(resultSet.getInt(i++)),
              resultSet.getInt(i));
  }

  /**
   * The state is stored as its numeric type id, which parseObject maps back through
   * ActionStateType.getById.
   */
  public void insert(ActionData actionData) throws TableException {
      PreparedStatementWrapper ps = getPrepareStatementEx(SQL_INSERT_ACTION) 
       .setNext(actionData.getId())
       .setNext(actionData.getTaskId())
       .setNext(actionData.getActionUiType())
       .setNext(actionData.getOwner())
       .setNext(actionData.getComments())
       .setNext(actionData.getActionOrder())
       .setNext(actionData.getActionStateType().getTypeId())
       .setNext(actionData.getActionErrorSize());  
      ps.executeUpdateEx();
  }

  public List<ActionData> findByTaskId(long taskId) throws TableException {
    return getPrepareStatementEx(SQL_SELECT_BY_TASK_ID)
     .setNext(taskId)
     .executeQueryEx();
  }

  /**
   * Placeholders are bound in SQL order, actionOrder first and then taskId, even though the method
   * takes taskId first.
   */
  public List<ActionData> findFromActionOrder(long taskId, int actionOrder) throws TableException {
    return getPrepareStatementEx(SQL_SELECT_FROM_ACTION_ORDER)
     .setNext(actionOrder)
     .setNext(taskId)
     .executeQueryEx();
  }

  public void updateOrder(ActionData actionData) throws TableException {
    getPrepareStatementEx(SQL_UPDATE_ACTION_ORDER)
     .setNext(actionData.getActionOrder())
     .setNext(actionData.getId())
     .executeUpdateEx();
  }

  public void updateState(ActionData actionData) throws TableException {
    getPrepareStatementEx(SQL_UPDATE_ACTION_STATE)
     .setNext(actionData.getActionStateType().getTypeId())
     .setNext(actionData.getId())
     .executeUpdateEx();
  }

  public void updateOrderAndTaskIdAndOwner(ActionData actionData) throws TableException {
    getPrepareStatementEx(SQL_UPDATE_ORDER_AND_TASK_ID_AND_OWNER)
     .setNext(actionData.getOwner())
     .setNext(actionData.getActionOrder())
     .setNext(actionData.getTaskId())
     .setNext(actionData.getId())
     .executeUpdateEx();
  }

  /**
   * Returns the COUNT(*) value for the task, so a task with no actions yields 0.
   */
  public long getCountByTaskId(long taskId) throws TableException {
      return getPrepareStatementEx(SQL_COUNT_BY_TASK_ID)
       .setNext(taskId)
       .executeFunctionQueryEx();
  }

  /**
   * State and error size are written in one statement so both change together for the action.
   */
  public void updateStateAndErrorSize(ActionData actionData) throws TableException {
    getPrepareStatementEx(SQL_UPDATE_STATE_AND_ERROR_SIZE)
     .setNext(actionData.getActionStateType().getTypeId())
     .setNext(actionData.getActionErrorSize())
     .setNext(actionData.getId())
     .executeUpdateEx();
  }

  /**
   * Deletes all action rows of the task in one statement.
   */
  public void deleteByTaskId(long taskId) throws TableException {
      getPrepareStatementEx(SQL_DELETE_BY_TASK_ID)
      .setNext(taskId)
      .executeUpdateEx();
  }
}
