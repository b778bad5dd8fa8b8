/*
 * Update task that merges a set of iSCSI path policies into validation data. It builds new
 * validation data from the last one, splits the incoming policies into added and updated by
 * matching host, storage and volume ids against the old data, writes both groups through the
 * history repository, reruns the iSCSI rules, records the changes and audits, then caches the
 * result. run returns false for an empty input and true after a change.
 */
package com.seldania.sanscreen.server.approve;

import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.UpdateTask;
import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPathPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPolicy;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.validation.ValidationData;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AddUpdateIscsiPathPolicyTask extends UpdateTask {
    private static final long serialVersionUID = 1L;

    private Set<IscsiPathPolicy> newIscsiPathPolicies;

    public AddUpdateIscsiPathPolicyTask(Set<IscsiPathPolicy> newIscsiPathPolicies, String owner)
            throws UpdateTaskException {
        // Uses the inherited approval origin id for every instance.
        super(owner, APPROVE_TASK_ORIGIN_ID);
        this.newIscsiPathPolicies = newIscsiPathPolicies;
    }

    @Override
    public boolean run(TransactionContext transactionContext) throws UpdateTaskException {
        try {
            Inventory inventory = transactionContext.getLastInventory();

            ValidationData oldValidationData = transactionContext.getLastValidationData();
            // Built from the last validation data and stamped with the transaction time; the old
            // object stays available for matching and the update audit.
            ValidationData newValidationData = new ValidationData(oldValidationData);
            newValidationData.setTime(transactionContext.getTime());

            List<IscsiPathPolicy> added = new LinkedList<>();
            List<IscsiPathPolicy> updated = new LinkedList<>();
            for (IscsiPathPolicy newIscsiPathPolicy : newIscsiPathPolicies) {
                // A match needs all three ids to agree: a policy for host 3, storage 9, volume 12
                // updates only an existing policy with those same three ids, otherwise it is
                // added.
                IscsiPathPolicy oldIscsiPathPolicy = oldValidationData.findIscsiPathPolicy(
                    newIscsiPathPolicy.getHostId(), newIscsiPathPolicy.getStorageId(),
                    newIscsiPathPolicy.getVolumeId());
                if (oldIscsiPathPolicy == null) {
                    added.add(newIscsiPathPolicy);
                } else {
                    // Carries the old policy's history attributes onto the replacement before it
                    // is written.
                    newIscsiPathPolicy.copyHistoryAttributes(oldIscsiPathPolicy);
                    updated.add(newIscsiPathPolicy);
                }
            }

            // Both lists are empty only when no policies were supplied, since each policy goes to
            // one of them; false signals no change.
            if (added.size() == 0 && updated.size() == 0) {
                return false;
            }

            newValidationData.addIscsiPathPolicies(transactionContext.getHistoryRepositoryInterface(), added);
            newValidationData.updateIscsiPathPolicies(transactionContext.getHistoryRepositoryInterface(), updated);

            // Rules are rerun on the new data after both writes so they reflect the merged
            // policies.
            runIscsiRuleRunner(transactionContext, inventory, newValidationData);

            // Added policies come first in the recorded change list, then updated ones.
            List<IscsiPolicy> policyChanges = new LinkedList<>();
            policyChanges.addAll(added);
            policyChanges.addAll(updated);
            setIscsiPolicyChanges(policyChanges);

            // Old validation data is passed so the update audit can see the policies being
            // replaced.
            PolicyAuditor.ISCSI_PATH.createUpdateAudit(transactionContext, getOriginatorName(), updated,
                oldValidationData);
            PolicyAuditor.ISCSI_PATH.createAddAudit(transactionContext, getOriginatorName(), added);

            // Inventory fills both inventory arguments since this task does not change it.
            cacheObject(inventory, inventory, newValidationData, transactionContext);

            return true;

        } catch (Exception e) {
            // Any exception from the steps above, including UpdateTaskException, is wrapped with
            // this message.
            throw new UpdateTaskException("Fail run add/update iscsi path policies task", e);
        }
    }

    @Override
    protected String getAuditCategory() {
        return null;
    }
}
