package com.seldania.sanscreen.task;

import com.soltevo.oci.platform.common.InternalServerException;
import com.soltevo.oci.platform.common.ServerConstant;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.changes.PathChangesFactory;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ApproveKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.historyobject.path.FcLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.dataobject.repository.HistoryRepositoryInterface;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.server.validation.ValidationException;
import com.seldania.sanscreen.task.validation.ActionChangesReport;
import com.seldania.sanscreen.task.validation.ActionPathReport;
import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class TaskValidationData extends ValidationData {

	private static final long serialVersionUID = 1L;

	static final transient Logger logger = Logger.getLogger("com.seldania.sanscreen.task");

	private ActionPathReport actionPathReport;
	private ActionChangesReport actionChangesReport;
	private TaskInventory taskInventory;
	/**
	 * Transient, so it is null after deserialization; it supplies the connection, history
	 * repository and id generator used by the approve methods.
	 */
	private transient TransactionContext taskTransactionContext = null;

	/**
	 * Only the context and inventory are set here; both reports stay null until their setters are
	 * called.
	 */
	public TaskValidationData(TransactionContext taskTransactionContext, ValidationData validationData, TaskInventory taskInventory) {
		super(validationData);

		this.taskTransactionContext = taskTransactionContext;
		this.taskInventory = taskInventory;
	}

	/**
	 * Same as the other constructor but copies from a TaskValidationData; its reports are not
	 * carried over by this constructor.
	 */
	public TaskValidationData(TransactionContext taskTransactionContext, TaskValidationData inventory, TaskInventory taskInventory) {
		super(inventory);

		this.taskTransactionContext = taskTransactionContext;
		this.taskInventory = taskInventory;
	}

	@Override
	protected <T extends HistoryObject> void addHistoryObjectsToRepository(HistoryRepositoryInterface historyRepositoryInterface, Collection<T> historyObjects)
			throws InternalServerException {

		// With no path report the objects are dropped, and the repository argument is never used;
		// only FcLogicalPath and Violation objects are forwarded.
		if (actionPathReport != null) {

			for (T historyObject : historyObjects) {
				if (historyObject instanceof FcLogicalPath) {
					actionPathReport.addFcPath((FcLogicalPath) historyObject);
				} else if (historyObject instanceof Violation) {
					// Violations also need the task inventory and the transaction context, both
					// taken from this object.
					actionPathReport.addViolation(taskInventory, (Violation) historyObject, taskTransactionContext);
				}
			}
		}
	}

	@Override
	protected <T extends HistoryObject> void updateHistoryObjectsInRepository(HistoryRepositoryInterface historyRepositoryInterface, Collection<T> historyObjects)
			throws TableException {

		// Only path updates are forwarded; updated violations are ignored.
		if (actionPathReport != null) {

			for (T historyObject : historyObjects) {
				if (historyObject instanceof FcLogicalPath) {
					actionPathReport.updateFcPath((FcLogicalPath) historyObject);
				}
			}
		}
	}

	@Override
	protected <T extends HistoryObject> void removeHistoryObjectsFromRepository(HistoryRepositoryInterface historyRepositoryInterface, Collection<T> historyObjects)
			throws TableException {

		if (actionPathReport != null) {

			for (T historyObject : historyObjects) {
				if (historyObject instanceof FcLogicalPath) {
					actionPathReport.removeFcPath((FcLogicalPath) historyObject);
				} else if (historyObject instanceof Violation) {
					actionPathReport.removeViolation((Violation) historyObject);
				}
			}
		}
	}

	/**
	 * Builds a one-element volume list holding ServerConstant.LONG_NULL_ID and delegates, so
	 * exactly one approve is created for the host and storage pair.
	 */
	public void addApproves(Long hostId, Long storageId, RedundancyType redundancyType, ShareVolumeScopeType shareVolumeScopeType, int hopsNumber, int hostPortRedundancy, int storagePortRedundancy,
			String creator) throws ValidationException {

		List<Long> volumeIds = new LinkedList<Long>();
		volumeIds.add(ServerConstant.LONG_NULL_ID);
		addApproves(hostId, storageId, volumeIds, redundancyType, shareVolumeScopeType, hopsNumber, hostPortRedundancy, storagePortRedundancy, creator);

	}

	public void addApproves(Long hostId, Long storageId, List<Long> volumeIds, RedundancyType redundancyType, ShareVolumeScopeType shareVolumeScopeType, int hopsNumber, int hostPortRedundancy,
			int storagePortRedundancy, String creator) throws ValidationException {

		// A null redundancy type is rejected before any lookup or id is taken.
		if (redundancyType == null) {
			throw new ValidationException("Failed add APL redundancyType is null");
		}

		List<Approve> addedApprove = new LinkedList<Approve>();

		// Every volume is checked before anything is stored: for volumes [5, 7] where an approve
		// for 7 already exists, the loop throws and neither approve is saved.
		for (Long volumeId : volumeIds) {
			Approve approve = findApprove(hostId, storageId, volumeId);
			if (approve != null) {
				throw new ValidationException("Failed add approve, approve alreay exist " + approve);
			}

			// The id comes from the transaction's generator, keyed by host, storage and volume;
			// generator failures arrive wrapped by getId.
			approve = new Approve(getId(new ApproveKey(hostId, storageId, volumeId)), hostId, storageId, volumeId, redundancyType, hopsNumber, hostPortRedundancy, storagePortRedundancy,
					shareVolumeScopeType, creator);
			addedApprove.add(approve);
		}

		// Changes are computed before the approves are stored. Any exception from either step is
		// logged and rethrown as a ValidationException.
		try {
			if (actionChangesReport != null) {
				actionChangesReport
						.addChanges(PathChangesFactory.createChanges(addedApprove, taskInventory, taskInventory, this, this, getTime(), taskTransactionContext.getConnection()));
			}
			addApproves(taskTransactionContext.getHistoryRepositoryInterface(), addedApprove);
		} catch (Exception e) {
			TaskValidationData.logger.error("Failed to add action change", e);
			throw new ValidationException("Failed to add approves", e);
		}
	}

	/**
	 * Same flow as addApproves but for updates. No existence check is made, and failures are
	 * logged and rethrown.
	 */
	public void editApproves(Collection<Approve> newApproves) throws ValidationException {

		try {
			if (actionChangesReport != null) {
				actionChangesReport.addChanges(PathChangesFactory.createChanges(newApproves, taskInventory, taskInventory, this, this, getTime(), taskTransactionContext.getConnection()));
			}
			// Reached only if recording the changes succeeded, so a failed report leaves the
			// stored approves unchanged.
			updateApproves(taskTransactionContext.getHistoryRepositoryInterface(), newApproves);
		} catch (Exception e) {
			TaskValidationData.logger.error("Failed to add action change", e);
			throw new ValidationException("Failed to edit approves", e);
		}

	}

	/**
	 * Records the change before the superclass removes the approves. Exceptions are logged and
	 * rethrown.
	 */
	@Override
	public void removeApproves(HistoryRepositoryInterface historyRepositoryInterface, Collection<Approve> removedApproves) throws ValidationException {
		try {
			if (actionChangesReport != null) {
				actionChangesReport.addChanges(PathChangesFactory.createChanges(removedApproves, taskInventory, taskInventory, this, this, getTime(), taskTransactionContext.getConnection()));
			}
			// A ValidationException from the superclass is also caught below and wrapped in a new
			// one, so callers find the original as its cause.
			super.removeApproves(historyRepositoryInterface, removedApproves);
		} catch (Exception e) {
			TaskValidationData.logger.error("Failed to add action change", e);
			throw new ValidationException("Failed to remove approves", e);
		}

	}

	/**
	 * Setting null again stops forwarding from the repository hooks.
	 */
	public void setActionPathReport(ActionPathReport actionPathReport) {
		this.actionPathReport = actionPathReport;
	}

	/**
	 * While null, approve additions, edits and removals are applied without recording changes.
	 */
	public void setActionChangesReport(ActionChangesReport actionChangesReport) {
		this.actionChangesReport = actionChangesReport;
	}

	/**
	 * Any failure from the generator is wrapped in a ValidationException that names the key.
	 */
	private Long getId(Key key) throws ValidationException {
		try {
			return taskTransactionContext.getIdGenerator().getId(key);
		} catch (Exception e) {
			throw new ValidationException("Failed to creta id fro key " + key, e);
		}
	}

}
