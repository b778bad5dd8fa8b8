/*
 * A serializable bundle of everything reported for one task: its id, the violations found, the
 * changes, the action errors, and a tabular model each for the violations and the action errors.
 * All values are fixed in the constructor and only read afterward. The arrays and models are
 * stored and returned by reference, so a caller that modifies a returned array modifies the report
 * itself.
 */
package com.seldania.sanscreen.server.dataobject.task;

import com.seldania.sanscreen.client.view.tabular.TabularDataModel;
import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.task.interfaces.data.ActionError;
import com.seldania.sanscreen.task.interfaces.data.TaskViolation;

import java.io.Serializable;

public class TaskReport implements Serializable {

    private static final long serialVersionUID = 1L;

    private long taskId;

    private TaskViolation[] violations;

    private Change[] changes;

    private ActionError[] actionErrors;

    private TabularDataModel violationsDataModel;

    private TabularDataModel actionErrorsDataModel;

    /**
     * The parameters come in a different order from the fields: changes is last, after the two
     * data models.
     */
    public TaskReport(long taskId,
            TaskViolation[] violations,
            TabularDataModel violationDataModel,
            ActionError[] actionsErrors,
            TabularDataModel actionErrorsDataModel,
            Change[] changes) {
        this.taskId = taskId;
        this.violations = violations;
        this.changes = changes;
        this.actionErrors = actionsErrors;
        this.violationsDataModel = violationDataModel;
        this.actionErrorsDataModel = actionErrorsDataModel;
    }

    public long getTaskId() {
        return taskId;
    }

    public TaskViolation[] getViolations() {
        return violations;
    }

    public Change[] getChanges() {
        return changes;
    }

    public ActionError[] getActionErrors() {
        return actionErrors;
    }

    public TabularDataModel getViolationsDataModel() {
        return violationsDataModel;
    }

    public TabularDataModel getActionErrorsDataModel() {
        return actionErrorsDataModel;
    }

    /**
     * The arrays are appended through their default toString, so the output shows each array's
     * type and identity hash rather than its elements. The two data models are not printed.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder("{");
        buffer.append("taskId=").append(getTaskId())
            .append(" violations=").append(getViolations())
            .append(" changes=").append(getChanges())
            .append(" actionErrors=").append(getActionErrors());
        buffer.append('}');
        return buffer.toString();
    }
}
