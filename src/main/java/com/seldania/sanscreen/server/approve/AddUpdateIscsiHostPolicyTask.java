/*
 * Update task that merges a set of iSCSI host policies into validation data. It builds new
 * validation data from the last one, sorts each incoming policy into added or updated by looking
 * it up by host id in the old data, writes both groups through the history repository, reruns the
 * iSCSI rules, records the changes and audits, then caches the result. run returns false when
 * nothing was given and true after a change.
 */
package com.seldania.sanscreen.server.approve;

import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.UpdateTask;
import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiHostPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPolicy;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.validation.ValidationData;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AddUpdateIscsiHostPolicyTask extends UpdateTask {
    private static final long serialVersionUID = 1L;

    private Set<IscsiHostPolicy> newIscsiHostPolicies;

    public AddUpdateIscsiHostPolicyTask(Set<IscsiHostPolicy> newIscsiHostPolicies, String owner)
            throws UpdateTaskException {
        // Every instance carries the inherited approval origin id.
        super(owner, APPROVE_TASK_ORIGIN_ID);
        this.newIscsiHostPolicies = newIscsiHostPolicies;
    }

    @Override
    public boolean run(TransactionContext transactionContext) throws UpdateTaskException {
        try {
            Inventory inventory = transactionContext.getLastInventory();

            ValidationData oldValidationData = transactionContext.getLastValidationData();
            // New data is built from the last validation data and stamped with the transaction
            // time; the old object is still read below for lookups and the update audit.
            ValidationData newValidationData = new ValidationData(oldValidationData);
            newValidationData.setTime(transactionContext.getTime());

            List<IscsiHostPolicy> added = new LinkedList<>();
            List<IscsiHostPolicy> updated = new LinkedList<>();
            for (IscsiHostPolicy newIscsiHostPolicy : newIscsiHostPolicies) {
                // Lookup is by host id only, so a policy for a host that already has one counts as
                // an update: host 7 with an existing policy goes to updated.
                IscsiHostPolicy oldIscsiHostPolicy = oldValidationData.findIscsiHostPolicy(
                    newIscsiHostPolicy.getHostId());
                if (oldIscsiHostPolicy == null) {
                    added.add(newIscsiHostPolicy);
                } else {
                    // History attributes from the matched old policy are carried over to the new
                    // one before it is stored.
                    newIscsiHostPolicy.copyHistoryAttributes(oldIscsiHostPolicy);
                    updated.add(newIscsiHostPolicy);
                }
            }

            // Each policy lands in exactly one list, so this holds only for an empty input set;
            // false reports that nothing changed.
            if (added.size() == 0 && updated.size() == 0) {
                return false;
            }

            newValidationData.addIscsiHostPolicies(transactionContext.getHistoryRepositoryInterface(), added);
            newValidationData.updateIscsiHostPolicies(transactionContext.getHistoryRepositoryInterface(), updated);

            // Rules run after both writes, so they see the merged policies.
            runIscsiRuleRunner(transactionContext, inventory, newValidationData);

            // Change list holds the added policies first, then the updated ones.
            List<IscsiPolicy> policyChanges = new LinkedList<>();
            policyChanges.addAll(added);
            policyChanges.addAll(updated);
            setIscsiPolicyChanges(policyChanges);

            // The update audit gets the old validation data, which still holds the earlier
            // policies to compare against.
            PolicyAuditor.ISCSI_HOST.createUpdateAudit(transactionContext, getOriginatorName(), updated,
                oldValidationData);
            PolicyAuditor.ISCSI_HOST.createAddAudit(transactionContext, getOriginatorName(), added);

            // The same inventory fills both inventory arguments because this task changes only
            // validation data.
            cacheObject(inventory, inventory, newValidationData, transactionContext);

            return true;

        } catch (Exception e) {
            // Every failure, including an UpdateTaskException from the steps above, is wrapped in
            // a new one with this message.
            throw new UpdateTaskException("Fail run add/update iscsi host policies task", e);
        }
    }

    @Override
    protected String getAuditCategory() {
        return null;
    }
}
