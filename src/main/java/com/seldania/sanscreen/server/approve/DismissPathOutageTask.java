/*
 * Dismisses selected path-outage violations from the latest validation data. run keeps only the
 * given ids that resolve to a violation of type APPROVE_NOT_EXIST, copies the last validation data
 * with the transaction time, removes those violations from the copy, audits them as
 * VIOLATION_PATH_OUTAGE_REMOVED, records the change and caches the last inventory with the new
 * validation data.
 */
package com.seldania.sanscreen.server.approve;

import com.soltevo.oci.platform.common.audit.AuditType;
import com.seldania.sanscreen.query.encoders.ViolationWrapper;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.UpdateTask;
import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.types.ViolationType;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DismissPathOutageTask
        extends UpdateTask
{
    private static final long serialVersionUID = 1L;

    private final Set<Long> violationIds;

    public DismissPathOutageTask(String owner, Set<Long> violationIds)
            throws UpdateTaskException
    {
        super(owner, UpdateTask.APPROVE_TASK_ORIGIN_ID);
        this.violationIds = violationIds;
    }

    @Override
    public boolean run(TransactionContext transactionContext)
            throws UpdateTaskException
    {
        try {
            Inventory newInventory = transactionContext.getLastInventory();

            ViolationWrapper allViolations = new ViolationWrapper(transactionContext);
            List<Violation> toRemove = getViolationsToRemove(allViolations);

            // With nothing to remove the task reports no change by returning false, leaving
            // validation data, audit and cache untouched.
            if (toRemove.size() == 0) {
                return false;
            }

            ValidationData oldValidationData = transactionContext.getLastValidationData();
            ValidationData newValidationData = new ValidationData(oldValidationData);
            newValidationData.setTime(transactionContext.getTime());
            newValidationData.removeViolations(transactionContext.getHistoryRepositoryInterface(), toRemove);

            ViolationAuditor.addAudit(transactionContext,
                    newInventory,
                    toRemove,
                    AuditType.VIOLATION_PATH_OUTAGE_REMOVED,
                    getOriginatorName());

            setSanPathViolationChanges(toRemove);
            // The last inventory is passed as both inventories because this task changes only
            // validation data, not inventory objects.
            cacheObject(newInventory, newInventory, newValidationData, transactionContext);
            return true;
        } catch (Exception e) {
            throw new UpdateTaskException("Fail run add approve", e);
        }
    }

    /**
     * Ids that resolve to no violation, or to one of another type, are skipped without error; the
     * result follows the iteration order of the id set.
     */
    private List<Violation> getViolationsToRemove(ViolationWrapper allViolations)
    {
        List<Violation> ret = new LinkedList<Violation>();
        for(Long i : violationIds) {
            Violation violation = allViolations.findViolation(i);
            if (violation != null  && violation.getViolationType().equals(ViolationType.APPROVE_NOT_EXIST)) {
                ret.add(violation);
            }
        }
        return ret;
    }

    @Override
    protected String getAuditCategory()
    {
        return null;
    }
}
