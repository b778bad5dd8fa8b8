/*
 * Persists one report per task in task_report, where the violations, their tabular model, the
 * action errors, their model and the change list are each kept as a compressed serialized blob via
 * Compression. insert compresses each object into bytes bound in column order; parseObject
 * decompresses the blobs and casts them to their array or model types, so the column order and the
 * cast types must match what insert wrote. The SQL for this table is built inside each method
 * rather than held in fields.
 */
package com.seldania.sanscreen.server.tables.task;

import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.commons.table.DbConfig;
import com.seldania.sanscreen.client.view.tabular.TabularDataModel;
import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.dataobject.task.TaskReport;
import com.seldania.sanscreen.task.interfaces.data.ActionError;
import com.seldania.sanscreen.task.interfaces.data.TaskViolation;
import com.seldania.util.Compression;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.zip.DataFormatException;

public class TaskReportTable extends Table<TaskReport> {
  private final static String TABLE_NAME = "task_report";

  public TaskReportTable(Connection connection) {
      super(connection, DbConfig.getSanscreenDbName(), TABLE_NAME);
  }

  @Override
  public TaskReport parseObject(ResultSet resultSet) throws SQLException {
      // Decompression and class-loading failures are rethrown as SQLException so they follow the
      // same path as a read error; the original exception survives only as text in the message,
      // not as the cause.
      try {
          int i = 1;
          return new TaskReport(
                  resultSet.getLong(i++),
                  (TaskViolation[]) Compression.toUncompressedObject(resultSet.getBytes(i++)),
                  (TabularDataModel) Compression.toUncompressedObject(resultSet.getBytes(i++)),
                  (ActionError[]) Compression.toUncompressedObject(resultSet.getBytes(i++)),
                  (TabularDataModel) Compression.toUncompressedObject(resultSet.getBytes(i++)),
                  (Change[]) Compression.toUncompressedObject(resultSet.getBytes(i++)));
      } catch (IOException e) {
          throw new SQLException("Failed to decompress object from result set: " + resultSet + ", due to " + e.toString());
      } catch (ClassNotFoundException e) {
          throw new SQLException("Failed to decompress object from result set: " + resultSet + ", due to " + e.toString());
      } catch (DataFormatException e) {
          throw new SQLException("Failed to decompress object from result set: " + resultSet + ", due to " + e.toString());
      }
  }
  
  @Override
  public void insert(TaskReport taskReport) throws TableException {
      try {
          // Six placeholders in column order: the task id, then the five compressed blobs.
          String SQL_INSERT_REPORT =
           "INSERT INTO " + getFullName() + 
           " VALUES(?, ?, ?, ?, ?, ?)"; 
          
          getPrepareStatementEx(SQL_INSERT_REPORT) 
           .setNext(taskReport.getTaskId())
           .setNext(Compression.toCompressedBytes(
                   taskReport.getViolations()))
           .setNext(Compression.toCompressedBytes(
                   taskReport.getViolationsDataModel()))
           .setNext(Compression.toCompressedBytes(
                   taskReport.getActionErrors()))
           .setNext(Compression.toCompressedBytes(
                   taskReport.getActionErrorsDataModel()))
           .setNext(Compression.toCompressedBytes(
                   taskReport.getChanges()))
           .executeUpdateEx();
      } catch(Exception e) {
          // Every failure is wrapped in a new TableException here, including compression errors
          // and a TableException raised by the execution itself.
          throw new TableException("Failed to insert TaskReport", e);
      }
  }

  /**
   * The objId argument is matched against taskid; the COUNT(*) result comes back as a long and is
   * narrowed to int.
   */
  public int getCountById(long objId) throws TableException {
      String SQL_COUNT_BY_TASK_ID = "SELECT COUNT(*) FROM " + getFullName() + " WHERE taskid=?";
      return (int) getPrepareStatementEx(SQL_COUNT_BY_TASK_ID)
       .setNext(objId)
       .executeFunctionQueryEx();
  }
  
  public void deleteByTaskId(long taskId) throws TableException {
      String SQL_DELETE_BY_TASK_ID = 
              "DELETE FROM " + getFullName() +
              " WHERE taskid=?";

      getPrepareStatementEx(SQL_DELETE_BY_TASK_ID)
      .setNext(taskId)
      .executeUpdateEx();
  }
  
  public TaskReport findByTaskId(long taskId) throws TableException {
      String SQL_SELECT_BY_TASK_ID = 
                 "SELECT * FROM " + getFullName() +
                 " WHERE taskid=?";
      Collection<TaskReport> reports = 
              getPrepareStatementEx(SQL_SELECT_BY_TASK_ID)
               .setNext(taskId)
               .executeQueryEx();
      // A task with no report row is treated as an error instead of returning null.
      if (reports.size() == 0) {
          throw new TableException("Failed to find Task Report, TaskId=" + taskId);
      }
      
      // If several rows match, only the first one the query returns is used.
      return reports.iterator().next();
  }
}
