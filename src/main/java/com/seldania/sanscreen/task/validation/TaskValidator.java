/*
 * Validates a stored task by replaying its actions against working copies of the latest inventory,
 * validation data and DR data, then storing a report and updating action and task states.
 * validate(long) first builds baseline objects from the depended task's actions through
 * getTaskObjects. It then calls validate(long, TaskObjects), which tracks and applies each enabled
 * action of this task while a ValidationReport collects events and decides which runners' changes
 * are gathered. The report's changes, new violations and action errors are saved as a TaskReport,
 * and then the action rows and the task row are updated. Every table and the action factory share
 * the connection of the single TransactionContext passed to the constructor.
 */
package com.seldania.sanscreen.task.validation;

import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.sanscreen.client.view.tabular.TabularDataModel;
import com.seldania.sanscreen.client.view.tabular.TabularDataModelImpl;
import com.seldania.sanscreen.query.encoders.PathEncoder;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.TransactionContextException;
import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.ChangeException;
import com.seldania.sanscreen.server.changes.PathChangesFactory;
import com.seldania.sanscreen.server.changes.VolumeReplicaChangesFactory;
import com.seldania.sanscreen.server.dataobject.historyobject.path.FcLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.server.dataobject.task.TaskData;
import com.seldania.sanscreen.server.dataobject.task.TaskReport;
import com.seldania.sanscreen.server.dr.Replica.VolumeReplicaRunner;
import com.seldania.sanscreen.server.dr.data.DRData;
import com.seldania.sanscreen.server.dr.dataobject.VolumeReplica;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.inventory.InventoryException;
import com.seldania.sanscreen.server.logical.FcLogicalRunner;
import com.seldania.sanscreen.server.rulerunner.FcRuleRunner;
import com.seldania.sanscreen.server.tables.task.ActionTable;
import com.seldania.sanscreen.server.tables.task.TaskReportTable;
import com.seldania.sanscreen.server.tables.task.TaskTable;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.task.TaskException;
import com.seldania.sanscreen.task.TaskInventory;
import com.seldania.sanscreen.task.TaskObjects;
import com.seldania.sanscreen.task.TaskStatusType;
import com.seldania.sanscreen.task.TaskValidationData;
import com.seldania.sanscreen.task.actions.ActionFactory;
import com.seldania.sanscreen.task.actions.ActionTrackerLookup;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionError;
import com.seldania.sanscreen.task.interfaces.data.ActionStateType;
import com.seldania.sanscreen.task.interfaces.data.TaskViolation;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskValidator implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final transient Logger logger = LogManager.getLogger("com.seldania.sanscreen.task.validation");

    /**
     * Public static bundle, shared by all instances, used to render action error descriptions in
     * getActionErrorsDataModel.
     */
    public static ResourceBundle resources = ResourceBundle.getBundle("com.seldania.sanscreen.task.actions.resources");

    private ActionFactory actionFactory;
    private TransactionContext   transactionContext;
    private TaskTable taskTable;
    private TaskReportTable  taskReportTable;
    private ActionTable      actionTable;

    /**
     * Builds the three tables and the action factory on the same connection, so all reads and
     * writes of one validator go through one transaction context. Any failure in getConnection
     * surfaces as TransactionContextException.
     */
    public TaskValidator(TransactionContext transactionContext) throws TransactionContextException
    {
        this.taskTable = new TaskTable(transactionContext.getConnection());
        this.taskReportTable = new TaskReportTable(transactionContext.getConnection());
        this.actionTable = new ActionTable(transactionContext.getConnection());

        this.transactionContext = transactionContext;

        this.actionFactory = new ActionFactory(transactionContext.getConnection());
    }

    /**
     * Never throws: any exception below marks the task FAILED_VALIDATE and is logged, so callers
     * cannot tell success from failure by the return.
     */
    public void validate(long taskId)
    {
        TaskData task = null;

        try
        {
            task = (TaskData) this.taskTable.get(taskId);

            long dependedTaskId = task.getDependedId();

            TaskStatusType status = null;

            // -1 means no depended task
            if(dependedTaskId != -1L)
            {
                // A missing depended task is recorded in status, and validation continues as if
                // there were none. Because status is then non-null, the COMPLETED/NOT_COMPLETED
                // decision further down is skipped.
                try
                {
                    this.taskTable.get(dependedTaskId);
                }
                catch(TableException e)
                {
                    status = TaskStatusType.DEPENDED_TASK_DOES_NOT_EXIST;
                    dependedTaskId = -1L;
                }
            }

            // Loads the depended task's actions, or uses -1 when there is none. If the list comes
            // back empty, getTaskObjects returns the fresh copy of the latest objects without
            // running any runner.
            List<Action> dependedActions = this.actionFactory.loadTaskActions(dependedTaskId, true);

            TaskObjects taskObjects = getTaskObjects(dependedActions, this.transactionContext);

            // The task objects are the baseline the task's own actions are applied on top of, and
            // they are mutated by that call.
            ValidationReport validationReport = this.validate(taskId, taskObjects);

            // The previous report is deleted before the insert below, so the new report replaces
            // any earlier one for this task.
            this.taskReportTable.deleteByTaskId(taskId);

            List<Change> changes = validationReport.getChanges();

            Change[] changesArray = changes.toArray(new Change[changes.size()]);
            // Stamps every change with the task owner under the "originatorName" attribute before
            // the changes are stored in the report.
            addInitiatorNameToChanges(changesArray, task.getOwner());
            Collection<TaskViolation> newViolations = validationReport.getNewTaskViolations();
            TaskViolation[] violationsArray = newViolations.toArray(new TaskViolation[newViolations.size()]);

            Collection<ActionError> actionErrors = validationReport.getActionErrors();

            ActionError[] actionErrorsArray = actionErrors.toArray(new ActionError[actionErrors.size()]);

            TaskInventory taskInventory = taskObjects.getTaskInventory();
            TaskValidationData taskValidationData = taskObjects.getTaskValidationData();

            // Violations are encoded against the task inventory and validation data as they stand
            // after all actions were applied.
            TabularDataModel violationDataModel = new PathEncoder().encodeTaskViolations(this.transactionContext, taskInventory, taskValidationData, newViolations, taskId);
            TabularDataModel actionErrorsDataModel = getActionErrorsDataModel(actionErrors);

            TaskReport taskReport = new TaskReport(taskId,
                                                   violationsArray,
                                                   violationDataModel,
                                                   actionErrorsArray,
                                                   actionErrorsDataModel,
                                                   changesArray);

            this.taskReportTable.insert(taskReport);

//check if there is a possibility we are done
            boolean allDone = true;

            // Starts from every violation added during the run. The removeAll further down drops
            // those still reported as new task violations, and what is left is counted as the
            // task's temporary violations.
            Set<Violation> temporaryViolations = new HashSet<Violation>(validationReport.getViolationAdded());

            Collection<ActionData> actions = this.actionTable.findByTaskId(taskId);

            for (ActionData actionData : actions)
            {
                ActionStateType oldState = actionData.getActionStateType();
                // Disabled actions are neither counted toward allDone nor written back.
                if(ActionStateType.DISABLED.equals(oldState))
                {
                    continue;
                }

                // getActionState returns ERROR when no state was set for an action, so an enabled
                // action that reported no state keeps the task from completing.
                ActionStateType newState = validationReport.getActionState(actionData.getId());
                int newActionErrorSize = validationReport.getActionErrors(actionData.getId()).size();
                //The error and other states are not done
                allDone = allDone && ActionStateType.DONE.equals(newState);

                //update only if state or error count changed
                if(oldState.equals(newState)    &&
                   newActionErrorSize == actionData.getActionErrorSize())
                {
                    continue;
                }

                // The row is written only when the state or the error count differs from the
                // stored one. Unchanged actions cost no update.
                actionData.setActionStateType(newState);
                actionData.setActionErrorSize(newActionErrorSize);

                this.actionTable.updateStateAndErrorSize(actionData);
            }

            temporaryViolations.removeAll(validationReport.getNewTaskViolations());

            task.setTemporaryViolations(temporaryViolations.size());

            task.setViolationCount(newViolations.size());
            task.setErrorCount(actionErrors.size());
            // The vulnerabilities count is always reset to 0 on each validation.
            task.setVulnerabilitiesCount(0);

            // status is non-null here only when the depended task was missing.
            if(status == null)
            {
                // get the final state of the TASK
                // if at least One ACTION is found and All ACTIONS are done and there are no errors, then the task is
                // COMPLETED
                if(actions.size() > 0  &&  allDone  &&  actionErrors.size() == 0)
                {
                    // Example: three actions, all either disabled or DONE, and zero errors give
                    // COMPLETED. A task whose only actions are disabled also lands here, since
                    // allDone stays true and actions.size() counts disabled rows.
                    status = TaskStatusType.COMPLETED;
                }
                // The current state means that the TASK is either
                // - EMPTY  =  no Actions there, i.e. Task that has not been INITIALIZED yet
                // - PARTIALLY DONE  =  Some of the actions are not done yet and/or has ERROR
                else
                {
                    // Covers a task with no action rows, any enabled action not DONE, or at least
                    // one error, including inter-task dependency errors.
                    status = TaskStatusType.NOT_COMPLETED;
                }
            }

            task.setStatus(status.getTypeId());

            this.taskTable.update(task);
        }
        catch(Exception e)
        {
            // The status update is attempted even when the task row itself could not be loaded. A
            // failure of that update is only logged, and the original exception is logged
            // afterwards.
            try
            {
                this.taskTable.updateStatus(taskId, TaskStatusType.FAILED_VALIDATE);
            }
            catch(TableException e1)
            {
                logger.error("Failed to update status to ", e1);
            }
            logger.error("Failed to update report for task id " + taskId + (task!=null? " (" + task.getName() + ")" : ""), e);
        }
    }

    /**
     * Builds a two-column table, Order and Description, with one row per error in the collection's
     * iteration order. Row 0 is the first error, row 1 the second, and so on.
     */
    private TabularDataModelImpl getActionErrorsDataModel(Collection<ActionError> actionErrors)
    {
        TabularDataModelImpl actionErrorsDataModel = new TabularDataModelImpl(2, actionErrors.size());

        int row = 0;
        for (ActionError actionError : actionErrors)
        {
            actionErrorsDataModel.setValueAt(row, "Order", actionError.getActionOrder());
            actionErrorsDataModel.setValueAt(row, "Description", actionError.getDescription(resources));
            row++;
        }

        return actionErrorsDataModel;
    }

    /**
     * Any failure is rethrown as TaskException carrying the task id. On success the report holds
     * states, errors, violations and changes for every enabled action.
     */
    public ValidationReport validate(long taskId, TaskObjects taskObjects) throws TaskException
    {
        try
        {
            logger.info("TaskId " + taskId + " validate start");

            List<Action> taskActions = this.actionFactory.loadTaskActions(taskId, false);

            // The latest committed inventory, validation data and DR data are the reference that
            // track compares each action against, while apply modifies the task copies.
            Inventory inventory = this.transactionContext.getLastInventory();

            ValidationData validationData = this.transactionContext.getLastValidationData();

            DRData drData = this.transactionContext.getLastDRData();

            TaskInventory newTaskInventory = taskObjects.getTaskInventory();

            // Snapshot of the task inventory taken before any action is applied. It serves as the
            // "before" side for the runners and the change factories.
            Inventory oldInventory = new Inventory(taskObjects.getTaskInventory());

            TaskValidationData newValidationData = taskObjects.getTaskValidationData();

            DRData newDRData = taskObjects.getdRData();

            ValidationReport validationReport = new ValidationReport();
            // Registers the report on the task data, so path and change events raised while
            // actions are applied land in it.
            newValidationData.setActionPathReport(validationReport);
            newValidationData.setActionChangesReport(validationReport);
            newTaskInventory.setActionChangesReport(validationReport);

            // index is the logical time of each action. The first action runs at time 1 and the
            // third at time 3. Disabled actions still advance it, so time equals position in the
            // list.
            int  index = 0;

            //for time that means order
            for (Action action : taskActions)
            {
                index ++;

                newTaskInventory.setTime(index);
                newValidationData.setTime(index);
                if(!action.isDisabled())
                {
                    ActionTracker<Action>  actionTracker = ActionTrackerLookup.getTrackerByAction(action);
                    actionTracker.track(action, inventory, validationData, validationReport);
                    actionTracker.apply(action, newTaskInventory, newValidationData, validationReport);
                }
            }

            // The DR data gets the final index. For example, five actions give time 5, and no
            // actions give time 0.
            newDRData.setTime(index);

            List<FcLogicalPath> changedLogicalPaths = null;

            // True only if some tracked action called runLogicalRunner on the report.
            if(validationReport.shouldRunLogicalRunner())
            {
                logger.info("TaskId " + taskId + " run LogicalRunner");
                FcLogicalRunner fcLogicalrunner = new FcLogicalRunner();
                changedLogicalPaths = fcLogicalrunner.run(newTaskInventory,
                                                                             oldInventory,
                                                                             newValidationData,
                                                                             this.transactionContext.getHistoryRepositoryInterface(),
                                                                             null);

                // Changes are stamped with the task inventory's current time, which is the index
                // of the last action.
                List<Change> changes = PathChangesFactory.createChanges(changedLogicalPaths,
                                                                        oldInventory,
                                                                        newTaskInventory,
                                                                        validationData,
                                                                        newValidationData,
                                                                        newTaskInventory.getTime(),
                                                                        this.transactionContext.getConnection());
                validationReport.addChanges(changes);
            }

            if(validationReport.shouldRunRuleRunner())
            {
                logger.info("TaskId " + taskId + " run RuleRunner");
                FcRuleRunner fcRuleRunner = new FcRuleRunner();

                // changedLogicalPaths is null here when the logical runner did not run in this
                // validation.
                List<Violation> changedViolations = fcRuleRunner.run(this.transactionContext,
                                                        oldInventory,
                                                        newTaskInventory,
                                                        newValidationData,
                                                        changedLogicalPaths);

                List<Change> changes = PathChangesFactory.createChanges(changedViolations,
                                                                        oldInventory,
                                                                        newTaskInventory,
                                                                        validationData,
                                                                        newValidationData,
                                                                        newTaskInventory.getTime(),
                                                                        this.transactionContext.getConnection());
                validationReport.addChanges(changes);
            }

            // The replica runner always runs, but its changes are collected only when either
            // runner flag was set.
            VolumeReplicaRunner volumeReplicaRunner =  new VolumeReplicaRunner();

            List<VolumeReplica> changedReplicas = volumeReplicaRunner.run(this.transactionContext,
                                                                          newDRData,
                                                                          newTaskInventory);

            if(validationReport.shouldRunLogicalRunner() || validationReport.shouldRunRuleRunner())
            {
                logger.info("TaskId " + taskId + " run VolumeReplicaRunner");
                List<Change> changes = VolumeReplicaChangesFactory.createChanges(changedReplicas,
                                                                                 oldInventory,
                                                                                 newTaskInventory,
                                                                                 drData,
                                                                                 newDRData,
                                                                                 this.transactionContext.getConnection());

                validationReport.addChanges(changes);
            }

            // Inter-task dependency errors are added last and regardless of the runner flags. They
            // count toward the task's error total.
            List<ActionError> interTaskDependenciesErrors = new InterTaskDependenciesValidator(this.transactionContext.getConnection()).getInterTaskDependencies(taskId);
            validationReport.addActionErrors(interTaskDependenciesErrors);

            logger.info("TaskId " + taskId + " validate end");
            return validationReport;

        }
        catch(Exception e)
        {
            throw new TaskException("Failed build validation report taskId:" + taskId, e);
        }
    }

    /**
     * Builds the objects for the whole task, with -1 meaning no action-order limit.
     */
    public TaskObjects getTaskObjects(long taskId) throws TaskException
    {
        return getTaskObjects(taskId, -1);
    }

    /**
     * An actionOrder of -1 or less loads all actions. A larger value is passed to loadTaskActions
     * as the order to load by.
     */
    public TaskObjects getTaskObjects(long taskId, int actionOrder) throws TaskException
    {
        try
        {
            // -1 means no task, only the current objects
            if(taskId == -1L)
            {
                return getTaskObjects(this.transactionContext);
            }

            List<Action> actions;
            if(actionOrder > -1)
            {
                actions = this.actionFactory.loadTaskActions(taskId, actionOrder, true);
            }
            else
            {
                actions = this.actionFactory.loadTaskActions(taskId, true);
            }

            return getTaskObjects(actions, this.transactionContext);
        }
        catch(TaskException e)
        {
            throw new TaskException("Failed run rule runner", e);
        }
    }

    /**
     * Static synchronized, so it locks the class and serialises with the other static
     * getTaskObjects; the nested call at the start re-enters the same lock. Enabled actions are
     * applied with a stub report, then the logical, rule and replica runners bring derived data up
     * to date in place. Only those side effects on taskObjects are kept.
     */
    private static synchronized TaskObjects getTaskObjects(List<Action> actions, TransactionContext transactionContext) throws TaskException
    {
        try
        {
            TaskObjects taskObjects = getTaskObjects(transactionContext);

            TaskInventory taskInventory = taskObjects.getTaskInventory();
            ValidationData validationData = taskObjects.getTaskValidationData();
            DRData taskDRData = taskObjects.getdRData();

            // An empty action list returns the fresh copy without running any runner.
            if(actions.size() == 0)
            {
                return taskObjects;
            }

            for (Action action: actions)
            {
                if(action.isDisabled() == false)
                {
                    ActionTrackerLookup.getTrackerByAction(action).apply(action, taskObjects.getTaskInventory(), taskObjects.getTaskValidationData(),  createStubActionReport());
                }
            }


            FcLogicalRunner fcLogicalrunner = new FcLogicalRunner();
            FcRuleRunner fcRuleRunner = new FcRuleRunner();

            // Here the "old" side is the latest committed inventory. validate(long, TaskObjects)
            // instead uses a snapshot of the task inventory.
            Inventory oldInventory = transactionContext.getLastInventory();
            List<FcLogicalPath> changedFcLogicalPaths = fcLogicalrunner.run(taskInventory,
                                                        oldInventory,
                                                        validationData,
                                                        transactionContext.getHistoryRepositoryInterface(),
                                                        null);

            fcRuleRunner.run(transactionContext, oldInventory, taskInventory, validationData, changedFcLogicalPaths);

            VolumeReplicaRunner volumeReplicaRunner =  new VolumeReplicaRunner();
            volumeReplicaRunner.run(transactionContext, taskDRData, taskInventory);


            return taskObjects;
        }
        catch(Exception e)
        {
            throw new TaskException("Failed get Task objects", e);
        }
    }

    public boolean isTaskExist(long taskId) throws TaskException
    {
        return this.actionFactory.isTaskExist(taskId);
    }

    /**
     * Applies enabled actions like getTaskObjects(taskId, actionOrder), but never runs the
     * logical, rule or replica runners. It has no special case for taskId -1 or a negative order.
     */
    public TaskObjects getTaskObjectsNoLogical(long taskId, int actionOrder) throws TaskException
    {
        try
        {
            List<Action> actions = this.actionFactory.loadTaskActions(taskId, actionOrder, true);

            TaskObjects taskObjects = getTaskObjects(this.transactionContext);

            for (Action action: actions)
            {
                if(action.isDisabled() == false)
                {
                    ActionTrackerLookup.getTrackerByAction(action).apply(action, taskObjects.getTaskInventory(), taskObjects.getTaskValidationData(),  createStubActionReport());
                }
            }

            return taskObjects;

        }
        catch(TaskException e)
        {
            throw new TaskException("Failed get task inventory for task id:" + taskId, e);
        }
    }

    /**
     * Each call builds new working objects seeded from the context's latest inventory, validation
     * data and DR data. The changes helper is attached to the task inventory before the objects
     * are returned.
     */
    public static synchronized TaskObjects getTaskObjects(TransactionContext transactionContext) throws TaskException
    {
        try
        {
            TaskInventory taskInventory = new TaskInventory(transactionContext, transactionContext.getLastInventory());
            TaskValidationData taskValidationData = new TaskValidationData(transactionContext, transactionContext.getLastValidationData(), taskInventory);
            DRData dRData = new DRData(transactionContext.getLastDRData(), true);
            TaskChangesHelper taskChangesHelper = new TaskChangesHelper(taskInventory, transactionContext.getConnection());
            taskInventory.setChangesHelper(taskChangesHelper);

            return new TaskObjects(taskInventory, taskValidationData, dRData);

        }
        catch(InventoryException | TransactionContextException | ChangeException e)
        {
            throw new TaskException("Failed to get TaskObjects", e);
        }
    }

    public TransactionContext getTransactionContext()
    {
        return this.transactionContext;
    }

    /**
     * Adds the owner to each change under the same attribute name used twice. An empty array
     * leaves nothing to stamp.
     */
    private void addInitiatorNameToChanges(Change[] changesArray, String owner) {
        for(Change change: changesArray) {
           change.addAttribute("originatorName", owner, "originatorName");
        }
    }

    /**
     * Opens a context, builds the objects for task 1 and always closes the context in finally,
     * even when construction fails and the context is still null.
     */
    public static void main(String[] args) throws Exception
    {
        TransactionContext  transactionContext = null;

        try
        {
            transactionContext = new TransactionContext(TaskValidator.class);
            TaskValidator taskValidator = new TaskValidator(transactionContext);
            taskValidator.getTaskObjects(1L);
        }
        finally
        {
            TransactionContext.close(transactionContext);
        }
    }

    // report that ignores everything reported to it
    private static ActionReport createStubActionReport()
    {
        // Used when actions are applied only to build objects. Runner requests, errors and states
        // are dropped, so no runner is triggered by them.
        return new ActionReport()
        {
            @Override
            public void runLogicalRunner()
            {
            }
            @Override
            public void runRuleRunner()
            {
            }
            @Override
            public void addActionError(ActionError actionError)
            {
            }
            @Override
            public void setActionState(long actionid, ActionStateType actionStateType)
            {
            }
        };
    }
}
