/*
 * Holds one global approve of each of five kinds in memory, loading each from named settings
 * through Param when the singleton is first built. findApprove picks the approve that applies to a
 * host port, storage port and volume. It first tries the specific policies in ValidationData, then
 * the cached global approves, in a fixed order, and returns the first match or null.
 * setGlobalApproves and disableAll write to the same setting names that load reads, then change
 * the cached entries. Every public method locks the repository, and clear drops the singleton so
 * that the next getInstance reads the settings again.
 */
package com.seldania.sanscreen.server.approve;

import com.soltevo.oci.common.CommonConstant;
import com.soltevo.oci.platform.common.param.ParamException;
import com.soltevo.oci.platform.common.table.TableException;
import com.soltevo.sanscreen.server.framework.Param;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.interfaces.Inventory;
import com.seldania.sanscreen.server.interfaces.ValidationData;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class GlobalApproveRepository {
	protected final static transient Logger logger = Logger.getLogger("com.seldania.sanscreen.server.approve");

	/**
	 * Created on first getInstance and set back to null by clear.
	 */
	private static GlobalApproveRepository instance = null;

	/**
	 * Keyed by the approve's runtime class; the constructor fills one entry for each of the five
	 * classes, and setGlobalApproves replaces entries by getClass().
	 */
	private Map<Class<? extends GlobalApprove>, GlobalApprove> classToGlobalApprove;

	/**
	 * Setting names are PREFIX + type name + suffix, for example GLOBAL_APPROVE_STORAGE_ENABLE for
	 * the STORAGE enable flag.
	 */
	private static final String PREFIX = "GLOBAL_APPROVE_";
	private static final String ENABLE_SUFFIX = "_ENABLE";
	private static final String HOPS_SUFFIX = "_HOPS";
	private static final String REDUNDANCY_SUFFIX = "_REDUNDANCY";
	private static final String HOST_PORTS_SUFFIX = "_HOST_PORTS";
	private static final String STORAGE_PORTS_SUFFIX = "_STORAGE_PORTS";
	private static final String SHARE_SUFFIX = "_SHARE";
	private static final String CAPACITY_SUFFIX = "_CAPACITY";
	private static final String VOLUME_TYPES_SUFFIX = "_VOLUME_TYPES";

	/**
	 * The class-level lock ensures that concurrent first calls build only one repository.
	 */
	public static synchronized GlobalApproveRepository getInstance() {
		if (instance == null) {
			instance = new GlobalApproveRepository();
		}

		return instance;
	}

	/**
	 * load is given the GlobalApproveType name here, while save and disableAll use
	 * globalApprove.getType().name(), so the two must agree for a value to be read back.
	 */
	private GlobalApproveRepository() {
		classToGlobalApprove = new HashMap<Class<? extends GlobalApprove>, GlobalApprove>();
		classToGlobalApprove.put(TapeGlobalApprove.class, load(TapeGlobalApprove.class, GlobalApproveType.TAPE.name()));
		classToGlobalApprove.put(StorageGlobalApprove.class, load(StorageGlobalApprove.class, GlobalApproveType.STORAGE.name()));
		classToGlobalApprove.put(CapacityGlobalApprove.class, load(CapacityGlobalApprove.class, GlobalApproveType.CAPACITY.name()));
		classToGlobalApprove.put(VolumeTypesGlobalApprove.class, load(VolumeTypesGlobalApprove.class, GlobalApproveType.VOLUME_TYPE.name()));
		classToGlobalApprove.put(BackendVolumeGlobalApprove.class,
				load(BackendVolumeGlobalApprove.class, GlobalApproveType.BACKEND_VOLUME.name()));
	}

	/**
	 * Saving happens before the map update, so if save throws ApproveException the cached approve
	 * stays as it was.
	 */
	public synchronized void setGlobalApproves(GlobalApprove globalApprove) throws ApproveException {
		save(globalApprove);
		classToGlobalApprove.put(globalApprove.getClass(), globalApprove);
	}

	/**
	 * Returns a new array on each call, in HashMap iteration order, which is not fixed.
	 */
	public synchronized GlobalApprove[] getGlobalApproves() {
		GlobalApprove[] approves = new GlobalApprove[classToGlobalApprove.size()];
		classToGlobalApprove.values().toArray(approves);
		return approves;
	}

	/**
	 * The cast is unchecked, and a class that was never put returns null.
	 */
	public synchronized <T extends GlobalApprove> T getGlobalApprove(Class<T> aClass) {
		return (T) classToGlobalApprove.get(aClass);
	}

	public synchronized boolean isAllDisabled() {
		for (GlobalApprove globalApprove : classToGlobalApprove.values()) {
			if (globalApprove.isEnable()) {
				return false;
			}
		}
		return true;
	}

	public synchronized boolean isBackendVolumeEnabled() {
		return classToGlobalApprove.get(BackendVolumeGlobalApprove.class).isEnable();
	}

	/**
	 * order for finding approve 1. Find storage and volume specific approve 2.
	 * Find backend volume global approve (storage to storage) 3. Find
	 * volume-types/capacity global approves 4. Find host specific approve 5.
	 * Find storage/tape global approve
	 * 
	 * @param c
	 *            - DB connection
	 * @param inventory
	 *            - inventory
	 * @param hostHBA
	 *            - hostHba
	 * @param storageHBA
	 *            - storageHBA
	 * @param volumeId
	 *            - volume Id
	 * @return approve
	 * @throws TableException
	 */
	public synchronized Approve findApprove(Connection c, Inventory inventory, ValidationData validationData, Long hostHBA,
			Long storageHBA, Long volumeId) throws TableException {
		// Find storage and volume specific approve
		Approve approve = validationData.getPolicy(hostHBA.longValue(), storageHBA.longValue(), volumeId.longValue());
		// A policy for this exact host port, storage port and volume wins over every global
		// approve.
		if (approve != null) {
			return approve;
		}

		// Either device may be null, and both lookups are reused by the backend check and by the
		// storage/tape check at the end.
		Device initiator = inventory.findAnyDevice(c, hostHBA);
		Device target = inventory.findAnyDevice(c, storageHBA);

		// Find backend volume global approve
		BackendVolumeGlobalApprove backendVolumeGlobalApprove = getGlobalApprove(BackendVolumeGlobalApprove.class);
		// A storage-to-storage path is settled here: the backend approve if it is enabled,
		// otherwise null. Volume-type, capacity, host and storage/tape approves are never tried
		// for such paths.
		if (initiator != null && target != null && initiator.getObjectType().equals(ObjectType.STORAGE)
				&& target.getObjectType().equals(ObjectType.STORAGE)) {
			return backendVolumeGlobalApprove.isEnable() ? backendVolumeGlobalApprove : null;
		}

		// Find volume-types/capacity global approves
		if (!CommonConstant.LONG_NULL_ID.equals(volumeId)) {
			// Reached only when volumeId is not LONG_NULL_ID.
			VolumeTypesGlobalApprove volumeTypesGlobalApprove = getGlobalApprove(VolumeTypesGlobalApprove.class);
			CapacityGlobalApprove capacityGlobalApprove = getGlobalApprove(CapacityGlobalApprove.class);
			// The volume is looked up only when at least one of the two volume-based approves is
			// enabled.
			if (volumeTypesGlobalApprove.isEnable() || capacityGlobalApprove.isEnable()) {
				Volume volume = inventory.findAnyVolume(c, volumeId);
				if (volume != null) {
					// Volume types are checked before capacity, so a volume that matches both gets
					// the volume-types approve.
					if (volumeTypesGlobalApprove.isEnable()) {
						String type = volume.getType();
						if (volumeTypesGlobalApprove.contains(type)) {
							return volumeTypesGlobalApprove;
						}
					}

					// The comparison is inclusive: with the default capacity of 1000, a 1000 MB
					// volume matches and a 1001 MB volume does not.
					if (capacityGlobalApprove.isEnable() && volume.getCapacityMB() <= capacityGlobalApprove.getCapacity()) {
						return capacityGlobalApprove;
					}
				}
			}
		}

		// Find host specific approve
		approve = validationData.getPolicy(hostHBA.longValue(), -1L, -1L);
		// A policy stored with -1 for storage port and volume covers the host port alone, and it
		// is tried only after the volume-based global approves.
		if (approve != null) {
			return approve;
		}

		// Find global approve
		StorageGlobalApprove storageGlobalApprove = getGlobalApprove(StorageGlobalApprove.class);
		TapeGlobalApprove tapeGlobalApprove = getGlobalApprove(TapeGlobalApprove.class);

		// Both ends must be known, and the target's type decides the result; storage is tested
		// before tape.
		if (initiator != null && target != null) {
			if (storageGlobalApprove.isEnable() && target.getObjectType().equals(ObjectType.STORAGE)) {
				return storageGlobalApprove;
			} else if (tapeGlobalApprove.isEnable() && target.getObjectType().equals(ObjectType.TAPE)) {
				return tapeGlobalApprove;
			}
		}
		// Null means no approve applies to this path.
		return null;
	}

	/**
	 * Returns early, writing nothing, when no approve is enabled. Each approve is disabled in
	 * memory before its setting is written, so a ParamException part-way through leaves the later
	 * approves untouched.
	 */
	public synchronized void disableAll() throws ApproveException {
		try {
			if (isAllDisabled()) {
				// All already disabled
				return;
			}

			for (GlobalApprove globalApprove : classToGlobalApprove.values()) {
				globalApprove.setEnable(false);
				Param.getInstance().setBoolean(getParamName(globalApprove.getType().name(), ENABLE_SUFFIX), false);
			}
		} catch (ParamException e) {
			throw new ApproveException("Failed to disable all global approve", e);
		}
	}

	/**
	 * Missing settings fall back to these defaults: disabled, UNSET for hops and both port counts,
	 * and ANY for share scope.
	 */
	private <T extends GlobalApprove> T load(Class<T> globalClass, String prefix) {
		boolean enable = Param.getInstance().getBoolean(getParamName(prefix, ENABLE_SUFFIX), false);
		int hops = Param.getInstance().getInt(getParamName(prefix, HOPS_SUFFIX), Approve.UNSET);
		int hostPorts = Param.getInstance().getInt(getParamName(prefix, HOST_PORTS_SUFFIX), Approve.UNSET);
		int storagePorts = Param.getInstance().getInt(getParamName(prefix, STORAGE_PORTS_SUFFIX), Approve.UNSET);
		String typeName;
		ShareVolumeScopeType shareVolumeScope = ShareVolumeScopeType.ANY;
		// Share scope is read only for storage, capacity and volume-type approves; tape and
		// backend keep ANY, matching what save writes.
		if (!globalClass.equals(TapeGlobalApprove.class) && !globalClass.equals(BackendVolumeGlobalApprove.class)) {
			typeName = Param.getInstance().getString(getParamName(prefix, SHARE_SUFFIX), ShareVolumeScopeType.ANY.name());
			shareVolumeScope = ShareVolumeScopeType.getByName(typeName);
		}

		if (globalClass == CapacityGlobalApprove.class) {
			// Capacity defaults to 1000 when no setting exists.
			int capacity = Param.getInstance().getInt(getParamName(prefix, CAPACITY_SUFFIX), 1000);
			typeName = Param.getInstance().getString(getParamName(prefix, REDUNDANCY_SUFFIX), RedundancyType.NONE.getName());

			RedundancyType redundancy = RedundancyType.getByName(typeName);

			return (T) new CapacityGlobalApprove(enable, redundancy, hops, hostPorts, storagePorts, shareVolumeScope, capacity);
		} else if (globalClass == VolumeTypesGlobalApprove.class) {
			String[] types = Param.getInstance().getStrings(getParamName(prefix, VOLUME_TYPES_SUFFIX));
			typeName = Param.getInstance().getString(getParamName(prefix, REDUNDANCY_SUFFIX), RedundancyType.NONE.getName());
			RedundancyType redundancy = RedundancyType.getByName(typeName);

			return (T) new VolumeTypesGlobalApprove(enable, redundancy, hops, hostPorts, storagePorts, shareVolumeScope, types);
		} else if (globalClass == BackendVolumeGlobalApprove.class) {
			typeName = Param.getInstance().getString(getParamName(prefix, REDUNDANCY_SUFFIX), RedundancyType.NONE.getName());

			RedundancyType redundancy = RedundancyType.getByName(typeName);
			return (T) new BackendVolumeGlobalApprove(enable, redundancy, hops, hostPorts, storagePorts);
		} else {
			// Redundancy defaults to NONE for every kind except storage, which defaults to
			// REDUNDANT.
			if (globalClass == TapeGlobalApprove.class) {
				typeName = Param.getInstance().getString(getParamName(prefix, REDUNDANCY_SUFFIX), RedundancyType.NONE.getName());
			} else {
				typeName = Param.getInstance()
						.getString(getParamName(prefix, REDUNDANCY_SUFFIX), RedundancyType.REDUNDANT.getName());
			}

			RedundancyType redundancy = RedundancyType.getByName(typeName);
			// Any class reaching this branch other than StorageGlobalApprove is built as a
			// TapeGlobalApprove.
			if (globalClass == StorageGlobalApprove.class) {
				return (T) new StorageGlobalApprove(enable, redundancy, hops, hostPorts, storagePorts, shareVolumeScope);
			} else {
				return (T) new TapeGlobalApprove(enable, redundancy, hops, hostPorts, storagePorts, shareVolumeScope);
			}

		}
	}

	/**
	 * Writes the settings shared by every type first, then the type-specific ones. A
	 * ParamException stops the writes, and the values already written stay.
	 */
	private void save(GlobalApprove globalApprove) throws ApproveException {
		try {
			GlobalApproveType globalApproveType = globalApprove.getType();
			String prefix = globalApprove.getType().name();
			Param.getInstance().setBoolean(getParamName(prefix, ENABLE_SUFFIX), globalApprove.isEnable());
			Param.getInstance().setString(getParamName(prefix, REDUNDANCY_SUFFIX), globalApprove.getRedundancy().getName());
			Param.getInstance().setInt(getParamName(prefix, HOPS_SUFFIX), globalApprove.getHopsNumber());
			Param.getInstance().setInt(getParamName(prefix, HOST_PORTS_SUFFIX), globalApprove.getHostPortRedundancy());
			Param.getInstance().setInt(getParamName(prefix, STORAGE_PORTS_SUFFIX), globalApprove.getStoragePortRedundancy());

			// Leaves out share scope for TAPE and BACKEND_VOLUME, as load does.
			if (!GlobalApproveType.TAPE.equals(globalApproveType) && !GlobalApproveType.BACKEND_VOLUME.equals(globalApproveType)) {
				Param.getInstance().setString(getParamName(prefix, SHARE_SUFFIX), globalApprove.getShareVolumeScopeType().name());
			}

			// Only the capacity approve carries a capacity, and only the volume-types approve
			// carries a type list, so each cast is guarded by its type.
			if (GlobalApproveType.CAPACITY.equals(globalApproveType)) {
				CapacityGlobalApprove capacityGlobalApprove = (CapacityGlobalApprove) globalApprove;
				Param.getInstance().setLong(getParamName(prefix, CAPACITY_SUFFIX), capacityGlobalApprove.getCapacity());
			}

			if (GlobalApproveType.VOLUME_TYPE.equals(globalApproveType)) {
				VolumeTypesGlobalApprove volumeTypesGlobalApprove = (VolumeTypesGlobalApprove) globalApprove;
				Param.getInstance().setStrings(getParamName(prefix, VOLUME_TYPES_SUFFIX),
						volumeTypesGlobalApprove.getVolumeTypes());
			}
		} catch (ParamException e) {
			throw new ApproveException("Failed to set global approve: " + globalApprove.getType(), e);
		}
	}

	private String getParamName(String prefix, String suffix) {
		return PREFIX + prefix + suffix;
	}

	/**
	 * Later getInstance calls build a fresh repository from the settings; callers that still hold
	 * the old instance keep using its map.
	 */
	public synchronized static void clear() {
		instance = null;
	}
}
