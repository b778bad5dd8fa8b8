/*
 * Update task that applies the expiry of deferred violations. shouldRun is a quick check for any
 * expired deferred violations in the last validation data. run copies that data, stamps it with
 * the transaction time and lets FcRuleRunner process the deferred violations into the copy. The
 * copy is cached only when something changed.
 */
package com.seldania.sanscreen.server;

import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.rulerunner.FcRuleRunner;
import com.seldania.sanscreen.server.validation.ValidationData;

import java.util.Collection;

public class DeferredViolationCleanupTask extends UpdateTask {

	private static final long serialVersionUID = 1L;

	public DeferredViolationCleanupTask(String originatorName, Long originatorId) throws UpdateTaskException {
		super(originatorName, originatorId);
	}

	public boolean shouldRun(TransactionContext transactionContext) throws UpdateTaskException {

		try {
			// Any exception raised while checking is wrapped in UpdateTaskException.
			return transactionContext.getLastValidationData().getExpiredDeferredViolations(transactionContext).size() > 0;

		} catch (Exception e) {
			throw new UpdateTaskException("Failed to check for expired deferred violations", e);
		}
	}

	@Override
	public boolean run(TransactionContext transactionContext) throws UpdateTaskException {

		try {
			boolean updated = false;

			ValidationData newValidationData = new ValidationData(transactionContext.getLastValidationData());
			newValidationData.setTime(transactionContext.getTime());

			Collection<Violation> violationChanges = new FcRuleRunner(originatorId).processDeferredViolations(
					transactionContext, newValidationData);

			// With no changes, the new snapshot is discarded and run returns false, leaving the
			// cached validation data as it was.
			if (violationChanges.size() > 0) {
				getSanPathViolationChanges().addAll(violationChanges);
				cacheObject(transactionContext, newValidationData);
				updated = true;
			}

			return updated;

		} catch (Exception e) {
			throw new UpdateTaskException("Failed to run DeferredViolationCleanupTask", e);
		}
	}

	@Override
	protected String getAuditCategory() {
		return null;
	}
}
