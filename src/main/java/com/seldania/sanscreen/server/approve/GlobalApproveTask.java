/*
 * Applies a batch of new global approves as an update task. Each new approve is compared with the
 * repository's current approve of the same class. When either of the two is enabled and they
 * differ, the task writes audit entries, stores the new approve through the repository (which also
 * saves its settings), marks it UPDATED and collects it. If nothing was collected, run returns
 * false. Otherwise it builds validation data from the last one with the transaction time, records
 * the changed approves, runs the rule runner on the last inventory and caches the result. Any
 * exception is wrapped in UpdateTaskException.
 */
package com.seldania.sanscreen.server.approve;

import com.soltevo.oci.platform.common.audit.AuditType;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.UpdateTask;
import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.audit.AuditWriter;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.util.enumeration.EnumPresentation;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

public class GlobalApproveTask extends UpdateTask {

	private static final long serialVersionUID = 1L;

	/**
	 * Processed in array order. Each entry's class must be one the repository holds, because a
	 * null old approve fails at isEnable, and that failure is wrapped by run.
	 */
	public GlobalApprove[] newGlobalApproves;

	public GlobalApproveTask(GlobalApprove[] newGlobalApproves,
			String originatorName) throws UpdateTaskException {
		super(originatorName, APPROVE_TASK_ORIGIN_ID);
		this.newGlobalApproves = newGlobalApproves;
	}

	@Override
	public boolean run(TransactionContext transactionContext)
			throws UpdateTaskException {
		try {
			List<Approve> updatedGlobalApprove = new LinkedList<Approve>();

			Connection c = transactionContext.getConnection();
			for (GlobalApprove newGlobalApprove : newGlobalApproves) {
				GlobalApproveRepository instance = GlobalApproveRepository
						.getInstance();

				GlobalApprove oldGlobalApprove = instance
						.getGlobalApprove(newGlobalApprove.getClass());

				// A change between two disabled approves is neither audited nor saved; for
				// example, new hops on an approve that stays disabled are dropped.
				if ((newGlobalApprove.isEnable() || oldGlobalApprove
						.isEnable())
						&& !newGlobalApprove.equals(oldGlobalApprove)) {

					// Audits are written while the repository still returns the old approve,
					// before setGlobalApproves replaces it.
					createAudit(c, oldGlobalApprove, newGlobalApprove);

					instance.setGlobalApproves(newGlobalApprove);

					newGlobalApprove
							.setObjectStateType(HistoryObject.ObjectStateType.UPDATED);
					updatedGlobalApprove.add(newGlobalApprove);
				}
			}
			// False means there was nothing to apply, so the rule runner and cache are skipped.
			if (updatedGlobalApprove.size() == 0) {
				return false;
			}
			Inventory inventory = transactionContext.getLastInventory();
			ValidationData oldValidationData = transactionContext
					.getLastValidationData();
			// The new validation data is built from the last one and given this transaction's time
			// before the rules run.
			ValidationData newValidationData = new ValidationData(
					oldValidationData);
			newValidationData.setTime(transactionContext.getTime());

			setApproveChanges(updatedGlobalApprove);

			// The same inventory is passed as both arguments.
			this.runFcRuleRunner(transactionContext, inventory,
					inventory, newValidationData);

			this.cacheObject(inventory, inventory,
					newValidationData, transactionContext);

			return true;
		} catch (Exception e) {
			throw new UpdateTaskException("Failed to run GlobalApproveTask", e);
		}
	}

	/**
	 * Writes one audit entry for each changed aspect, so a single approve can yield several
	 * entries. Port and hop values show "Any" when unset, and redundancy and share scope show
	 * their EnumPresentation names, or "NA" when no name is found.
	 */
	private void createAudit(Connection c, GlobalApprove oldGlobalApprove,
			GlobalApprove newGlobalApprove) {

		if (!oldGlobalApprove.isEnable() && (newGlobalApprove.isEnable())) {
			AuditWriter.addAudit(c, AuditType.GLOBAL_APL_ENABLED,
					getOriginatorName(), new Object[] { newGlobalApprove.getApproveType() });

		}
		if ((oldGlobalApprove.isEnable()) && (!newGlobalApprove.isEnable())) {
			AuditWriter.addAudit(c, AuditType.GLOBAL_APL_DISABLED,
					getOriginatorName(), new Object[] { newGlobalApprove.getApproveType() });

		}
		// The raw counts are compared, but unset values are shown as "Any" in the entry.
		if (newGlobalApprove.getHostPortRedundancy() != oldGlobalApprove
				.getHostPortRedundancy()) {
			AuditWriter.addAudit(c, AuditType.GLOBAL_APL_UPDATED,
					getOriginatorName(), new Object[] { newGlobalApprove.getApproveType(),
					"Minimum host ports", ((oldGlobalApprove
							.isSetHostPortRedundancy()) ? String
							.valueOf(oldGlobalApprove.getHostPortRedundancy())
							: "Any"),
					(newGlobalApprove.isSetHostPortRedundancy()) ? String
							.valueOf(newGlobalApprove
									.getHostPortRedundancy()) : "Any" });

		}

		if (newGlobalApprove.getStoragePortRedundancy() != oldGlobalApprove
				.getStoragePortRedundancy()) {
			AuditWriter.addAudit(c, AuditType.GLOBAL_APL_UPDATED,
					getOriginatorName(), new Object[] { newGlobalApprove.getApproveType(),
					"Minimum storage ports",
					(oldGlobalApprove.isSetStoragePortRedundancy()) ? String
							.valueOf(oldGlobalApprove
									.getStoragePortRedundancy()) : "Any",
					(newGlobalApprove.isSetStoragePortRedundancy()) ? String
							.valueOf(newGlobalApprove
									.getStoragePortRedundancy()) : "Any" });
		}

		if (newGlobalApprove.getHopsNumber() != oldGlobalApprove
				.getHopsNumber()) {
			AuditWriter.addAudit(c, AuditType.GLOBAL_APL_UPDATED,
					getOriginatorName(), new Object[] { newGlobalApprove.getApproveType(),
					"Maximum switch hops",
					(oldGlobalApprove.isSetHopsNumber()) ? String
							.valueOf(oldGlobalApprove.getHopsNumber())
							: "Any",
					(newGlobalApprove.isSetHopsNumber()) ? String
							.valueOf(newGlobalApprove.getHopsNumber()) : "Any" });
		}

		if (!newGlobalApprove.getRedundancy().equals(
				oldGlobalApprove.getRedundancy())) {

			// Display names are looked up by the type id under the RedundancyId key.
			EnumPresentation.Attributes attributes = EnumPresentation.getDefaults()
					.getAttributes(
							"RedundancyId",
							String.valueOf(oldGlobalApprove.getRedundancy()
									.getTypeId()));
			String oldRedundancy = (attributes != null) ? attributes.name
					: "NA";

			attributes = EnumPresentation.getDefaults().getAttributes(
					"RedundancyId",
					String.valueOf(newGlobalApprove.getRedundancy()
							.getTypeId()));
			String newRedundancy = (attributes != null) ? attributes.name
					: "NA";

			AuditWriter.addAudit(c, AuditType.GLOBAL_APL_UPDATED,
					getOriginatorName(), new Object[] { newGlobalApprove.getApproveType(),
					"Redundancy", oldRedundancy, newRedundancy });
		}
		if (!newGlobalApprove.getShareVolumeScopeType().equals(
				oldGlobalApprove.getShareVolumeScopeType())) {

			EnumPresentation.Attributes attributes = EnumPresentation.getDefaults()
					.getAttributes(
							"ShareVolumeScopeId",
							String.valueOf(oldGlobalApprove
									.getShareVolumeScopeType().getTypeId()));
			String oldShared = (attributes != null) ? attributes.name
					: "NA";

			attributes = EnumPresentation.getDefaults().getAttributes(
					"ShareVolumeScopeId",
					String.valueOf(newGlobalApprove
							.getShareVolumeScopeType().getTypeId()));
			String newShared = (attributes != null) ? attributes.name
					: "NA";

			AuditWriter.addAudit(c, AuditType.GLOBAL_APL_UPDATED,
					getOriginatorName(), new Object[] { newGlobalApprove.getApproveType(),
					"Volume sharing scope", oldShared, newShared });
		}
	}

	/**
	 * No audit category for this task.
	 */
	@Override
	protected String getAuditCategory() {
		return null;
	}

}
