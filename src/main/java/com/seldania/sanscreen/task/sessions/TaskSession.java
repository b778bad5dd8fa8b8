package com.seldania.sanscreen.task.sessions;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.dataobject.task.TaskData;
import com.seldania.sanscreen.server.dataobject.task.TaskReport;
import com.seldania.sanscreen.task.TaskException;
import com.seldania.sanscreen.task.TaskObjects;
import com.seldania.sanscreen.task.TaskStateType;
import com.seldania.sanscreen.task.TaskStatusType;
import com.seldania.sanscreen.task.interfaces.data.Action;

import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;

/**
 * Remote view: every argument and result crosses the call as a serialized copy. Fields the server
 * fills in, such as the id and initiator set by addTask, reach the caller only through the
 * returned TaskData; the object passed in stays as it was. Methods returning void, such as
 * updateTask or setTasksState, give back nothing, so a caller holding a TaskData must re-read it
 * with getTask to see the stored state. Arrays of ids are copied the same way, so the server never
 * alters the caller's array.
 */
@Remote
public interface TaskSession
{
  /**
   * Portable global JNDI name that clients look up. The text after "!" selects this interface's
   * view of the bean, so it must stay equal to the fully qualified interface name. A rename or
   * package move that leaves this string unchanged breaks every lookup.
   */
  public static final String JNDI_NAME = "java:global/compose/TaskSessionEJB!com.seldania.sanscreen.task.sessions.TaskSession";

  /**
   * Gets all tasks.
   *
   * @return An array with all the tasks.
   * @throws TaskException
   */
  List<TaskData> getTasks() throws TaskException;

  /**
   * Returns all the tasks that depend (e.g. problem) on the given taskId.
   *
   * @return All the tasks that depend (e.g. problem) on the given taskId.
   * @throws TaskException
   */
  List<TaskData> getDependentTasks(Long taskid) throws TaskException;

  /**
   * Gets the information for the requested task.
   *
   * @param taskId The task id to retrieve.
   * @return The task data:
   * @throws TaskException
   */
  TaskData getTask(long taskId) throws TaskException;

  /**
   * Creates a task from the eventId and taskComment.
   * The method also populates additional fields in Task object (taskDescription)
   * If validationRequired is set to true, the task is validated before creating it.
   *
   * @param task                 Task information.
   * @param actions              List of actions that are also created.
   * @param validationRequired  If true validates task configuration.
   * @return The updated task after creating it: With populated fields: id, initiator.
   */
  TaskData addTask(TaskData task, Collection<Action> actions, boolean validationRequired) throws TaskException;

  /**
   * Create an empty task
   *
   * @param task The task to create.
   * @return The created task.
   * @throws TaskException
   */
  TaskData addTask(TaskData task) throws TaskException;

  /**
   * Updates a task.
   *
   * @param task         The task to update.
   * @param actions      Array of actions to add.
   * @throws TaskException
   */
  void updateTask(TaskData task, Collection<Action> actions) throws TaskException;


  /**
   * Disable action
   *
   * @param actionId
   * @throws TaskException
   */
  void disableAction(long[] actionId, boolean disable) throws TaskException;

  /**
   * Removes the given task and its associated actions.
   *
   * @param taskIds The tasks to remove.
   * @throws TaskException
   */
  void removeTask(long[] taskIds) throws TaskException;

  /**
   * Detach the given task from its template and its associated template actions.
   *
   * @param taskIds The tasks to detach from their template.
   * @throws TaskException
   */
  void detachTaskFromTemplate(long[] taskIds) throws TaskException;

  /**
   * Updates the task and all actions associated with it.
   *
   * @param task - The task to update with updated list of actions.
   * @throws TaskException
   */
  public void updateTask(TaskData task) throws TaskException;


  /**
   * Takes no ids, unlike removeTask(long[]), which removes only the tasks it is given. Take care
   * not to confuse the two at call sites.
   */
  void removeTasks() throws TaskException;

  /**
   * The two ids are separate parameters in a fixed order, and nothing here says the answer is the
   * same if they are swapped, so keep task1 and task2 as they are.
   */
  boolean isTask1DependedTask2(long task1Id, long task2Id) throws TaskException;

  /**
   * Returns  id of the last task update
   * @return tasks last update Id
   */
  long getUpdateTime();

  /**
   * increase tasks last update Id
   */
  void increaseUpdateTime();

  /**
   * Returns list of all actions related to the task in order as defined.
   *
   * @param taskId Id of the task for which action list is needed.
   * @return List of all actions related to the task in order as defined.
   * @throws TaskException
   */
  List<Action> getActions(long taskId) throws TaskException;

  /**
   * Returns list of all actions related to the task in order as defined.
   *
   * @param taskId Id of the task for which action list is needed.
   * @return List of all actions related to the task in order as defined.
   * @throws TaskException
   */
  List<Action> getActions(long taskId, boolean isExport) throws TaskException;
  
  
  /**
   * Returns a long count. Callers that narrow it to int must handle values above
   * Integer.MAX_VALUE.
   */
  long getActionsCount(long taskId) throws TaskException;


  /**
   * Returns the action with requested Id.
   *
   * @param actionId  Unique Id of the action.
   * @return  Requested Action if found else null
   * @throws TaskException
   */
  Action getAction(long actionId) throws TaskException;

  /**
   * Adds action to task.
   *
   * @param taskId   The task to assign the action to.
   * @param action   The action to add.
   * @return  The added action.
   * @throws TaskException
   */
  Action addAction(long taskId, Action action)  throws TaskException;

  /**
   * Duplicates the given Taskd.
   *
   * @param taskIds   The task Ids to duplicate.
   * @throws TaskException
   */

  void duplicateTasks(long[] taskIds) throws TaskException;

  /**
   * Duplicates the given actions.
   *
   * @param actionIdToDuplicate List of actionIds to duplicate.
   * @param taskId The task Id to create Duplicate in.
   * @throws TaskException
   */

  void duplicateActions(long taskId, long[] actionIdToDuplicate)  throws TaskException;


  /**
   * Removes the given actions.
   *
   * @param actionIds List of actionIds to Remove.
   * @throws TaskException
   */
  void removeAction(long[] actionIds)throws TaskException;


  /**
   * Updates an action to task.
   *
   * @param actionData   The action to add.
   * @throws TaskException
   */
  void updateAction(Action actionData)  throws TaskException;


  /**
   * Updates Task Status (Enabled/Disabled). Non-User activities should be mapped to ENABLE/DISABLE
   *
   * @param taskId   The task to update.
   * @param status   The status.
   * @throws TaskException
   */
  public void setTasksStatus(long[] taskId, TaskStatusType status) throws TaskException;


  /**
   * Updates Task State (Created,Validating, Executing etc.).
   *
   * @param taskIds   The tasks to update.
   * @param state   The task state.
   * @throws TaskException
   */
  void setTasksState(long[] taskIds, TaskStateType state) throws TaskException;


  /**
   * Updates the order of actions defined in an action list.
   * this should modify the sequence of the actions in the taskId
   * such that actions in actionIds is in the sequence specified in actionIds
   *
   * @param taskId Id of the task.
   * @param actionIds The array of actionIds in the correct order.
   * @param changeMenu When true changes MENU_ORDER.
   * @throws TaskException
   */
  void updateActionOrder(long taskId, long[] actionIds, boolean changeMenu)  throws TaskException;


  /**
   * Swap the order of the given action Id to another one
   *
   * @param actionId The action Id to swap its order
   * @param actionToSwapTo  The action Id with which to swap its order
   * @param changeMenu When true changes MENU_ORDER.
   */
  void swapActionsOrder(long actionId, long actionToSwapTo, boolean changeMenu) throws TaskException;


  /**
   * Validates task.
   * Populates validation errors in actions.
   *
   * @param taskId   The task to validate.
   * @throws TaskException
   */
  void validateTasks(long[] taskId) throws TaskException;

  /**
   * returns the changes as a list of changes for a given task
   *
   * @param taskId  The task id to get its changes.
   * @return  list of changes.
   */
  List<Change> getChanges(long taskId) throws TaskException;

  /**
   * returns the task objects that currently exist in SANscreen alone
   *
   * @param taskId  The task id to get its objects.
   * @return  list of objects.
   */
  TaskObjects getTaskObjects(long taskId, int level) throws TaskException;

  /**
   * Returns the validation report for the given task 
   * If a validation report does not exist null is returned 
   * @param taskId
   */
  TaskReport getValidationReport(long taskId) throws TaskException;;
  
  /**
   * Clears any validation or change reports for all tasks
   */
  void clearReports() throws TaskException;
  
  /**
   * Clear any validation or change reports for a given task.
   * @param taskId  The id of the task for which we want to clear reports
   */
  void clearReport(long taskId) throws TaskException;
    
}
