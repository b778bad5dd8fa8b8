/*
 * Holds the single 3PAR instance at the top of the acquired model and checks the built model
 * before it is used. A builder calls createAndSet3ParInstance once, fills the instance, and the
 * framework then calls addAttributesAndChildren to attach it for marshaling. checkIntegrity walks
 * physical disks, logical disks, CPGs, virtual volumes and adaptive optimization configurations in
 * that order. Missing mandatory values and dangling references throw IntegrityException, while
 * capacity mismatches and unknown disks in volume maps are only logged at debug level. The
 * instance's release version decides whether snap admin capacities are checked.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.inserv.builders.InservModelBuilder;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import org.apache.log4j.Logger;

public class InServ3PARModelRoot extends BaseModelRoot {

	/**
	 * Registered under the builder's class, so debug output from these checks appears under that
	 * logger's category.
	 */
	private final static Logger	logger	= Logger.getLogger(InservModelBuilder.class);

	/**
	 * Prepended to every debug message written by the integrity checks.
	 */
	private final String					logPrefix;

	/**
	 * Null until createAndSet3ParInstance runs; checkIntegrity rejects a null value, and
	 * getKeyString dereferences it without a check.
	 */
	private InServ3PARInstance	inServer3PARinstance;

	public InServ3PARModelRoot(String logPrefix) throws SchemaException {

		this.logPrefix = logPrefix;
	}

	public String getLogPrefix() {

		return logPrefix;
	}

	/**
	 * A second call throws SchemaException and leaves the first instance in place, so the root
	 * never holds more than one.
	 */
	public InServ3PARInstance createAndSet3ParInstance(String serialNumber) throws SchemaException {

		if (inServer3PARinstance != null) {
			throw new SchemaException("ROOT Type requires only one instance of Inspire");
		}

		inServer3PARinstance = new InServ3PARInstance(this, serialNumber);
		return inServer3PARinstance;
	}

	public InServ3PARInstance get3ParInstance() {

		return inServer3PARinstance;
	}

	@Override
	public void addAttributesAndChildren() throws SchemaException {

		// An unbuilt root marshals with no child rather than failing here; the missing instance is
		// reported by checkIntegrity instead.
		if (inServer3PARinstance != null) {
			addMarshalingChild(inServer3PARinstance);
		}
	}

	@Override
	public void checkIntegrity() throws IntegrityException {

		// Must come first, since every lookup below goes through the instance.
		if (inServer3PARinstance == null)
			throw new IntegrityException("3PAR model is not built");

		PhysicalDisks physicalDisks = get3ParInstance().getPhysicalDisks();
		LogicalDisks logicalDisks = get3ParInstance().getLogicalDisks();
		CPGs cpgs = get3ParInstance().getCPGs();
		VirtualVolumes virtualVolumes = get3ParInstance().getVirtualVolumes();
		String relaseVersion = inServer3PARinstance.getReleaseVersion();

		for (PhysicalDisk pd : physicalDisks.values()) {
			Capacity size = pd.getTotalSize();
			if (size == null)
				throw new IntegrityException("size is unknown for physical disk " + pd.getId());

			PhysicalDisk.State state = pd.getState();
			if (state == null)
				throw new IntegrityException("state is unknown for physical disk " + pd.getId());

			Capacity totalCapacity = pd.getTotalSize();
			if (totalCapacity == null)
				throw new IntegrityException("total capacity is unknown for physical disk " + pd.getId());
		}

		for (LogicalDisk ld : logicalDisks.values()) {
			String name = ld.getName() + " (" + ld.getId() + ")";

			LogicalDisk.RaidType raidType = ld.getRaidType();
			if (raidType == null)
				throw new IntegrityException("RAID type is unknown for logical disk " + name);

			LogicalDisk.State state = ld.getState();
			if (state == null)
				throw new IntegrityException("state is unknown for logical disk " + name);

			Capacity totalCapacity = ld.getTotalCapacity();
			if (totalCapacity == null)
				throw new IntegrityException("total capacity is unknown for logical disk " + name);

			Capacity usedCapacity = ld.getUsedCapacity();
			if (usedCapacity == null)
				throw new IntegrityException("used capacity is unknown for logical disk " + name);

			// The logging disk is optional, but when set it must name a logical disk in this same
			// collection.
			LogicalDisk.LogicalDiskKey loggingDiskKey = ld.getLoggingDiskKey();
			if ((loggingDiskKey != null) && (!logicalDisks.containsKey(loggingDiskKey)))
				throw new IntegrityException("logging disk is unknown for logical disk " + name);

			CPG.CPGKey cpgKey = ld.getCpgKey();
			// A null CPG key passes; only a key with no matching CPG fails.
			if (cpgKey != null) {
				if (!cpgs.containsKey(cpgKey)) {
					throw new IntegrityException("logical disk " + name + " references unknown CPG:" + cpgKey.getId());
				}
			}
		}

		for (CPG cpg : cpgs.values()) {
			String name = cpg.getName();
			if (name == null)
				throw new IntegrityException("CPG with id " + cpg.getId() + " does not have a name");

			// For releases that compareVersions places below 3.3.1, the snap admin and snap data
			// capacities must all be present; for example a release of 3.2.2 runs both checks.
			if (VersionComparator.compareVersions(relaseVersion, "3.3.1") < 0) {
				checkCPGCapacityIntegrity(name, cpg.getSnapAdminCapacities(), "snap admin");
				checkCPGCapacityIntegrity(name, cpg.getSnapDataCapacities(), "snap data");
			}

			// Null keys in a CPG's list are skipped, not reported.
			for (LogicalDisk.LogicalDiskKey ldKey : cpg.getLogicalDiskKeys()) {
				if ((ldKey != null) && (!logicalDisks.containsKey(ldKey)))
					throw new IntegrityException("CPG " + cpg.getName() + " references unknown logical disk:"
							+ ldKey.getId());
			}
		}

		for (VirtualVolume vv : virtualVolumes.values()) {
			String name = vv.getName() + " (" + vv.getId() + ")";

			VirtualVolume.VirtualVolumeLogicalDiskMap ldMap = vv.getLogicalDiskMap();

			VirtualVolume.VolumeKey baseKey = vv.getBaseVolumeKey();
			// A base volume and every replica must be volumes in the same map; a dangling
			// reference is a hard failure.
			if (baseKey != null) {
				if (!virtualVolumes.containsKey(baseKey))
					throw new IntegrityException("unknown virtual volume (id: " + baseKey.getId()
							+ ") referenced as a base volume by virtual volume " + name);
			}

			for (VirtualVolume.VolumeKey replicaKey : vv.getReplicaKeys()) {
				if (!virtualVolumes.containsKey(replicaKey))
					throw new IntegrityException("unknown virtual volume (id: " + replicaKey.getId()
							+ ") referenced as replica of virtual volume " + name);

			}

			// Unknown logical or physical disks in a volume's maps never fail the check; they are
			// looked for only when debug is enabled, and only logged.
			if (logger.isDebugEnabled()) {
				for (LogicalDisk.LogicalDiskKey ldKey : ldMap.getLogicalDiskKeys()) {
					if (!logicalDisks.containsKey(ldKey))
						logger.debug(getLogPrefix() + " unknown logical disk (id: " + ldKey.getId()
								+ ") used by virtual volume " + name);
				}

				for (PhysicalDisk.PhysicalDiskKey pdKey : vv.getPhysicalDiskMap().getPhysicalDiskKeys()) {
					if (!physicalDisks.containsKey(pdKey)) {
						logger.debug(getLogPrefix() + " unknown physical disk (id: " + pdKey.getId()
								+ ") used by virtual volume " + name);
					}
				}
			}

			VirtualVolume.VolumeType type = vv.getType();
			if (type == null)
				throw new IntegrityException("type is unknown for virtual volume " + name);
			switch (type) {
			// The continue here moves to the next volume in the outer loop, so a thin volume with
			// raw provisioning skips every capacity comparison below. Otherwise its raw user
			// capacity must be zero MB; 1 MB already throws.
			case THIN_FROM_SNAP_DATA:
				// thin volumes with raw provisioning skip the remaining capacity checks
				if (vv.getRawProvisioning() != null) {
					continue;
				}
				long rawUserDataMB = vv.getUserDataCapacities().getRawCapacity().value(Capacity.Unit.MB_1024);
				if (rawUserDataMB > 0L) {
					throw new IntegrityException("raw user capacity is not zero for thin virtual volume " + name);
				}
				break;
			}

			// Snap admin comparison is limited to releases before 3.3.1, while snap data is
			// compared for every volume that reaches this point.
			if (VersionComparator.compareVersions(relaseVersion, "3.3.1") < 0) {
				long ldSnapAdminMB = ldMap.getSnapAdminCapacity().value(Capacity.Unit.MB_1024);
				long vvSnapAdminMB = vv.getSnapAdminCapacities().getTotalCapacity().value(Capacity.Unit.MB_1024);
				checkVirtualVolumeCapacityIntegrity(ldSnapAdminMB, vvSnapAdminMB, "snapshot admin", name);
			}
			long ldSnapDataMB = ldMap.getSnapDataCapacity().value(Capacity.Unit.MB_1024);
			long vvSnapDataMB = vv.getSnapDataCapacities().getTotalCapacity().value(Capacity.Unit.MB_1024);
			checkVirtualVolumeCapacityIntegrity(ldSnapDataMB, vvSnapDataMB, "snapshot data", name);
			// User data is compared for all types except thin-from-snap-data and snapshot copies.
			switch (type) {
			case THIN_FROM_SNAP_DATA:
			case SHAPSHOT_COPY:
				break;
			default:
				long ldUserDataMB = ldMap.getUserDataCapacity().value(Capacity.Unit.MB_1024);
				long vvUserDataMB = vv.getUserDataCapacities().getTotalCapacity().value(Capacity.Unit.MB_1024);
				checkVirtualVolumeCapacityIntegrity(ldUserDataMB, vvUserDataMB, "user data", name);
			}
		}

		// Reached only when every earlier check has passed.
		checkAdaptiveOptimizationConfigurations();
	}

	@Override
	public String getKeyString() {

		// Throws NullPointerException if no instance was created.
		return inServer3PARinstance.getKey().toString();
	}

	/**
	 * Each tier that names a CPG must match a CPG by name; tiers with no CPG name are skipped.
	 */
	private void checkAdaptiveOptimizationConfigurations() throws IntegrityException {

		for (AdaptiveOptimizationConfiguration aoConfig : get3ParInstance().getAdaptiveOptimizationConfigurations().values()) {

			for (AdaptiveOptimizationTier aoTier : aoConfig.getAdaptiveOptimizationTiers().values()) {

				String cpgName = aoTier.getCpgName();

				if (cpgName != null) {
					if (get3ParInstance().getCPGs().getByName(cpgName) == null) {
						throw new IntegrityException("Adaptive Optimization Configuration " + aoConfig.getName() + " tier " + aoTier.getTierLevel() + " references unknown CPG:"
								+ cpgName);
					}
				}
			}
		}
	}

	/**
	 * Fields are checked in the order raw total, raw used, total, used, and only the first null
	 * one is reported.
	 */
	private void checkCPGCapacityIntegrity(String cpgName, CPG.CPGSpaceCapacities capacities, String capacityName) throws IntegrityException {

		if (capacities.getRawTotalMB() == null)
			throw createCPGCapacityNullException(cpgName, capacityName, "raw total");
		if (capacities.getRawUsedMB() == null)
			throw createCPGCapacityNullException(cpgName, capacityName, "raw used");
		if (capacities.getTotalMB() == null)
			throw createCPGCapacityNullException(cpgName, capacityName, "total");
		if (capacities.getUsedMB() == null)
			throw createCPGCapacityNullException(cpgName, capacityName, "used");
	}

	private IntegrityException createCPGCapacityNullException(String cpgName, String capacityName, String capacityType) {

		return new IntegrityException("CPG " + cpgName + " " + capacityName + " " + capacityType + " capacity is not set");
	}

	/**
	 * Never throws; a mismatch such as 100 MB on the logical disks against 96 MB on the volume
	 * only produces a debug message.
	 */
	private void checkVirtualVolumeCapacityIntegrity(long ldSizeMB, long vvSizeMB, String type, String vvName) {

		if ((logger.isDebugEnabled()) && (ldSizeMB != vvSizeMB)) {
			String msg = " the logical disk " + type + " space used (" + ldSizeMB + " MB) is not equal to the space used (" + vvSizeMB + " MB) for virtual volume " + vvName;
			logger.debug(getLogPrefix() + msg);
		}
	}
}
