/*
 * Applies one batch of approve additions, updates and removals to validation data as an update
 * task. Callers fill the task through setRemovedIds and setAddedUpdatedApproves before it
 * executes. run builds new validation data from the last one and sorts the candidates into added,
 * updated and removed lists. If all three lists are empty, it returns false at once. Otherwise it
 * writes the lists through the history repository, runs the FC rule runner, records the changes,
 * writes audits and refreshes the server cache.
 */
package com.seldania.sanscreen.server.approve;

import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.UpdateTask;
import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.tables.idgenerator.IdGenerator;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ApproveTask extends UpdateTask {

	private static final long serialVersionUID = 1L;
	/**
	 * Ids to remove. The setter stores the caller's set itself, not a copy.
	 */
	private Set<Long> removedIds = new HashSet<Long>();
	private Set<Approve> addedUpdatedApproves = new HashSet<Approve>();
	
	public ApproveTask(String owner) throws UpdateTaskException{
		super(owner, APPROVE_TASK_ORIGIN_ID);
	}
	
	@Override
	protected String getAuditCategory() {
		return null;
	}

	public void setRemovedIds(Set<Long> removedIds) {
		this.removedIds = removedIds;
	}	
	
	public void setAddedUpdatedApproves(Approve[] addedUpdatedApproves) {
		// Approves that are equal under Approve's equals collapse here.
		this.addedUpdatedApproves = new HashSet<Approve>(Arrays.asList(addedUpdatedApproves));
	}
	
	@Override
	public boolean run(TransactionContext transactionContext) throws UpdateTaskException{
		try {
			Inventory inventory = transactionContext.getLastInventory();
			ValidationData oldValidationData = transactionContext.getLastValidationData();
			ValidationData newValidationData = new ValidationData(oldValidationData);
			newValidationData.setTime(transactionContext.getTime());

			List<Approve> added = new LinkedList<Approve>();
			List<Approve> updated = new LinkedList<Approve>();
			List<Approve> removed = new LinkedList<Approve>();
			
			calcAddedUpdatedRemoved(added, updated, removed, inventory,
					newValidationData, transactionContext.getIdGenerator());
	
			// With no change, nothing is written, audited or cached, and false tells the caller
			// so.
			if (added.size() == 0 && updated.size() == 0 && removed.size() == 0) {
				return false;
			}

			// Add approves
			newValidationData.addApproves(transactionContext.getHistoryRepositoryInterface(), added);
			
			// remove approves
			newValidationData.removeApproves(transactionContext.getHistoryRepositoryInterface(), removed);
			
			// Update policies
			newValidationData.updateApproves(transactionContext.getHistoryRepositoryInterface(), updated);

			//Run fc rule runner
			runFcRuleRunner(transactionContext, inventory, inventory, newValidationData);
			
			// Init update approve values
			setApproveChanges(added, updated, removed);
			
			// Audit changes
			PolicyAuditor.FC.createUpdateAudit(transactionContext, getOriginatorName(), updated, oldValidationData);
			PolicyAuditor.FC.createAddAudit(transactionContext, getOriginatorName(), added);
			PolicyAuditor.FC.createRemoveAudit(transactionContext, getOriginatorName(), removed);

			//Update server cache
			cacheObject(inventory, inventory, newValidationData, transactionContext);
			
			return true;
		}
		catch (Exception e) {
			// Any failure, including one from the helper below, is wrapped in UpdateTaskException.
			throw new UpdateTaskException("Fail run add approve", e);
		}		
	}	

	private void calcAddedUpdatedRemoved(List<Approve> added, List<Approve> updated, List<Approve> removed,
			Inventory oldInventory, ValidationData newValidationData, IdGenerator idGenerator) throws Exception {
		
		// Collect added and updated approves; skip known devices that are not hosts
		for (Approve newApprove : addedUpdatedApproves) {
			Device host = oldInventory.findDevice(newApprove.getHostId());
			// Approves on a device that is known but not of type HOST are ignored; host ids
			// missing from the inventory pass.
			if (host == null || ObjectType.HOST.equals(host.getObjectType())) {
				Approve oldApprove = newValidationData.findApprove(newApprove.getHostId(), 
						newApprove.getStorageId(), newApprove.getVolumeId());
				// A new key gets a fresh id from the IdGenerator for its key. A stored key with
				// equal policies is neither added nor updated.
				if (oldApprove == null) {
					newApprove.setId(idGenerator.getId(newApprove.getKey()));
					newApprove.setOwner(originatorName);
					added.add(newApprove);
				}
				else if (!newApprove.equalsPolicies(oldApprove)) {
					// Changed policies keep the stored id and create time, and the task originator
					// becomes the owner.
					newApprove.setId(oldApprove.getId());
					newApprove.setOwner(originatorName);
					newApprove.setCreateTime(oldApprove.getCreateTime());
					updated.add(newApprove);
				}
			}
		}
		
		// find removed ids
		for (Long approveId : removedIds) {
			// Removal ids are resolved against the new validation data before any change is
			// applied; unknown ids are dropped.
			Approve approve = newValidationData.findApprove(approveId);
			if (approve != null) {
				removed.add(approve);
			}
		}
	}
}
