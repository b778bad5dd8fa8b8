/*
 * Reads and writes rows of the task table, whose 18 columns run from the object id through name,
 * reference numbers, dependency, state and status codes, counters, owner, comments, times and
 * template id. insert, update and updateStatus bind plain JDBC statements by index and call
 * closeConnection in a finally block, while the other updates and the finders use the base class's
 * chained helper. Long comments are cut before insert and update, and state and status are stored
 * as integer codes. Queries select tasks by state, by the task they depend on, or by template.
 */
package com.seldania.sanscreen.server.tables.task;

import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.commons.table.DbConfig;
import com.seldania.sanscreen.server.dataobject.task.TaskData;
import com.seldania.sanscreen.task.TaskStateType;
import com.seldania.sanscreen.task.TaskStatusType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class TaskTable extends Table<TaskData> {
  private final static String TABLE_NAME = "task";

  /**
   * Static form of the qualified table name, available without an instance; it joins the database
   * name and the table name with a dot.
   */
  public static String FULL_TABLE_NAME() {
      return DbConfig.getSanscreenDbName() + "." + TABLE_NAME;
  }

  /**
   * Positional INSERT of all 18 columns; insert binds the indexes in the same order parseObject
   * reads them.
   */
  private String SQL_INSERT_TASK =
          "INSERT INTO " + getFullName() +
          " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  private String SQL_SELECT_BY_STATE =
          "SELECT * FROM " + getFullName() + " WHERE state=?";

  private String SQL_SELECT_BY_DEPENDED_ID =
          "SELECT * FROM " + getFullName() + " WHERE dependedId=?";

  private String SQL_SELECT_BY_TEMPLATE_ID =
          "SELECT * FROM " + getFullName() + " WHERE templateId=?";

  /**
   * Rewrites every column except objid, which is bound last at index 18 as the WHERE key.
   */
  private String SQL_UPDATE_TASK =
          "UPDATE " + getFullName() + " SET " +
          " name=?," +
          " userTaskId=?," +
          " referencenumber=?," +
          " dependedId=?," +
          " dependedReferencenumber=?," +
          " dependedName=?," +
          " state=?," +
          " status=?," +
          " temporaryviolations=?," +
          " vulnerabilitiescount=?," +
          " violationcount=?," +
          " errorcount=?," +
          " owner=?," +
          " comments=?," +
          " starttime=?," +
          " endtime=?," +
          " templateId=?" +
          " WHERE objid=?";
          
  private String SQL_UPDATE_TASK_STATUS =
          "UPDATE " + getFullName() + " SET " + " status=?" + " WHERE objid=?";
          
  private String SQL_UPDATE_TASK_STATE =
          "UPDATE " + getFullName() + " SET " + " state=?" + " WHERE objid=?";
          
  public TaskTable(Connection connection) {
      super(connection, DbConfig.getSanscreenDbName(), TABLE_NAME);
  }

  @Override
  public TaskData parseObject(ResultSet resultSet) throws SQLException {
      // Columns are read by fixed index 1 to 18 in table order, which matches the order insert
      // binds them.
      return new TaskData(         //id,
                                   resultSet.getLong(1),
                                   //name
                                   resultSet.getString(2),
                                   //user task id
                                   resultSet.getString(3),
                                   //referenceNumber,
                                   resultSet.getString(4),
                                   //dependedId,
                                   resultSet.getLong(5),
                                   //dependedReferenceNumber,
                                   resultSet.getString(6),
                                   //dependedName,
                                   resultSet.getString(7),
                                   //state,
                                   resultSet.getInt(8),
                                   //status,
                                   resultSet.getInt(9),
                                   //tempViolations,
                                   resultSet.getInt(10),
                                   //vulnerCount,
                                   resultSet.getInt(11),
                                   //violationCount,
                                   resultSet.getInt(12),
                                   //errorCount,
                                   resultSet.getInt(13),
                                   //owner,
                                   resultSet.getString(14),
                                   //comments,
                                   resultSet.getString(15),
                                   //startTime,
                                   resultSet.getLong(16),
                                   //endTime,
                                   resultSet.getLong(17),
                                   //templateId
                                   resultSet.getLong(18));
  }

  @Override
  public void insert(TaskData task) throws TableException {
      PreparedStatement ps = null;
      
      try {
          String comments = task.getComments();
          
          // Truncate long comments before storing them
          if (comments != null && comments.length() > 256) {
              // Comments longer than 256 characters are cut to their first 255, while exactly 256
              // is kept whole, e.g. length 300 becomes 255 and length 256 stays 256.
              comments = comments.substring(0, 255);
          }
          
          // A raw PreparedStatement is used so values can be bound by explicit index;
          // closeConnection runs in finally on both success and failure, with null as its second
          // argument.
          ps = getPrepareStatement(SQL_INSERT_TASK);
          
          ps.setLong(1, task.getId());
          ps.setString(2, task.getName());
          ps.setString(3, task.getUserTaskId());
          ps.setString(4, task.getReferenceNumber());
          ps.setLong(5, task.getDependedId());
          ps.setString(6, task.getDependedReferenceNumber());
          ps.setString(7, task.getDependedName());
          ps.setInt(8, task.getState());
          ps.setInt(9, task.getStatus());
          ps.setInt(10, task.getTemporaryViolations());
          ps.setInt(11, task.getVulnerabilitiesCount());
          ps.setInt(12, task.getViolationCount());
          ps.setInt(13, task.getErrorCount());
          ps.setString(14, task.getOwner());          
          ps.setString(15, comments);
          ps.setLong(16, task.getStartTime());
          ps.setLong(17, task.getEndTime());
          ps.setLong(18, task.getTemplateId());
  
          ps.executeUpdate();
      } catch (SQLException e) {
          // The SQLException is wrapped in a TableException whose message includes the SQL text.
          throw new TableException("Failed on insert: " + SQL_INSERT_TASK, e);
      } finally {
          closeConnection(ps, null);
      }
  }

  public void update(TaskData task) throws TableException {
      PreparedStatement ps = null;
      try {
          String comments = task.getComments();
          // Truncate long comments before storing them
          if (comments != null && comments.length() > 256) {
              comments = comments.substring(0, 255);
          }

          // Each index is one lower than in insert because objid moves from first to last, e.g.
          // name is 2 in insert but 1 here.
          ps = getPrepareStatement(SQL_UPDATE_TASK);          
          ps.setString(1, task.getName());
          ps.setString(2, task.getUserTaskId());
          ps.setString(3, task.getReferenceNumber());
          ps.setLong(4, task.getDependedId());
          ps.setString(5, task.getDependedReferenceNumber());
          ps.setString(6, task.getDependedName());
          ps.setInt(7, task.getState());
          ps.setInt(8, task.getStatus());
          ps.setInt(9, task.getTemporaryViolations());
          ps.setInt(10, task.getVulnerabilitiesCount());
          ps.setInt(11, task.getViolationCount());
          ps.setInt(12, task.getErrorCount());
          ps.setString(13, task.getOwner());
          ps.setString(14, comments);
          ps.setLong(15, task.getStartTime());
          ps.setLong(16, task.getEndTime());
          ps.setLong(17, task.getTemplateId());

          // The id fills the WHERE objid placeholder; an id with no row updates nothing, and the
          // update count is ignored.
          ps.setLong(18, task.getId());          
  
          ps.executeUpdate();
      } catch (SQLException e) {
          throw new TableException("Failed on update: " + SQL_UPDATE_TASK, e);
      } finally {
          closeConnection(ps, null);
      }
  }

  /**
   * Changes only the status code of one task, storing the TaskStatusType's numeric type id.
   */
  public void updateStatus(long id, TaskStatusType status) throws TableException {
      PreparedStatement ps = null;
      try {
          ps = getPrepareStatement(SQL_UPDATE_TASK_STATUS);
          ps.setInt(1, status.getTypeId());
          ps.setLong(2, id);
  
          ps.executeUpdate();
      } catch (SQLException e) {
          throw new TableException("Failed on update: " + SQL_UPDATE_TASK_STATUS, e);
      } finally {
          closeConnection(ps, null);
      }
  }

  /**
   * Runs one UPDATE per id, so an empty array updates nothing, and if one update throws the
   * remaining ids are not processed.
   */
  public void updateState(long[] taskIds, TaskStateType taskState) throws TableException {
      for(long id: taskIds) {
          getPrepareStatementEx(SQL_UPDATE_TASK_STATE)
           .setNext(taskState.getTypeId())
           .setNext(id)
           .executeUpdateEx();
      }
  }

  /**
   * Returns the tasks whose dependedId column equals the given id.
   */
  public List<TaskData> findByDepended(long dependedId) throws TableException {
      return getPrepareStatementEx(SQL_SELECT_BY_DEPENDED_ID)
       .setNext(dependedId)
       .executeQueryEx();
  }

  public List<TaskData> findByTemplateId(long id) throws TableException {
      return getPrepareStatementEx(SQL_SELECT_BY_TEMPLATE_ID)
       .setNext(id)
       .executeQueryEx();
  }

  /**
   * Matches on the state's numeric type id, the same code that updateState writes.
   */
  public List<TaskData> findByTaskStateType(TaskStateType taskState) throws TableException {
    return getPrepareStatementEx(SQL_SELECT_BY_STATE)
     .setNext(taskState.getTypeId())
     .executeQueryEx();
  }
}
