/*
 * Collects everything reported while a task's actions are tracked and applied: added, updated and
 * removed paths and violations, changes, per-action errors and states, and two flags that request
 * the logical and rule runners. TaskValidator creates one per validation and registers it on the
 * task inventory and validation data. It then reads the flags to decide which runners' changes to
 * gather, and reads changes, new task violations, errors and states to build the stored report.
 * keyToNewTaskViolations keeps at most one task violation per key, and removals drop it from that
 * map. The path, violation and change getters return the live internal lists, and
 * getNewTaskViolations returns a live map view.
 */
package com.seldania.sanscreen.task.validation;

import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.path.FcLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.task.interfaces.data.ActionError;
import com.seldania.sanscreen.task.interfaces.data.ActionStateType;
import com.seldania.sanscreen.task.interfaces.data.TaskViolation;
import com.seldania.sanscreen.types.ViolationType;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ValidationReport implements ActionReport, ActionChangesReport, ActionPathReport, Serializable
{
    private static final long serialVersionUID = 1L;

    //logical paths list
    private List<FcLogicalPath>           fcPathsAdded   = new LinkedList<FcLogicalPath>();
    private List<FcLogicalPath>           fcPathsUpdated = new LinkedList<FcLogicalPath>();
    private List<FcLogicalPath>           fcPathsRemoved = new LinkedList<FcLogicalPath>();

    //Violations List
    private List<Violation>               violationAdded   =  new LinkedList<Violation>();
    private List<Violation>               violationRemoved =  new LinkedList<Violation>();

    //only new violations
    private Map<Key, TaskViolation>       keyToNewTaskViolations = new HashMap<Key, TaskViolation>();

    //errors
    private Map<Long, List<ActionError>>  actionIdToErrors = new HashMap<Long, List<ActionError>>();

    //Changes
    private List<Change>                  changes   = new LinkedList<Change>();

    //action states
    private Map<Long, ActionStateType> actionIdToState = new HashMap<Long, ActionStateType>();

    /**
     * Both flags start false and are only ever set to true, so one request by any action is enough
     * to run that runner.
     */
    private boolean      shouldRunLogicalRunner;
    private boolean        shouldRunRuleRunner;

    public ValidationReport()
    {
    }

    @Override
    public void runLogicalRunner()
    {
        this.shouldRunLogicalRunner = true;
    }

    @Override
    public void runRuleRunner()
    {
        this.shouldRunRuleRunner = true;
    }

    public boolean shouldRunLogicalRunner()
    {
        return this.shouldRunLogicalRunner;
    }

    public boolean shouldRunRuleRunner()
    {
        return this.shouldRunRuleRunner;
    }

    @Override
    public void addFcPath(FcLogicalPath fcLogicalPath)
    {
        this.fcPathsAdded.add(fcLogicalPath);
    }

    @Override
    public void updateFcPath(FcLogicalPath fcLogicalPath)
    {
        this.fcPathsUpdated.add(fcLogicalPath);
    }

    @Override
    public void removeFcPath(FcLogicalPath fcLogicalPath)
    {
        this.fcPathsRemoved.add(fcLogicalPath);
    }

    /**
     * Records the violation as added and stores it as a new task violation under its key,
     * replacing any entry with the same key. For APPROVE_NOT_EXIST, any existing entry for the
     * same host, storage and volume is removed first. Host, storage and volume are resolved in the
     * given inventory through the context's connection.
     */
    @Override
    public void addViolation(Inventory inventory, Violation violation, TransactionContext transactionContext)
    {
        this.violationAdded.add(violation);
        if(ViolationType.APPROVE_NOT_EXIST.equals(violation.getViolationType()))
        {
            // Iterates over a copy of the values, so removing entries from the map inside the loop
            // is possible.
            Collection<TaskViolation> curVios = new HashSet<TaskViolation>(this.keyToNewTaskViolations.values());
            for (TaskViolation curVio: curVios)
            {
                if(curVio.getHostId().equals(violation.getHostId()) &&
                        curVio.getStorageId().equals(violation.getStorageId()) &&
                        curVio.getVolumeId().equals(violation.getVolumeId()))
                {
                    this.keyToNewTaskViolations.remove(curVio.getKey());
                }
            }
        }
        this.keyToNewTaskViolations.put(violation.getKey(), new TaskViolation(violation,
                                                                              inventory.findAnyDevice(transactionContext.getConnection(),violation.getHostId()),
                                                                              inventory.findAnyDevice(transactionContext.getConnection(),violation.getStorageId()),
                                                                              inventory.findAnyVolume(transactionContext.getConnection(), violation.getVolumeId())));
    }

    /**
     * The violation stays in violationAdded, so a violation added and later removed still shows up
     * there.
     */
    @Override
    public void removeViolation(Violation violation)
    {
        this.violationRemoved.add(violation);
        this.keyToNewTaskViolations.remove(violation.getKey());
    }

    public void addActionErrors(List<ActionError> actionErrors)
    {
        for(ActionError actionError : actionErrors)
        {
            this.addActionError(actionError);
        }
    }

    @Override
    public void addActionError(ActionError actionError)
    {
        // Errors are grouped by action id, each group keeping the order the errors were added in.
        Long actionId = new Long(actionError.getActionId());
        List<ActionError> actionErrors = this.actionIdToErrors.get(actionId);

        if(actionErrors == null)
        {
            actionErrors = new LinkedList<ActionError>();
            this.actionIdToErrors.put(actionId, actionErrors);
        }

        actionErrors.add(actionError);
    }

    @Override
    public void addChange(Change change)
    {
        this.changes.add(change);
    }

    @Override
    public void addChanges(Collection<Change> changes)
    {
        this.changes.addAll(changes);
    }

    //Gets
    public List<FcLogicalPath> getFcPathsAdded()
    {
        return this.fcPathsAdded;
    }

    public List<FcLogicalPath> getFcPathsRemoved()
    {
        return this.fcPathsRemoved;
    }

    public List<FcLogicalPath> getFcPathsUpdated()
    {
        return this.fcPathsUpdated;
    }

    public List<Violation> getViolationAdded()
    {
        return this.violationAdded;
    }

    public List<Violation> getViolationRemoved()
    {
        return this.violationRemoved;
    }

    public List<Change> getChanges()
    {
        return this.changes;
    }

    @Override
    public void setActionState(long actionid, ActionStateType actionStateType)
    {
        this.actionIdToState.put(new Long(actionid), actionStateType);
    }

    /**
     * Returns ERROR when no state was set for the id. When assertions are enabled, the assert
     * fails first.
     */
    public ActionStateType getActionState(long actionid)
    {
        ActionStateType actionStateType = this.actionIdToState.get(new Long(actionid));

        if(actionStateType == null)
        {
            assert false: "Failed get actionStateType ro action Id" +actionid;
            return ActionStateType.ERROR;
        }

        return actionStateType;
    }

    /**
     * Flattens all groups into a new list. Within an action the order is kept, but the order
     * across actions follows HashMap iteration and is not defined.
     */
    public List<ActionError> getActionErrors()
    {
        LinkedList<ActionError> res = new LinkedList<ActionError>();
        for(List<ActionError> list: this.actionIdToErrors.values())
        {
            res.addAll(list);
        }

        return res;
    }

    /**
     * An unknown id yields a new empty list that is not stored in the map.
     */
    public List<ActionError> getActionErrors(long actionId)
    {
        List<ActionError> res = this.actionIdToErrors.get(new Long(actionId));
        if(res == null)
        {
            res = new LinkedList<ActionError>();
        }

        return res;
    }

    /**
     * A live view of the map's values, so later additions or removals show through it.
     */
    public Collection<TaskViolation> getNewTaskViolations()
    {
        return this.keyToNewTaskViolations.values();
    }

    @Override
    public String toString()
    {
        // Prints sections for paths, violations, changes and action errors, one indented entry per
        // line.
        StringBuilder sb = new StringBuilder();

        sb.append("paths Added").append("\n");
        for (FcLogicalPath fcPath : this.fcPathsAdded)
        {
            sb.append("  ").append(fcPath).append("\n");
        }

        sb.append("paths Updated").append("\n");

        for (FcLogicalPath fcPath : this.fcPathsUpdated)
        {
            sb.append("  ").append(fcPath).append("\n");
        }

        sb.append("paths Removed").append("\n");

        for (FcLogicalPath fcPath : this.fcPathsRemoved)
        {
            sb.append("  ").append(fcPath).append("\n");
        }

        sb.append("violation Added").append("\n");
        for (Violation aViolationAdded:this.violationAdded)
        {
            sb.append("  ").append(aViolationAdded).append("\n");
        }

        sb.append("violation Removed").append("\n");
        for (Violation aViolationRemoved:this.violationRemoved)
        {
            sb.append("  ").append(aViolationRemoved).append("\n");
        }

        sb.append("changes").append("\n");
        for (Change change : this.changes)
        {
            sb.append("  ").append(change).append("\n");
        }

        sb.append("Action Errors").append("\n");
        for(List<ActionError> list: this.actionIdToErrors.values())
        {
            boolean isFirstTime = true;

            for(ActionError actionError: list)
            {
                if(isFirstTime)
                {
                    sb.append("  " ).append(actionError);
                }

                sb.append("       " ).append(actionError).append("\n");

                isFirstTime = false;
            }
        }

        return sb.toString();
    }


}
