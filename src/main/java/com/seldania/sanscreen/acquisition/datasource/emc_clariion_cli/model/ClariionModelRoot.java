/*
 * Root of the CLARiiON model. It holds at most one array instance, made through
 * createAndSetInstance, and marshals the client revision and originator key as attributes, with
 * that instance as its only child. checkIntegrity validates a built model. It first demands the
 * instance and its identifying fields, then runs the section checks in a fixed order, and each
 * check throws IntegrityException at the first broken rule. The section checks look up keys named
 * by one object in the instance's maps of disks, RAID groups, LUNs, pools, clones, snapshots and
 * storage groups, and they compare two-way references. getKeyString and the section checks assume
 * the instance already exists.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class ClariionModelRoot extends BaseModelRoot
{
    private final String logPrefix;

	private String clientRevision;

	private ClariionInstance clariionInstance;

	/**
	 * Stays null until setOriginatorKey is called, and is marshalled as an attribute whatever its
	 * value.
	 */
	private String originatorKey = null;

	/**
	 * Only the prefix is stored here, so checkIntegrity fails with "model is not built" until
	 * createAndSetInstance has been called.
	 */
	public ClariionModelRoot(final String logPrefix) throws SchemaException
	{
		this.logPrefix = logPrefix;
	}

	public String getLogPrefix()
    {
        return logPrefix;
    }


    public String getClientRevision() {
		return clientRevision;
	}

	public void setClientRevision(String clientRevision) {
		this.clientRevision = clientRevision;
	}

	/**
	 * A second call throws instead of replacing the instance, so the instance already handed out
	 * stays the one that is marshalled and checked.
	 */
	public ClariionInstance createAndSetInstance(String serialNumber) throws SchemaException
	{
		if (clariionInstance != null)
		{
			throw new SchemaException("ROOT Type requires only one instance of CLARiiON");
		}
		clariionInstance = new ClariionInstance(this, serialNumber);
		return clariionInstance;
	}

	public ClariionInstance getInstance()
	{
		return clariionInstance;
	}

	@Override
	public String getOriginatorKey()
	{
		return originatorKey;
	}

	@Override
	public void setOriginatorKey(String originatorKey)
	{
		this.originatorKey = originatorKey;
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException,
		SchemaException
	{
		addAttribute(writer, "clientRevision", clientRevision);
		addAttribute(writer, "originatorKey", originatorKey);
	}

	@Override
	public void addAttributesAndChildren() throws SchemaException
	{
		// The guard lets a root without an instance marshal with attributes only.
		if (clariionInstance != null)
		{
			addMarshalingChild(clariionInstance);
		}
	}

    @Override
    public void checkIntegrity() throws IntegrityException {

        // The header fields are tested in this order and only the first missing one is reported:
        // with both IP and firmware missing, the message is "unknown storage ip".
        if (clariionInstance == null) {
            throw new IntegrityException("CLARiiON model is not built");
        }
        else if (clariionInstance.getIp() == null) {
            throw new IntegrityException("unknown storage ip");
        }
        else if (clariionInstance.getAgentRevision() == null) {
            throw new IntegrityException("unknown storage agent revision");
        }
        else if (clariionInstance.getFirmware() == null) {
            throw new IntegrityException("unknown storage firmware");
        }
        else if (clariionInstance.getSerialNumber() == null) {
            throw new IntegrityException("unknown storage serial number");
        }
        else if (clariionInstance.getName() == null) {
            throw new IntegrityException("unknown storage name");
        }
        else if (clariionInstance.getStorageUid() == null) {
            throw new IntegrityException("unknown storage UID");
        }

        // These calls use getInstance() without a null test, so they may run only after the header
        // checks above have passed; the first failing section decides the message.
        checkRaidGroups();
        checkThinPools();
        checkDisks();
        checkCloneGroups();
        checkReservedLUNPool();
        checkSnapHosts();
        checkReservedSnapshot();
        checkLUNs();
        // check storage groups
        checkStorageGroups();
    }

    @Override
    public String getKeyString()
	{
		// Dereferences the instance directly, so calling this before createAndSetInstance raises a
		// NullPointerException.
		return clariionInstance.getKey().toString();
	}

	/**
	 * For each RAID group this requires that its disks exist and that good disks point back to it,
	 * that its RAID type is known and that its LUNs exist and point back; it then compares logical
	 * and free capacity.
	 */
	private void checkRaidGroups() throws IntegrityException {
        for (ClariionRaidGroup rg : getInstance().getRaidGroups().values()) {

            // check if each disk referred exists
            for (ClariionDisk.DiskKey diskKey : rg.getDiskKeys()) {
                final ClariionDisk disk = getInstance().getDisks().get(diskKey);
                if (disk == null) {
                    throw new IntegrityException("RAID group '" + rg.getRaidGroupID() + "' references unknown disk " + diskKey.getName());
                }
                // Disks whose state is not good may lack or differ in the back-reference, so
                // failed disks listed in a group do not stop the check.
                if (disk.isStateGood() && !rg.getKey().equals(disk.getRaidGroupKey())) {
                    throw new IntegrityException("RAID group '" + rg.getRaidGroupID() + "' references disk '" + diskKey.getName() + "', but the disk does not reference the RAID group");
                }
            }

            if (rg.getRaidType() == null) {
                throw new IntegrityException("RAID group '" + rg.getRaidGroupID() + "' disk type is unknown");
            }

            // check if each LUN referred exists and is also has reference
            boolean isLunExpanding = false;
            Capacity lunUsedCapacity = Capacity.create();
            for (ClariionBaseLUN.LUNKey lunKey : rg.getLunKeys()) {
                final ClariionBaseLUN lun = getInstance().getAllLuns().get(lunKey);
                if (lun == null) {
                    throw new IntegrityException("RAID group '" + rg.getRaidGroupID() + "' references unknown LUN " + lunKey.getLunNumber());
                }
                // RG references the LUN but the LUN has no RAID group
                if (lun.getRaidGroupKey() == null){
                    throw new IntegrityException("RAID group '" + rg.getRaidGroupID() + "' references LUN " + lunKey.getLunNumber()
                            + ", but the LUN does not reference the RAID group");
                }
                // RG references the LUN but the LUN references a different RG
                if (!rg.getKey().equals(lun.getRaidGroupKey())) {
                    throw new IntegrityException("RAID group '" + rg.getRaidGroupID() + "' references LUN " + lunKey.getLunNumber()
                            + ", but the LUN references RAID group " + lun.getRaidGroupKey().getId());
                }
                switch(lun.getType()) {
                    case TRADITIONAL:
                        lunUsedCapacity.add(lun.getCapacity());
                        break;
                    case THIN:
                        lunUsedCapacity.add(((ClariionThinLUN) lun).getConsumedCapacity());
                        break;
                    default: {
                        // do nothing
                    }
                }

                // One expanding LUN is enough to skip the capacity comparison for the whole group.
                if (lun.getState() == ClariionBaseLUN.State.EXPANDING){
                    isLunExpanding = true;
                }
            }

            // skip raid capacity check if any LUN is still expanding
            if (isLunExpanding) {
                continue;
            }

            // Hot-spare and unbound groups are never compared; every other type goes through the
            // free-versus-logical test.
            switch (rg.getRaidType()) {
                case HOTSPARE:
                case UNBOUND:
                    break;
                default:
                    // Used is logical minus free. Logical 100 GB with free 30 GB gives 70 GB and
                    // passes. Free 120 GB gives -20 GB and throws, unless raw capacity is also 120
                    // GB, in which case the group counts as empty and is skipped. A logical
                    // capacity of zero skips the test before the subtraction.
                    final Capacity rgUsedCapacity = Capacity.createAllowNegative(rg.getLogicalCapacity()); // allow negative value because free capacity could be larger than logical capacity
                    // skip free capacity check if the logical capacity is zero
                    if (rgUsedCapacity.value(Capacity.Unit.BYTE) == 0) {
                        break;
                    }
                    rgUsedCapacity.substract(rg.getFreeCapacity());
                    if (rg.getRawCapacity() != null && rg.getRawCapacity().equals(rg.getFreeCapacity())){
                        // this is an empty raid group, the capacity should be ignored
                        break;
                    }
                    if (rgUsedCapacity.value(Capacity.Unit.BYTE) < 0) {
                        throw new IntegrityException("RAID group '" + rg.getRaidGroupID() + "' free capacity ("
                                + rg.getFreeCapacity() + ") is more than the logical capacity (" + rg.getLogicalCapacity() + ")");
                    }
                    break;
            }
        }
    }

    /**
     * Pools are optional. For each pool, the disk keys it names must resolve first; then RAID
     * type, raw capacity, a non-empty disk list, and user, consumed and subscribed capacity are
     * required, in that order. An empty disk list passes the lookup loop and fails at the
     * emptiness test.
     */
    private void checkThinPools() throws IntegrityException {
        // it is okay to have no thin pool
        for (ClariionThinPool pool: getInstance().getThinPools().values()){

            // check if each disk referred exists
            for (ClariionDisk.DiskKey diskKey : pool.getDiskKeys()) {
                if (getInstance().getDisks().get(diskKey) == null) {
                    throw new IntegrityException("thin pool '" + pool.getName() + "' references unknown disk: " + diskKey.getName());
                }
            }

            if (pool.getRaidType() == null) {
                throw new IntegrityException("thin pool '" + pool.getName() + "' raid type is unknown");
            }

            if (pool.getRawCapacity() == null) {
                throw new IntegrityException("thin pool '" + pool.getName() + "' raw capacity is unknown");
            }

            if (pool.getDiskKeys().isEmpty()){
                throw new IntegrityException("thin pool '" + pool.getName() + "' has no disks");
            }

            if (pool.getUserCapacity() == null) {
                throw new IntegrityException("thin pool '" + pool.getName() + "' user capacity is unknown");
            }

            if (pool.getConsumedCapacity() == null) {
                throw new IntegrityException("thin pool '" + pool.getName() + "' consumed capacity is unknown");
            }

            if (pool.getTotalSubscribedCapacity() == null) {
                throw new IntegrityException("thin pool '" + pool.getName() + "' subscribed capacity is unknown");
            }
        }
    }

    /**
     * For each disk: its RAID group, if named, must exist; for good disks only, size, drive type
     * and referenced LUNs are then checked.
     */
    private void checkDisks() throws IntegrityException {
        for (ClariionDisk disk : getInstance().getDisks().values()) {

            // check if RAID group referred exists, but it is OK for a disk not to have RAID group
            final ClariionRaidGroup.RaidGroupKey rgKey = disk.getRaidGroupKey();
            // A disk with no RAID group key is accepted; a key that does not resolve is not.
            if (rgKey != null && getInstance().getRaidGroups().get(rgKey) == null) {
                throw new IntegrityException("disk '" + disk.getName() + "' references unknown RAID group: " + rgKey.getId());
            }

            // Skipping here also skips the LUN reference check below for disks that are not good.
            if (!disk.isStateGood()) {
                // possible failed disks not belonging to any RAID group.
                // it is OK if size and type info is missing
                continue;
            }

            // check size info
            if (disk.getCapacity() == null) {
                throw new IntegrityException("size is unknown for disk: " + disk.getName());
            } else if (disk.getCapacity().value(Capacity.Unit.BYTE) == 0L) {
                // A zero size is allowed only when the disk's group is found and is a hot spare; a
                // zero-size disk whose group lookup finds nothing is rejected.
                final ClariionRaidGroup rg = getInstance().getRaidGroups().get(disk.getRaidGroupKey());
                if (rg != null && ClariionRaidType.HOTSPARE == rg.getRaidType()) {
                    // do nothing
                } else {
                    throw new IntegrityException("size is 0 for disk: " + disk.getName());
                }
            }

            // check type info
            try {
                // The returned drive type is discarded; any exception from parsing the type string
                // is turned into an IntegrityException that names the raw type.
                ClariionDisk.getDriveType(disk.getType());
            } catch (Exception e) {
                throw new IntegrityException("type is unknown for disk " + disk.getName() + ": " + disk.getType());
            }

            // check if LUN with disk exists
            for (ClariionBaseLUN.LUNKey lunKey : disk.getLunKeys()) {
                final ClariionBaseLUN lun = getInstance().getAllLuns().get(lunKey);
                if (lun == null) {
                    throw new IntegrityException("disk '" + disk.getName() + "' references unknown LUN: " + lunKey.getLunNumber());
                }
            }
        }
    }

    /**
     * Looks the key up in the map of LUNs of every kind, so source and clone LUNs may be
     * traditional, meta or thin.
     */
    private boolean containsLUN(ClariionBaseLUN.LUNKey lunKey) {
        return getInstance().getAllLuns().containsKey(lunKey);
    }

    /**
     * Every pool key must resolve to a LUN, and the pool must be non-empty whenever the instance's
     * LUN snapshot map has any entry.
     */
    private void checkReservedLUNPool() throws IntegrityException {

        for (ClariionBaseLUN.LUNKey key : getInstance().getReservedLUNPool().getLUNKeys()) {
            final ClariionBaseLUN lun = getInstance().getAllLuns().get(key);
            if (lun == null) {
                throw new IntegrityException("Reserved LUN Pool contains unknown LUN '" + key.getLunNumber());
            }
        }

        if (getInstance().getReservedLUNPool().getLUNKeys().isEmpty() && !getInstance().getLunSnapshotMap().isEmpty()) {
            throw new IntegrityException("There are snapshot LUNS, but the Reserved LUN Pool is empty '");
        }
    }

    private void checkSnapHosts() throws IntegrityException {

        // Counts active snap hosts only; inactive ones skip the target checks and do not count
        // toward the pool requirement below.
        int activeSnapHosts = 0;
        for (ClariionSnapHost snapHost : getInstance().getSnapHosts().values()) {
            if (snapHost.isInactive()) {
                continue;
            }

            final ClariionBaseLUN.LUNKey lunKey = snapHost.getTargetKey();
            if (lunKey == null) {
                throw new IntegrityException("SnapView Snapshots '" + snapHost.getName() + "' references no target LUN");
            }

            final ClariionBaseLUN targetLUN = getInstance().getAllLuns().get(lunKey);
            if (targetLUN == null) {
                throw new IntegrityException("SnapView Snapshots '" + snapHost.getName()
                        + "' references unknown target LUN: " + lunKey.getLunNumber());
            }

            activeSnapHosts++;
        }

        if (activeSnapHosts != 0 && getInstance().getReservedLUNPool().getLUNKeys().isEmpty()) {
            throw new IntegrityException("SnapView Snapshots exist but the Reserved LUN Pool has no LUNs");
        }
    }

    private void checkReservedSnapshot() throws IntegrityException {

        // Reserved snapshots need a non-empty pool and a target key each; unlike snap hosts, the
        // target key is not looked up among the LUNs.
        if (!getInstance().getReservedSnapshots().isEmpty() && getInstance().getReservedLUNPool().getLUNKeys().isEmpty()) {
            throw new IntegrityException("Reserved SnapView Sessions and Snapshots exist but the Reserved LUN Pool has no LUNs");
        }

        for (ClariionReservedSnapShot reservedSnapShot : getInstance().getReservedSnapshots().values()) {
            final ClariionBaseLUN.LUNKey lunKey = reservedSnapShot.getTargetKey();
            if (lunKey == null) {
                throw new IntegrityException("Reserved SnapView Session and Snapshot '" + reservedSnapShot.getName()
                        + "' references no target LUN");
            }
        }
    }

    /**
     * Source LUNs must exist; the declared clone count must equal the parsed clones (a count of 2
     * with one parsed clone gives "has 2 clone(s), but parsed 1"); and each clone's LUNs must
     * exist.
     */
    private void checkCloneGroups() throws IntegrityException {

        for (ClariionCloneGroup cloneGroup : getInstance().getCloneGroups().values()) {

            for (ClariionBaseLUN.LUNKey lunKey : cloneGroup.getSourceLunKeys()) {
                if (!containsLUN(lunKey)) {
                    throw new IntegrityException("clone group '" + cloneGroup.getName() + "' references unknown source LUN: " + lunKey.getLunNumber());
                }
            }

            if (cloneGroup.getCloneCount() != cloneGroup.getClones().size()) {
                throw new IntegrityException("clone group '" + cloneGroup.getName() + "' has " + cloneGroup.getCloneCount()
                + " clone(s), but parsed " + cloneGroup.getClones().size());
            }

            for (ClariionClone clone : cloneGroup.getClones().values()) {
                for (ClariionBaseLUN.LUNKey lunKey : clone.getCloneLunKeys()) {
                    if (!containsLUN(lunKey)) {
                        throw new IntegrityException("clone " + clone.getId() + " in clone group '" + cloneGroup.getName()
                                + "' references unknown clone LUN: " + lunKey.getLunNumber());
                    }
                }
            }
        }
    }

    private void checkLUNs() throws IntegrityException {
        // Shared by all three loops, so one snapshot key claimed by any two LUNs, whether
        // traditional, meta or thin, is caught; it maps each snapshot key to the first LUN that
        // claimed it.
        final Map<ClariionBaseLUN.LUNKey, ClariionBaseLUN.LUNKey> snapshotMap = new HashMap<>();

        for (ClariionLUN lun : getInstance().getTraditionalLUNS().values()) {
            checkLUN(lun, snapshotMap);
            // A traditional LUN may belong to a meta LUN, but that meta LUN key must resolve.
            if (lun.getMetaLUNKey() != null &&
                    !getInstance().getMetaLUNS().containsKey(lun.getMetaLUNKey())) {
                throw new IntegrityException("LUN '" + lun.getInternalLUNNumber()
                        + "' is configured in unknown meta LUN : " + lun.getMetaLUNKey().getLunNumber());
            }
        }

        for (ClariionMetaLUN lun : getInstance().getMetaLUNS().values()) {
            checkLUN(lun, snapshotMap);
            // checkLUN runs first, so a meta or thin LUN whose RAID group key is unknown or not
            // referenced back reports that message instead of this one.
            if (lun.getRaidGroupKey() != null) {
                throw new IntegrityException("Meta LUN '" + lun.getInternalLUNNumber() + "' is configured with RAID group: "
                        + lun.getRaidGroupKey().getId());
            }
        }

        for (ClariionThinLUN lun : getInstance().getThinLUNs().values()) {
            checkLUN(lun, snapshotMap);
            final ClariionThinPool.PoolKey poolKey = lun.getThinPoolKey();
            // A thin LUN must name a pool, the pool must exist, and the LUN must not belong to a
            // RAID group, checked in that order.
            if (poolKey == null) {
                throw new IntegrityException("thin LUN '" + lun.getInternalLUNNumber() + "' is not configured with a thin storage pool");
            } else if (!getInstance().getThinPools().containsKey(poolKey)) {
                throw new IntegrityException("thin LUN '" + lun.getInternalLUNNumber() + "' is configured in unknown thin storage pool: "
                        + poolKey.getId());
            } else if (lun.getRaidGroupKey() != null) {
                throw new IntegrityException("thin LUN '" + lun.getInternalLUNNumber()
                        + "' is configured in RAID group:" + lun.getRaidGroupKey().getId());
            }
        }
    }

    /**
     * Shared per-LUN rules: no snapshot key claimed twice, a two-way RAID group link, and no
     * capacity without a RAID group for snapshot LUNs.
     */
    private void checkLUN(ClariionBaseLUN lun, Map<ClariionBaseLUN.LUNKey, ClariionBaseLUN.LUNKey> snapshotMap) throws IntegrityException
    {
        for (ClariionBaseLUN.LUNKey snapshotLunKey : lun.getSnapshotLUNKeys())
        {
            // If LUN A lists snapshot S and LUN B later lists S too, the lookup returns A's key
            // and the check throws, naming A's LUN number and B's UID.
            final ClariionBaseLUN.LUNKey originalLUNKey = snapshotMap.get(snapshotLunKey);
            if (originalLUNKey != null)
            {
                throw new IntegrityException("LUN " + snapshotLunKey.getLunNumber() + " is a snapshot of multiple LUNS: "
                        + originalLUNKey.getLunNumber() + " and " + lun.getUid());
            }
            snapshotMap.put(snapshotLunKey, lun.getKey());
        }

        // check the referenced RAID group exists and references the LUN back
        if (lun.getRaidGroupKey()!= null) {
            final ClariionRaidGroup raidGroup = lun.getParent().getRaidGroups().get(lun.getRaidGroupKey());
            if (raidGroup == null) {
                throw new IntegrityException("LUN '" + lun.getInternalLUNNumber() + "' references unknown RAID group "
                        + lun.getRaidGroupKey().getId());
            } else if (!raidGroup.getLunKeys().contains(lun.getKey())) {
                throw new IntegrityException("LUN '" + lun.getInternalLUNNumber() + "' references RAID group "
                        + lun.getRaidGroupKey().getId() + ", but the raid group does not reference the LUN");
            }
        }

        // A hit in the parent's snapshot map marks this LUN as a snapshot: with capacity and no
        // RAID group it throws; every other combination passes.
        ClariionBaseLUN origLUN = lun.getParent().getLunSnapshotMap().get(lun.getKey());
        if (origLUN != null) {
            // This is a snapshot LUN
            boolean hasCapacity = lun.getCapacity() != null;
            boolean hasRaidGroup = lun.getRaidGroupKey() != null;
            // Mustn't have capacity w/o a RAID Group
            if (!hasRaidGroup && hasCapacity) {
                throw new IntegrityException("snapshot LUN " +lun.getInternalLUNNumber() +" has capacity, but no RAID group");
            }
        }
    }

    private void checkStorageGroups() throws IntegrityException {
        // Every entry in a storage group's map from HLU to SLU must carry a non-null name; the map
        // key is reported when it does not.
        for (final ClariionStorageGroup storageGroup : clariionInstance.getStorageGroups().values()) {
            for (Map.Entry<Long, String> sluEntry : storageGroup.getHluSluMap().entrySet()) {
                final String name = sluEntry.getValue();
                if (name == null) {
                    throw new IntegrityException("StorageGroup '" + storageGroup.getName() + "' missing snapshot name for ALU: " + sluEntry.getKey());
                }
            }
        }
    }
}
