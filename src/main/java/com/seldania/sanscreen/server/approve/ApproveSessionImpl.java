/*
 * Serves one user's approve requests. Read calls open a TransactionContext, look up approves,
 * violations or paths in its last validation data and inventory, and close the context in a
 * finally block. Write calls wrap the request in an update task run through the
 * UpdateTaskSynchronizer singleton, with the session user as owner. Host approves are looked up by
 * host id with storage and volume set to ServerConstant.LONG_NULL_ID, and path approves by the
 * full host, storage and volume triple. The getApprove helper drops generic hosts and substitutes
 * a default approve when none is stored, so the plain approve getters return one for every
 * resolved id on a non-generic host.
 */
package com.seldania.sanscreen.server.approve;

import com.soltevo.oci.platform.common.ServerConstant;
import com.soltevo.oci.platform.common.table.ConnectionHelper;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.sanscreen.query.encoders.ViolationWrapper;
import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.TransactionContextException;
import com.seldania.sanscreen.server.UpdateTaskException;
import com.seldania.sanscreen.server.UpdateTaskSynchronizer;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.historyobject.path.LogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.tables.history.HistoryTableType;
import com.seldania.sanscreen.server.tables.history.origin.VolumeTable;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;
import com.seldania.sanscreen.types.ViolationType;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class ApproveSessionImpl {
	/**
	 * Owner passed to every task this session submits and to each default approve built by
	 * getApprove.
	 */
	private String user;

	static final transient Logger logger = Logger
			.getLogger("com.seldania.sanscreen.server.approve");

	public ApproveSessionImpl(String user) {
		this.user = user;
	}

	public GlobalApprove[] getGlobalApproves() {
		return GlobalApproveRepository.getInstance().getGlobalApproves();
	}

	/**
	 * Disables directly on the repository singleton, not through an update task as
	 * setGlobalApproves does.
	 */
	public void disableAllGlobalApproves() throws ApproveException {
		GlobalApproveRepository.getInstance().disableAll();
	}

	public void setGlobalApproves(GlobalApprove[] newGlobalApproves)
			throws ApproveException {
		try {
			// Check if equal
			GlobalApproveRepository instance = GlobalApproveRepository
					.getInstance();
			// Compares each submitted approve with the stored one of the same class. The first
			// difference submits the whole array as one task and ends the loop, so at most one
			// task runs per call.
			for (GlobalApprove newGlobalApprove : newGlobalApproves) {
				GlobalApprove oldGlobalApprove = instance
						.getGlobalApprove(newGlobalApprove.getClass());

				// When both the old and the new approve are disabled, differences in their other
				// settings are ignored and start no task.
				if (oldGlobalApprove.isEnable() || newGlobalApprove.isEnable()) {
					if (!oldGlobalApprove.equals(newGlobalApprove)) {
						// Update changes
						GlobalApproveTask task = new GlobalApproveTask(
								newGlobalApproves, user);
						UpdateTaskSynchronizer.getInstance().execute(task);
						break;
					}
				}
			}
		} catch (UpdateTaskException e) {
			throw new ApproveException("Failed to set globalApproves", e);
		}
	}

	public String[] getVolumeTypes() throws ApproveException {
		java.sql.Connection connection = null;
		try {
			// Uses a plain connection instead of a TransactionContext; the finally block closes it
			// whether the read succeeds or throws.
			connection = ConnectionHelper.newConnectionNoEjb();
			// Reads the volume types from the CURRENT history table type.
			VolumeTable volumeTable = new VolumeTable(connection,
					HistoryTableType.CURRENT);
			List<String> volumes = volumeTable.getVolumeTypes();
			String[] result = volumes.toArray(new String[volumes.size()]);
			return result;
		} catch (TableException e) {
			logger.error("Failed to get volume types", e);
			throw new ApproveException("Failed to get volume types", e);
		} finally {
			ConnectionHelper.close(connection);
		}
	}

	public void dismissPathOutage(Long[] violationIds) throws ApproveException {
		try {
			// The set collapses repeated violation ids before the task receives them.
			Set<Long> removeIds = new HashSet<Long>(Arrays.asList(violationIds));
			DismissPathOutageTask task = new DismissPathOutageTask(user,
					removeIds);
			UpdateTaskSynchronizer.getInstance().execute(task);
		} catch (UpdateTaskException e) {
			throw new ApproveException("Failed to add dismiss path outage", e);
		}
	}

	public ApproveDetails[] getPathOutageOfGlobalApprove(Long[] violationIds)
			throws ApproveException {
		TransactionContext transactionContext = null;
		try {
			// A list keeps the results in input order.
			List<ApproveDetails> approveDetails = new LinkedList<ApproveDetails>();
			transactionContext = new TransactionContext(this);
			ViolationWrapper violationWrapper = new ViolationWrapper(
					transactionContext);
			Inventory lastInventory = transactionContext.getLastInventory();
			Connection connection = transactionContext.getConnection();

			// Ids with no violation, or whose violation type is not APPROVE_NOT_EXIST, add
			// nothing. One connection and one inventory, taken once from the context, serve every
			// ApproveDetails built here.
			for (Long violationId : violationIds) {
				Violation violation = violationWrapper
						.findViolation(violationId);
				if (violation != null) {
					if (ViolationType.APPROVE_NOT_EXIST.equals(violation
							.getViolationType())) {
						approveDetails.add(new ApproveDetails(violation,
								lastInventory, connection));
					}
				}
			}
			return approveDetails.toArray(new ApproveDetails[approveDetails
					.size()]);
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get PathOutage Of GlobalApprove", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
	}

	public Approve[] getApprovesByApproveIds(Long[] approveIds)
			throws ApproveException {
		TransactionContext transactionContext = null;
		try {
			List<Approve> res = new LinkedList<Approve>();
			transactionContext = new TransactionContext(this);
			ValidationData validationData = transactionContext
					.getLastValidationData();
			// Unknown approve ids are dropped. Results follow input order, and a repeated id
			// appears once per occurrence because a list, not a set, collects them.
			for (Long approveId : approveIds) {
				Approve approve = validationData.findApprove(approveId);
				if (approve != null) {
					res.add(approve);
				}
			}
			return res.toArray(new Approve[res.size()]);
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get approves", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
	}

	public Approve[] getHostApprovesByHostIds(Long[] hostIds)
			throws ApproveException {
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			ValidationData validationData = transactionContext
					.getLastValidationData();
			Inventory inventory = transactionContext.getLastInventory();
			// A set collects the approves, so equal approves from several hosts give one entry,
			// and the output order is not defined.
			Set<Approve> res = new HashSet<Approve>();
			for (Long hostId : hostIds) {
				// Every host id on a non-generic host yields an approve: the stored host approve,
				// or a default with LONG_NULL_ID as its id. Generic hosts give null and are left
				// out.
				Approve approve = getApprove(inventory, validationData, hostId,
						ServerConstant.LONG_NULL_ID,
						ServerConstant.LONG_NULL_ID);
				if (approve != null) {
					res.add(approve);
				}
			}
			return res.toArray(new Approve[res.size()]);
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get approves", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
	}

	public Approve[] getHostApprovesByViolationIds(Long[] volationIds)
			throws ApproveException {
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			ViolationWrapper violationWrapper = new ViolationWrapper(
					transactionContext);
			Inventory inventory = transactionContext.getLastInventory();
			Set<Approve> res = new HashSet<Approve>();
			for (Long volationId : volationIds) {
				Violation violation = violationWrapper
						.findViolation(volationId);
				if (violation != null) {
					// Uses the violation wrapper's validation data and only the violation's host,
					// so violations on the same host resolve to the same host approve key.
					Approve approve = getApprove(inventory, violationWrapper
							.getValidationData(), violation.getHostId(),
							ServerConstant.LONG_NULL_ID,
							ServerConstant.LONG_NULL_ID);
					if (approve != null) {
						res.add(approve);
					}
				}
			}
			return res.toArray(new Approve[res.size()]);
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get approves", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
	}

	public Approve[] getHostApprovesByPathIds(Long[] pathIds)
			throws ApproveException {
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			ValidationData validationData = transactionContext
					.getLastValidationData();
			Inventory inventory = transactionContext.getLastInventory();
			Set<Approve> res = new HashSet<Approve>();
			for (Long pathId : pathIds) {
				// Unresolved path ids are skipped. A found path contributes only its host id,
				// which gives the host-level approve.
				LogicalPath path = validationData.findPath(pathId);
				if (path != null) {
					Approve approve = getApprove(inventory, validationData,
							path.getHostId(), ServerConstant.LONG_NULL_ID,
							ServerConstant.LONG_NULL_ID);
					if (approve != null) {
						res.add(approve);
					}
				}
			}
			return res.toArray(new Approve[res.size()]);
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get approves", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
	}

	public Approve[] getPathApprovesByViolationIds(Long[] volationIds)
			throws ApproveException {
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			ViolationWrapper violationWrapper = new ViolationWrapper(
					transactionContext);
			Inventory inventory = transactionContext.getLastInventory();
			Set<Approve> res = new HashSet<Approve>();
			for (Long volationId : volationIds) {
				Violation violation = violationWrapper
						.findViolation(volationId);
				if (violation != null) {
					// Unlike the host variant, this also passes the violation's storage and volume
					// ids, so the approve is the path-level one for that exact triple.
					Approve approve = getApprove(inventory, violationWrapper
							.getValidationData(), violation.getHostId(),
							violation.getStorageId(), violation.getVolumeId());
					if (approve != null) {
						res.add(approve);
					}
				}
			}
			return res.toArray(new Approve[res.size()]);
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get approves", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
	}

	public Approve[] getPathApprovesByPathIds(Long[] pathIds)
			throws ApproveException {
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			ValidationData validationData = transactionContext
					.getLastValidationData();
			Inventory inventory = transactionContext.getLastInventory();
			Set<Approve> res = new HashSet<Approve>();
			for (Long pathId : pathIds) {
				LogicalPath logicalPath = validationData.findPath(pathId);
				if (logicalPath != null) {
					// Looks up the approve for the path's full host, storage and volume triple;
					// getApprove replaces a missing one with a default.
					Approve approve = getApprove(inventory, validationData,
							logicalPath.getHostId(), logicalPath
									.getStorageId(), logicalPath.getVolumeId());
					if (approve != null) {
						res.add(approve);
					}
				}
			}
			return res.toArray(new Approve[res.size()]);
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get approves", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
	}

	public ApproveDetails[] getApproveDetailsByApproveIds(Long[] approveIds)
			throws ApproveException {
		// The list is declared outside the try so the array can be built after the context is
		// closed. A failure leaves through the catch before that point.
		List<ApproveDetails> approveDetails = new LinkedList<ApproveDetails>();
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			Connection connection = transactionContext.getConnection();
			ValidationData validationData = transactionContext
					.getLastValidationData();
			for (Long approveId : approveIds) {
				Approve approve = validationData.findApprove(approveId);
				// Details are built only for stored approves. Unlike getApprove, no default is
				// created and generic hosts are not filtered out.
				if (approve != null) {
					approveDetails.add(new ApproveDetails(approve,
							transactionContext.getLastInventory(), connection));
				}
			}
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get approves", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
		return approveDetails.toArray(new ApproveDetails[approveDetails.size()]);
	}

	public ApproveDetails[] getHostApproveDetailsByHostIds(Long[] hostIds)
			throws ApproveException {
		List<ApproveDetails> approveDetails = new LinkedList<ApproveDetails>();
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			Connection connection = transactionContext.getConnection();
			ValidationData validationData = transactionContext
					.getLastValidationData();
			for (Long hostId : hostIds) {
				// Calls findApprove directly rather than getApprove, so a host with no stored host
				// approve adds nothing, and a generic host that has one is still included.
				Approve approve = validationData.findApprove(hostId,
						ServerConstant.LONG_NULL_ID,
						ServerConstant.LONG_NULL_ID);
				if (approve != null) {
					approveDetails.add(new ApproveDetails(approve,
							transactionContext.getLastInventory(), connection));
				}
			}
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get approves", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
		return approveDetails.toArray(new ApproveDetails[approveDetails.size()]);
	}

	public ApproveDetails[] getHostApproveDetailsByViolationIds(
			Long[] volationIds) throws ApproveException {
		List<ApproveDetails> approveDetails = new LinkedList<ApproveDetails>();
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			Connection connection = transactionContext.getConnection();
			ViolationWrapper violationWrapper = new ViolationWrapper(
					transactionContext);
			for (Long volationId : volationIds) {
				Violation violation = violationWrapper
						.findViolation(volationId);
				if (violation != null) {
					// Host-level key built from the violation's host. Unresolved violations, and
					// hosts without a stored approve, add nothing.
					Approve approve = violationWrapper.getValidationData()
							.findApprove(violation.getHostId(),
									ServerConstant.LONG_NULL_ID,
									ServerConstant.LONG_NULL_ID);
					if (approve != null) {
						approveDetails.add(new ApproveDetails(approve,
								transactionContext.getLastInventory(),
								connection));
					}
				}
			}
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get approves", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
		return approveDetails.toArray(new ApproveDetails[approveDetails.size()]);
	}

	public ApproveDetails[] getHostApproveDetailsByPathIds(Long[] pathIds)
			throws ApproveException {
		List<ApproveDetails> approveDetails = new LinkedList<ApproveDetails>();
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			Connection connection = transactionContext.getConnection();
			ValidationData validationData = transactionContext
					.getLastValidationData();
			for (Long pathId : pathIds) {
				LogicalPath logicalPath = validationData.findPath(pathId);
				if (logicalPath != null) {
					// Host-level lookup by the path's host. Several paths on one host each add an
					// entry, because a list collects the results.
					Approve approve = validationData.findApprove(logicalPath
							.getHostId(), ServerConstant.LONG_NULL_ID,
							ServerConstant.LONG_NULL_ID);
					if (approve != null) {
						approveDetails.add(new ApproveDetails(approve,
								transactionContext.getLastInventory(),
								connection));
					}
				}
			}
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get approves", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
		return approveDetails.toArray(new ApproveDetails[approveDetails.size()]);
	}

	public ApproveDetails[] getPathApproveDetailsByViolationIds(
			Long[] volationIds) throws ApproveException {
		List<ApproveDetails> approveDetails = new LinkedList<ApproveDetails>();
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			Connection connection = transactionContext.getConnection();
			ViolationWrapper violationWrapper = new ViolationWrapper(
					transactionContext);
			for (Long volationId : volationIds) {
				Violation violation = violationWrapper
						.findViolation(volationId);
				if (violation != null) {
					// Path-level lookup on the violation's full triple, read from the wrapper's
					// validation data.
					Approve approve = violationWrapper.getValidationData()
							.findApprove(violation.getHostId(),
									violation.getStorageId(),
									violation.getVolumeId());
					if (approve != null) {
						approveDetails.add(new ApproveDetails(approve,
								transactionContext.getLastInventory(),
								connection));
					}
				}
			}
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get approves", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
		return approveDetails.toArray(new ApproveDetails[approveDetails.size()]);
	}

	public ApproveDetails[] getPathApproveDetailsByPathIds(Long[] pathIds)
			throws ApproveException {
		List<ApproveDetails> approveDetails = new LinkedList<ApproveDetails>();
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			Connection connection = transactionContext.getConnection();
			ValidationData validationData = transactionContext
					.getLastValidationData();
			for (Long pathId : pathIds) {
				LogicalPath logicalPath = validationData.findPath(pathId);
				if (logicalPath != null) {
					// Path-level lookup on the path's own triple; only stored approves produce
					// details.
					Approve approve = validationData.findApprove(logicalPath
							.getHostId(), logicalPath.getStorageId(),
							logicalPath.getVolumeId());
					if (approve != null) {
						approveDetails.add(new ApproveDetails(approve,
								transactionContext.getLastInventory(),
								connection));
					}
				}
			}
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get approves", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
		return approveDetails.toArray(new ApproveDetails[approveDetails.size()]);
	}

	public void removeApproves(Long[] approveIds) throws ApproveException {
		try {
			// A set sized to the input collapses repeated ids before the task gets them.
			Set<Long> removeIds = new HashSet<Long>(approveIds.length);
			Collections.addAll(removeIds, approveIds);

			// This task carries only removal ids; its add/update set keeps its initial empty
			// value.
			ApproveTask task = new ApproveTask(user);
			task.setRemovedIds(removeIds);
			UpdateTaskSynchronizer.getInstance().execute(task);
		} catch (UpdateTaskException e) {
			throw new ApproveException("Failed to remove approves", e);
		}
	}

	public void setApproves(Approve[] approves) throws ApproveException {
		try {
			// Only additions and updates are set. The task decides, against the stored approves,
			// whether each one is added, updated or ignored.
			ApproveTask task = new ApproveTask(user);
			task.setAddedUpdatedApproves(approves);
			UpdateTaskSynchronizer.getInstance().execute(task);
		} catch (UpdateTaskException e) {
			throw new ApproveException("Failed to set approves", e);
		}
	}

	public void createAutoPolicy() throws ApproveException {
		try {
			CreateAutoPolicyTask task = new CreateAutoPolicyTask(user);
			UpdateTaskSynchronizer.getInstance().execute(task);
		} catch (UpdateTaskException e) {
			throw new ApproveException("Failed to create AutoPolicy", e);
		}
	}

	/**
	 * 
	 * @param pathIds
	 *            all under the same host
	 * @return 0 = all generic, 1 = none generic, 2 = mix(some generic some
	 *         none generic)
	 * @throws ApproveException
	 */
	public int getGenericHostsByPathIds(Long[] pathIds) throws ApproveException {
		// Counts generic hosts per path, not per distinct host. Unresolved path ids still count
		// toward the input length but never as generic.
		int numOfGenerics = 0;
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			ValidationData validationData = transactionContext
					.getLastValidationData();
			Inventory inventory = transactionContext.getLastInventory();
			for (Long pathId : pathIds) {
				LogicalPath path = validationData.findPath(pathId);
				if (path != null) {
					// isGeneric resolves the host through findAnyDevice with the connection,
					// whereas getApprove uses findDevice.
					if (isGeneric(inventory, transactionContext.getConnection(), path.getHostId())) {
						numOfGenerics++;
					}
				}
			}
			return getGenricHostsState(numOfGenerics, pathIds);
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get generic hosts", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
	}
	

	/**
	 * 
	 * @param violationIds
	 *            all under the same host
	 * @return 0 = all generic, 1 = none generic, 2 = mix(some generic some
	 *         none generic)
	 * @throws ApproveException
	 */
	public int getGenericHostsByViolationIds(Long[] violationIds)
			throws ApproveException {
		int numOfGenerics = 0;
		TransactionContext transactionContext = null;
		try {
			transactionContext = new TransactionContext(this);
			ViolationWrapper violationWrapper = new ViolationWrapper(
					transactionContext);
			Inventory inventory = transactionContext.getLastInventory();
			for (Long violationId : violationIds) {
				Violation violation = violationWrapper
						.findViolation(violationId);
				if (violation != null) {
					// Same counting as the path variant. An unresolved violation lowers the
					// generic count without lowering the id count.
					if (isGeneric(inventory, transactionContext.getConnection(), violation.getHostId())) {
						numOfGenerics++;
					}
				}
			}
			return getGenricHostsState(numOfGenerics, violationIds);
		} catch (TransactionContextException e) {
			throw new ApproveException("Failed to get generic hosts", e);
		} finally {
			TransactionContext.close(transactionContext);
		}
	}

	/**
	 * Example: with 3 ids, 3 generic returns 0, 1 generic returns 2 and 0 generic returns 1. An
	 * empty id array also returns 1. With 3 ids where 2 are generic and 1 is unresolved, the count
	 * of 2 is below 3, so the result is 2 (a mix).
	 */
	private int getGenricHostsState(int numOfGenerics, Long[] ids) {
		if (numOfGenerics > 0) {
			return numOfGenerics < ids.length ? 2 : 0;
		} else {
			return 1;
		}
	}



	/**
	 * A host that is not found counts as non-generic; only ObjectType.UNKNOWN marks a generic
	 * host.
	 */
	private boolean isGeneric(Inventory inventory, Connection connection, Long hostId) {
		Device host = inventory.findAnyDevice(connection, hostId);
		return (host != null && ObjectType.UNKNOWN.equals(host.getObjectType()));
	}

	private Approve getApprove(Inventory inventory,
			ValidationData validationData, Long hostId, Long storageId,
			Long volumeId) {

		// Generic (unknown) hosts get no approve
		Device device = inventory.findDevice(hostId);
		// A device missing from the inventory is not treated as generic, so it still gets an
		// approve.
		if (device != null && device.getObjectType().equals(ObjectType.UNKNOWN)) {
			return null;
		}

		Approve approve = validationData.findApprove(hostId, storageId,
				volumeId);
		if (approve == null) {
			// With no stored approve, builds an unsaved default: LONG_NULL_ID as id, REDUNDANT
			// redundancy, the three UNSET values, ANY share scope, and this session's user as
			// owner.
			approve = new Approve(ServerConstant.LONG_NULL_ID, hostId,
					storageId, volumeId, RedundancyType.REDUNDANT,
					Approve.UNSET, Approve.UNSET, Approve.UNSET,
					ShareVolumeScopeType.ANY, user);
		}

		return approve;
	}
}
