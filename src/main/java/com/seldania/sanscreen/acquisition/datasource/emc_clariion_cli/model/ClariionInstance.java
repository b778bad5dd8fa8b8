/*
 * Models one CLARiiON storage array as an XML node under ClariionModelRoot, identified by a serial
 * number that the constructor requires. The constructor builds every child collection with this
 * instance as parent, so each createAndAdd method can create a node against this parent and
 * register it at once. LUN factories register each LUN twice: in allLuns and in the collection for
 * its kind. Scalar properties start null, are filled through setters, and are written with the
 * child nodes by marshallAttributes and marshallChildren. lunSnapshotMap is handed out by
 * reference so callers share one map.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class ClariionInstance extends XMLNode<ClariionModelRoot> {

	private final SoftwarePackages softwarePackages;

	private final ClariionStorageProcessors storageProcessors;

	private final ClariionThinPools thinPools;

	private final ClariionHBAs HBAs;

	/**
	 * Every LUN of all three kinds goes in here; it is the only LUN collection written out, as the
	 * single "LUNs" element.
	 */
	private final ClariionBaseLUNs allLuns;

	/**
	 * Only LUNs from createAndAddTraditionalLUN; the same objects are also held in allLuns, and
	 * this map is never marshalled itself.
	 */
	private final ClariionLUNs traditionalLUNS;

	/**
	 * Only meta LUNs, each also held in allLuns; not marshalled separately.
	 */
	private final ClariionMetaLUNs metaLUNS;

	/**
	 * Only thin LUNs, each also held in allLuns; not marshalled separately.
	 */
	private final ClariionThinLUNs thinLUNs;

	private final ClariionDisks disks;

	private final ClariionRaidGroups raidGroups;

	private final ClariionStorageGroups storageGroups;

	private final ClariionMirrors mirrors;

	private final ClariionCloneGroups cloneGroups;

	private final ClariionReservedLUNPool reservedLUNPool;

	private final ClariionFastCache fastCache;

	private final ClariionSnapHosts snapHosts;

	private final ClariionReservedSnapShots reservedSnapshots;

	private final ClariionAutoTierPolicy autoTier;

	/**
	 * Starts empty and nothing in this class writes to it; callers fill and read it through
	 * getLunSnapshotMap.
	 */
	private final Map<ClariionBaseLUN.LUNKey, ClariionBaseLUN> lunSnapshotMap = new HashMap<>();

	private final ClariionInstanceKey key;

	/**
	 * This field and the string fields after it stay null until their setters are called, and
	 * marshallAttributes passes them as they are.
	 */
	private String manageIp;

	private String ip;

	private String storageUid;

	private String name;

	/**
	 * Kept exactly as reported; getModel translates it for display, while marshallAttributes
	 * writes this raw value as "model".
	 */
	private String rawModel;

	private String firmware;

	private String agentRevision;

	private String systemDate;

	private String systemTime;

	/**
	 * Shared by all instances; sized for its seven fixed entries and only read after the static
	 * block fills it.
	 */
	private static final Map<String, String> mapToConsistentModelNames = new HashMap<>(7);

	static {
		mapToConsistentModelNames.put("300", "CX300");
		mapToConsistentModelNames.put("400", "CX400");
		mapToConsistentModelNames.put("4700", "CLARiiON 4700");
		mapToConsistentModelNames.put("4700-2", "CLARiiON 4700-2");
		mapToConsistentModelNames.put("500", "CX500");
		mapToConsistentModelNames.put("600", "CX600");
		mapToConsistentModelNames.put("700", "CX700");
	}

	/**
	 * Protected, so instances are built from this package, with the model root as parent and
	 * "CLARiiON" as the XML node name.
	 */
	protected ClariionInstance(ClariionModelRoot parent, String serialNumber) throws SchemaException {
		super(parent, "CLARiiON");

		// Both null and empty serials are rejected before any collection is built, so a failed
		// construction leaves no partial children.
		if (serialNumber == null || serialNumber.length() == 0) {
			throw new SchemaException(getNodeName() + " Type requires non-null serial number");
		}

		// The key is set first; every later accessor that needs the serial goes through it.
		key = new ClariionInstanceKey(serialNumber);

		// Each collection receives this instance as parent; they are all final, so any getter
		// returns the same collection for the life of the instance.
		softwarePackages = new SoftwarePackages(this);
		storageProcessors = new ClariionStorageProcessors(this);
		thinPools = new ClariionThinPools(this);
		allLuns = new ClariionBaseLUNs(this);
		traditionalLUNS = new ClariionLUNs(this);
		metaLUNS = new ClariionMetaLUNs(this);
		thinLUNs = new ClariionThinLUNs(this);
		disks = new ClariionDisks(this);
		raidGroups = new ClariionRaidGroups(this);
		HBAs = new ClariionHBAs(this);
		storageGroups = new ClariionStorageGroups(this);
		mirrors = new ClariionMirrors(this);
		cloneGroups = new ClariionCloneGroups(this);
		reservedLUNPool = new ClariionReservedLUNPool(this);
		fastCache = new ClariionFastCache(this);
		snapHosts = new ClariionSnapHosts(this);
		reservedSnapshots = new ClariionReservedSnapShots(this);
		autoTier = new ClariionAutoTierPolicy(this);

	}

	@Override
	public ClariionInstanceKey getKey() {
		return key;
	}

	/**
	 * Every createAndAdd method follows this pattern: construct with this as parent, add, return;
	 * the boolean from add is not checked, so the new node is returned whatever add reports.
	 */
	public SoftwarePackage createAndAddSoftwarePackage(String name) throws SchemaException {
		SoftwarePackage softwarePackage = new SoftwarePackage(this, name);
		getSoftwarePackages().add(softwarePackage);
		return softwarePackage;
	}

	public ClariionHBA createAndAddHBA(String hostServerName, String hostWWN) throws SchemaException {
		ClariionHBA hba = new ClariionHBA(this, hostServerName, hostWWN);
		getHBAs().add(hba);
		return hba;
	}

	public ClariionStorageProcessor createAndAddStorageProcessor(String name) throws SchemaException {
		ClariionStorageProcessor sp = new ClariionStorageProcessor(this, name);
		getStorageProcessors().add(sp);
		return sp;
	}

	/**
	 * The same LUN object goes into allLuns and traditionalLUNS; if the LUN constructor throws,
	 * neither collection is touched.
	 */
	public ClariionLUN createAndAddTraditionalLUN(String lunNumber) throws SchemaException {
		ClariionLUN lun = new ClariionLUN(this, lunNumber);
		getAllLuns().add(lun);
		getTraditionalLUNS().add(lun);
		return lun;
	}

	/**
	 * Registered in allLuns and metaLUNS, mirroring the traditional LUN factory.
	 */
	public ClariionMetaLUN createAndAddMetaLUN(String lunNumber) throws SchemaException {
		ClariionMetaLUN lun = new ClariionMetaLUN(this, lunNumber);
		getAllLuns().add(lun);
		getMetaLUNS().add(lun);
		return lun;
	}

	public ClariionThinPool createAndAddThinStoragePool(String name) throws SchemaException {
		ClariionThinPool pool = new ClariionThinPool(this, name);
		getThinPools().add(pool);
		return pool;
	}

	/**
	 * Adds through the thinLUNs field rather than its getter; the getter returns that field, so
	 * the effect is the same as the other factories.
	 */
	public ClariionThinLUN createAndAddThinLUN(String uid) throws SchemaException {
		ClariionThinLUN lun = new ClariionThinLUN(this, uid);
		getAllLuns().add(lun);
		thinLUNs.add(lun);
		return lun;
	}

	/**
	 * The disk is identified by bus and enclosure numbers plus the disk string, all passed to its
	 * constructor.
	 */
	public ClariionDisk createAndAddDisk(int bus, int enclosure, String disk) throws SchemaException {
		ClariionDisk clariionDisk = new ClariionDisk(this, bus, enclosure, disk);
		getDisks().add(clariionDisk);
		return clariionDisk;
	}

	public ClariionRaidGroup createAndAddRaidGroup(String id) throws SchemaException {
		ClariionRaidGroup rg = new ClariionRaidGroup(this, id);
		getRaidGroups().add(rg);
		return rg;
	}

	public ClariionStorageGroup createAndAddStorageGroup(String name) throws SchemaException {
		ClariionStorageGroup rg = new ClariionStorageGroup(this, name);
		getStorageGroups().add(rg);
		return rg;
	}

	public ClariionCloneGroup createAndAddCloneGroup(String name) throws SchemaException {
		ClariionCloneGroup cg = new ClariionCloneGroup(this, name);
		getCloneGroups().add(cg);
		return cg;
	}

	public ClariionMirror createAndAddMirror(String name, String imageId) throws SchemaException {
		ClariionMirror mirror = new ClariionMirror(this, name, imageId);
		getMirrors().add(mirror);
		return mirror;
	}

	public ClariionSnapHost createAndAddSnapHost(String name) throws SchemaException {
		ClariionSnapHost snapHost = new ClariionSnapHost(this, name);
		getSnapHosts().add(snapHost);
		return snapHost;
	}

	public ClariionReservedSnapShot createAndAddReservedSnapshot(String name) throws SchemaException {
		ClariionReservedSnapShot reservedSnapShot = new ClariionReservedSnapShot(this, name);
		getReservedSnapshots().add(reservedSnapShot);
		return reservedSnapShot;
	}

	/**
	 * Returns the live map, so changes made by callers are seen by every other holder of this
	 * instance.
	 */
	public Map<ClariionBaseLUN.LUNKey, ClariionBaseLUN> getLunSnapshotMap() {
		return lunSnapshotMap;
	}

	/**
	 * Never null or empty, since the constructor rejects such serials before the key is created.
	 */
	public String getSerialNumber() {
		return getKey().getSerialNumber();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStorageUid() {
		return storageUid;
	}

	public void setStorageUid(String storageUid) {
		this.storageUid = storageUid;
	}

	/**
	 * Falls back to the raw string when there is no mapping: "500" gives "CX500", "4700-2" gives
	 * "CLARiiON 4700-2", an unmapped "CX4-480" comes back unchanged, and a null rawModel looks up
	 * the null key, finds nothing and returns null.
	 */
	public String getModel() {
		String model = mapToConsistentModelNames.get(rawModel);
		return model != null ? model : rawModel;
	}

	public void setRawModel(String rawModel) {
		this.rawModel = rawModel;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getAgentRevision() {
		return agentRevision;
	}

	public void setAgentRevision(String agentRevision) {
		this.agentRevision = agentRevision;
	}

	public String getManageIp() {
		return manageIp;
	}

	public void setManageIp(String manageIp) {
		this.manageIp = manageIp;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSystemDate() {
		return systemDate;
	}

	public void setSystemDate(String systemDate) {
		this.systemDate = systemDate;
	}

	public String getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(String systemTime) {
		this.systemTime = systemTime;
	}

	public SoftwarePackages getSoftwarePackages() {
		return softwarePackages;
	}

	public ClariionStorageProcessors getStorageProcessors() {
		return storageProcessors;
	}

	public ClariionThinPools getThinPools() {
		return thinPools;
	}

	public ClariionBaseLUNs getAllLuns() {
		return allLuns;
	}

	public ClariionLUNs getTraditionalLUNS() {
		return traditionalLUNS;
	}

	public ClariionMetaLUNs getMetaLUNS() {
		return metaLUNS;
	}

	public ClariionThinLUNs getThinLUNs() {
		return thinLUNs;
	}

	public ClariionDisks getDisks() {
		return disks;
	}

	public ClariionHBAs getHBAs() {
		return HBAs;
	}

	public ClariionRaidGroups getRaidGroups() {
		return raidGroups;
	}

	public ClariionStorageGroups getStorageGroups() {
		return storageGroups;
	}

	public ClariionMirrors getMirrors() {
		return mirrors;
	}

	public ClariionCloneGroups getCloneGroups() {
		return cloneGroups;
	}

	public ClariionReservedLUNPool getReservedLUNPool() {
		return reservedLUNPool;
	}

	public ClariionFastCache getFastCache() {
		return fastCache;
	}

	public ClariionSnapHosts getSnapHosts() {
		return snapHosts;
	}

	public ClariionReservedSnapShots getReservedSnapshots() {
		return reservedSnapshots;
	}

	public ClariionAutoTierPolicy getAutoTier() {
		return autoTier;
	}

	/**
	 * True only when the policy object exists and itself reports auto-tiering enabled.
	 */
	public boolean isAutoTierEnabled() {
		return getAutoTier() != null && getAutoTier().isAutoTierEnabled();
	}

	/**
	 * The XML attribute names differ from the fields for some values: storageUid is written as
	 * "id", agentRevision as "releaseVersion", and "model" gets rawModel, not the mapped name from
	 * getModel.
	 */
	@Override
	protected void marshallAttributes(Writer writer) throws IOException, SchemaException {

		addAttribute(writer, "sn", getSerialNumber());
		addAttribute(writer, "manageIp", manageIp);
		addAttribute(writer, "ip", ip);
		addAttribute(writer, "id", storageUid);

		addAttribute(writer, "name", name);
		addAttribute(writer, "model", rawModel);
		addAttribute(writer, "firmware", firmware);
		addAttribute(writer, "releaseVersion", agentRevision);
		addAttribute(writer, "systemDate", systemDate);
		addAttribute(writer, "systemTime", systemTime);
	}

	/**
	 * Children are written in the order of these calls, which fixes element order in the output:
	 * the three single nodes first, then each collection wrapped in its named element.
	 */
	@Override
	protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {

		addChild(writer, reservedLUNPool, tabs);

		addChild(writer, autoTier, tabs);

		addChild(writer, fastCache, tabs);

		addAllChildrenUnderNode(writer, "SoftwarePackages", softwarePackages.values(), tabs);
		addAllChildrenUnderNode(writer, "StorageProcessors", storageProcessors.values(), tabs);
		addAllChildrenUnderNode(writer, "HBAs", HBAs.values(), tabs);

		addAllChildrenUnderNode(writer, "Disks", disks.values(), tabs);
		addAllChildrenUnderNode(writer, "RaidGroups", raidGroups.values(), tabs);
		addAllChildrenUnderNode(writer, "ThinStoragePools", thinPools.values(), tabs);
		// allLuns already holds traditional, meta and thin LUNs, so all three kinds appear
		// together under one "LUNs" element.
		addAllChildrenUnderNode(writer, "LUNs", allLuns.values(), tabs);
		addAllChildrenUnderNode(writer, "StorageGroups", storageGroups.values(), tabs);
		addAllChildrenUnderNode(writer, "Mirrors", mirrors.values(), tabs);
		addAllChildrenUnderNode(writer, "CloneGroups", cloneGroups.values(), tabs);
		addAllChildrenUnderNode(writer, "SnapHosts", snapHosts.values(), tabs);
		addAllChildrenUnderNode(writer, "ReservedSnapshots", reservedSnapshots.values(), tabs);
	}

	/**
	 * Identifies an array by serial number alone; equals and hashCode accept a null serial, while
	 * compareTo calls compareTo on it and throws NullPointerException if either key's serial is
	 * null.
	 */
	public static class ClariionInstanceKey implements Key<ClariionInstanceKey> {

		private final String serialNumber;

		public ClariionInstanceKey(String serialNumber) {
			this.serialNumber = serialNumber;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ClariionInstanceKey celerraInstanceKey = (ClariionInstanceKey) o;

			if (serialNumber != null ? !serialNumber.equals(celerraInstanceKey.serialNumber) : celerraInstanceKey.serialNumber != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			return serialNumber != null ? serialNumber.hashCode() : 0;
		}

		@Override
		public int compareTo(ClariionInstanceKey o) {
			return getSerialNumber().compareTo(o.getSerialNumber());
		}

		public String getSerialNumber() {
			return serialNumber;
		}

		@Override
		public String toString() {
			// Returns the bare serial; MirrorKey.toString uses it as the first part of its own
			// string.
			return serialNumber;
		}
	}
}
