package com.seldania.sanscreen.task.sessions;

import com.seldania.sanscreen.task.TaskException;

import javax.ejb.Remote;

/**
 * Remote view: clients receive arguments and results as serialized copies, so server-side changes
 * to a passed object are not seen by the caller.
 */
@Remote
public interface TaskExportImportSession
{
  /**
   * Portable global JNDI name. The part after "!" must match this interface's fully qualified
   * name.
   */
  public static final String JNDI_NAME = "java:global/compose/TaskExportImportSessionEJB!com.seldania.sanscreen.task.sessions.TaskExportImportSession";

  /**
   * Export the task data to one long string
   *
   * @param taskId   task Id to export
   * @return   the exported task, as String in XML format.
   * @throws TaskException
   */
  String exportTask(long taskId) throws TaskException;

  /**
   * Imports one task
   *
   * @param exportedTask  A String containing the task data in XML.
   * @return The imported task Id
   * @throws TaskException
   */
  long importTask(String exportedTask) throws TaskException;

  
  /** Remove actions templates in Tasks.
   *
   * @throw TaskException
   */

  void removeAllTemplates() throws TaskException;

}
