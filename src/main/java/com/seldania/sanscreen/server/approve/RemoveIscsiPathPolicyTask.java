/*
 * An update task that removes the iSCSI path policies with the given ids. It reads them from the
 * last validation data, then removes them from a new ValidationData built from that data and
 * stamped with the transaction time. It then reruns the iSCSI rules, records the changed policies,
 * writes remove audits through PolicyAuditor.ISCSI_PATH and caches the result.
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

public class RemoveIscsiPathPolicyTask extends UpdateTask
{

    private static final long serialVersionUID = 1L;

    /**
     * Ids requested for removal. Ids with no matching policy are ignored.
     */
    private Set<Long> removedIds;

    public RemoveIscsiPathPolicyTask(Set<Long> removedIds, String owner) throws UpdateTaskException
    {
        super(owner, APPROVE_TASK_ORIGIN_ID);
        this.removedIds = removedIds;
    }

    /**
     * Returns false, with no removal, audit or caching, when none of the ids match an existing
     * policy. Any failure is wrapped in an UpdateTaskException.
     */
    public boolean run(TransactionContext transactionContext) throws UpdateTaskException
    {
        try
        {
            Inventory inventory = transactionContext.getLastInventory();
            ValidationData oldValidationData = transactionContext.getLastValidationData();
            
            // Removals go to this new instance, while the lookups below read the old one.
            ValidationData newValidationData = new ValidationData(oldValidationData);
            newValidationData.setTime(transactionContext.getTime());
            
            List<IscsiPathPolicy> removed = new LinkedList<IscsiPathPolicy>();
            for(Long removedId : this.removedIds)
            {
                // Ids absent from the old map yield null and are skipped.
                IscsiPathPolicy oldIscsiPathPolicy = (IscsiPathPolicy) oldValidationData.getIdToIscsiPathPolicy().get(removedId);
                if(oldIscsiPathPolicy != null)
                {
                    removed.add(oldIscsiPathPolicy);
                }
            }
            
            if(removed.size() == 0)
            {
                return false;
            }
            
            // The rule runner below runs after the removal, so it evaluates the reduced policy
            // set.
            newValidationData.removeIscsiPathPolicies(transactionContext.getHistoryRepositoryInterface(), removed);
            
            // Execute the iSCSI Rule Runner
            runIscsiRuleRunner(transactionContext, inventory, newValidationData);
            
            // The recorded changes are exactly the policies that were found and removed.
            List<IscsiPolicy> policyChanges = new LinkedList<IscsiPolicy>(removed);
            this.setIscsiPolicyChanges(policyChanges);
            
            // AUDIT
            PolicyAuditor.ISCSI_PATH.createRemoveAudit(transactionContext, getOriginatorName(), removed);
            
            cacheObject(inventory, inventory, newValidationData, transactionContext);
            
            return true;
        }
        catch(Exception e)
        {
            throw new UpdateTaskException("Fail to run remove iscsi path policies task", e);
        }
    }

    @Override
    protected String getAuditCategory()
    {
        // Returns null. This task writes its audit entries through PolicyAuditor in run.
        return null;
    }

}
