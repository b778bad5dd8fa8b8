/*
 * Models one Symmetrix storage array as a node in an XML schema tree under SymmetrixModelRoot,
 * keyed by its symId. The constructor creates one child collection per kind of component, and the
 * get-or-create methods fill them: they build a key from this instance's key plus a name, then
 * return the existing entry or add a new one. Side indexes for member devices, directors by port
 * WWN or iSCSI name, and remote LUNs are filled by callers and emptied by clear(). Version checks
 * answer feature questions from the integer microcode version or from SE version strings, falling
 * back to the parent's SE version. marshallAttributes and marshallChildren write the node out,
 * with some child sections always present and the rest only when non-empty.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.Utils;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Serialized under the node name "Symmetrix"; equality and ordering of instances rest on the
 * SymKey built from symId in the constructor.
 */
public final class SymmetrixInstance extends XMLNode<SymmetrixModelRoot> {
	private static final Logger logger = Logger.getLogger(SymmetrixInstance.class);

    public final static Integer THIN_PROVISION_SUPPORTED_MICROCODE_VERSION = 5773;

    public final static Integer SE7_MICROCODE_VERSION = 5774;

    public final static Integer AUTO_TIER_MIN_VERSION = 5875;
    
    /**
     * Inclusive lower bound for isEnginuity5977AndAbove, compared against the integer version
     * field.
     */
    private static final Integer ENGINUITY_5977 = 5977;
    
    /**
     * find() is used rather than matches(), so the pattern may sit anywhere in the model string:
     * "VMAX250F" and "x VMAX950F y" match, while "VMAX100K" and "VMAX25F" (only two digits) do
     * not.
     */
    private final static Pattern VMAX_AFA_PATTERN = Pattern.compile("VMAX\\d{3,}F");
	
	/**
	 * Identity key holding only the symId. Keys built by the instance constructor always carry a
	 * non-empty id, which compareTo relies on.
	 */
	public static class SymKey implements Key<SymKey> {
		private final String symId;

		public SymKey(String symId) {
			this.symId = symId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			SymKey symmetrixInstanceKey = (SymKey) o;

			// Equal when both ids are null or both are equal strings, matching the null handling
			// in hashCode.
			if (symId != null ? !symId.equals(symmetrixInstanceKey.symId) : symmetrixInstanceKey.symId != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			// A null id hashes to 0, so two null-id keys land in the same bucket and compare
			// equal.
			return symId != null ? symId.hashCode() : 0;
		}

		@Override
		public int compareTo(SymKey o) {
			// Plain String order, so "0001" sorts before "0002" and "10" before "9"; both ids must
			// be non-null here.
			return this.getSymId().compareTo(o.getSymId());
		}

		public String getSymId() {
			return symId;
		}

		@Override public String toString() {
			return symId;
		}
	}

	/**
	 * Copied from the parent at construction and prepended to the debug messages logged by this
	 * instance.
	 */
	private final String logPrefix;
	private final SymKey key;
	private final String symId;
	/**
	 * Integer microcode version; null means unknown, and isEnginuity5977AndAbove then treats it as
	 * below the threshold.
	 */
	private Integer version;
	private String fullVersion;
	private String patchLevel;
	private String versionNumber;
	private String registeredBuild;
	private Long timestamp;
	private String model;
	private String deviceMaskingConfiguration;
	private String symapiVersion;
	private String symapiEdit;
	private String symapiServerVersion;
	private String symapiServerEdit;
	/**
	 * Written as MB on a 1024 base during marshalling, and left out entirely when null.
	 */
	private Capacity cacheMegabytes;
	private Long systemWpSlotsMax;
	/**
	 * Defaults to false rather than null, so it has a value even if the setter is never called.
	 */
	private Boolean usingSymAccess = false;
	
	private final SymmetrixDeviceGroups deviceGroups;
	private final SymmetrixDirectors directors;
	private final SymmetrixRDFDirectors rdfDirectors;
	private final SymmetrixDisks disks;
	private final SymmetrixDevicePools pools;
	private final SymmetrixDevices devices;
	private final SymmetrixLinkSnaps linkSnaps;
	private final SymmetrixHostAliases hostAliases;
	private final SymmetrixAccessViews symAccessViews;
	private final SymmetrixInitiatorGroups initiatorGroups;
	private final SymmetrixSanPorts symSanPortInfo;
	private final SymmetrixStorageResourcePools srps;

	/**
	 * Derived once from symId in the constructor and never recomputed.
	 */
	private final boolean isVmax3OrPowerMax;
	
	private final SymmetrixFASTVPTiers tiers;
	private final SymmetrixFASTVPPolicies policies;
	private final SymmetrixStorageGroups storageGroups;

	/**
	 * Keyed by member name; indexing a second member with the same name replaces the first.
	 */
	private final Map<String, SymmetrixMemberDevice> memberDeviceIndex = new HashMap<>();
	/**
	 * Lazy cache filled by getDirectorByPortWWN; it holds only WWNs that were found.
	 */
	private final Map<String, SymmetrixDirector> directorsByPortWWN = new HashMap<>();
	private final Map<String, SymmetrixDirector> directorsByIscsiName = new HashMap<>();
    /**
     * A TreeMap keeps device names in sorted order; lookups behave like the HashMap kept by LUN
     * WWN.
     */
    private final Map<String, SymmetrixRemoteLun> remoteLunByDeviceName =  new TreeMap<>();
    private final Map<String, SymmetrixRemoteLun> remoteLunByLunWwn =  new HashMap<>();
	
	/* Maps host disk group names to storage resource pool keys */
	private final Map<String, SymmetrixStorageResourcePool.SymKey> diskGroupNameToSrpMap = new HashMap<>();
	
	/* Some devices may have the same wwn as an external LUN; maps that wwn to the local device */
	private final Map<String, SymmetrixDevice.SymKey> devicesByEncapsulatedWwn = new HashMap<>();
	
	/**
	 * Rejects a null or empty id with SchemaException before any collection is built. Each child
	 * collection gets this instance as its parent, and the generation flag is derived from the id
	 * through Utils.
	 */
	SymmetrixInstance(SymmetrixModelRoot parent, String symId) throws SchemaException {
		super(parent, "Symmetrix");
		if (symId == null || symId.length() == 0) {
			throw new SchemaException(getNodeName() + " Type requires non-null id");
		}
		// The parent must be non-null here because its log prefix is read.
		logPrefix = parent.getLogPrefix();
		key = new SymmetrixInstance.SymKey(symId);
		this.symId = symId;
		deviceGroups = new SymmetrixDeviceGroups(this);
		directors = new SymmetrixDirectors(this);
		rdfDirectors = new SymmetrixRDFDirectors(this);
		disks = new SymmetrixDisks(this);
		devices = new SymmetrixDevices(this);
		linkSnaps = new SymmetrixLinkSnaps(this);
		pools = new SymmetrixDevicePools(this);
		hostAliases = new SymmetrixHostAliases(this);
		symAccessViews = new SymmetrixAccessViews(this);
		initiatorGroups = new SymmetrixInitiatorGroups(this);
		tiers = new SymmetrixFASTVPTiers(this);
		policies = new SymmetrixFASTVPPolicies(this);
		storageGroups = new SymmetrixStorageGroups(this);
		symSanPortInfo = new SymmetrixSanPorts(this);
		srps = new SymmetrixStorageResourcePools(this);
		isVmax3OrPowerMax = Utils.isVmax3OrPowerMaxSerialNumber(symId);
	}

	public String getSymId() {
		return symId;
	}

	public void setCacheMegabytes(Capacity cacheMegabytes) {
		this.cacheMegabytes = cacheMegabytes;
	}

	/// This is the entire size of the cache.
	public Capacity getCacheMegabytes() {
		return cacheMegabytes;
	}

	public void setSystemWpSlotsMax(Long systemWpSlotsMax) {
		this.systemWpSlotsMax = systemWpSlotsMax;
	}

	/// The maximum number of pending writes in the system.
	public Long getSystemWpSlotsMax() {
		return systemWpSlotsMax;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getFullVersion() {
		return fullVersion;
	}

	public void setFullVersion(String fullVersion) {
		this.fullVersion = fullVersion;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getRegisteredBuild() {
		return registeredBuild;
	}

	public void setRegisteredBuild(String registeredBuild) {
		this.registeredBuild = registeredBuild;
	}

	public String getPatchLevel() {
		return patchLevel;
	}

	public void setPatchLevel(String patchLevel) {
		this.patchLevel = patchLevel;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/** Determine by model if this is an all flash array model. */
	public boolean isVmaxAfa() {
		return isVmaxAfa(getModel());
	}

	static boolean isVmaxAfa(String model) {
		return StringUtils.isNotBlank(model) && VMAX_AFA_PATTERN.matcher(model).find();
	}

	/**
	 * Any value other than exactly "Disabled" counts as enabled, including null (never set) and
	 * other casings such as "disabled".
	 */
	public Boolean getMaskingEnabledForStorage() {
		return !"Disabled".equals(this.deviceMaskingConfiguration);
	}

	public String getDeviceMaskingConfiguration() {
		return deviceMaskingConfiguration;
	}

	public void setDeviceMaskingConfiguration(String deviceMaskingConfiguration) {
		this.deviceMaskingConfiguration = deviceMaskingConfiguration;
	}

	/** Note: This is the API version; the server version is kept separately. */
	public String getSymapiVersion() {
		return symapiVersion;
	}

	public void setSymapiVersion(String symapiVersion) {
		this.symapiVersion = symapiVersion;
	}

	public String getSymapiEdit() {
		return symapiEdit;
	}

	public void setSymapiEdit(String symapiEdit) {
		this.symapiEdit = symapiEdit;
	}

	public String getSymapiServerVersion() {
		return symapiServerVersion;
	}

	public void setSymapiServerVersion(String symapiServerVersion) {
		this.symapiServerVersion = symapiServerVersion;
	}

	public String getSymapiServerEdit() {
		return symapiServerEdit;
	}

	public void setSymapiServerEdit(String symapiServerEdit) {
		this.symapiServerEdit = symapiServerEdit;
	}

	public Boolean getUsingSymAccess() {
		return usingSymAccess;
	}

	public void setUsingSymAccess(Boolean symAccess) {
		this.usingSymAccess = symAccess;
	}

	/**
	 * When a director with an equal key exists, the caller's key is passed to its updateKey before
	 * it is returned; otherwise a new director is built and added. Either way one director per key
	 * is kept in directors.
	 */
	public SymmetrixDirector getOrCreateDirector(SymDirectorKey key) throws DataSourceErrorException {
        SymmetrixDirector director;

        if (directors.containsKey(key)) {
            director = directors.get(key);
            director.updateKey(key);
        } else {
            director = new SymmetrixDirector(this, key);
            directors.add(director);
        }

        return director;
    }

	/**
	 * RDF directors live in their own collection, separate from directors, so the same key may
	 * exist in both; the result is returned as its supertype SymmetrixDirector.
	 */
	public SymmetrixDirector getOrCreateRDFDirector(SymDirectorKey key) throws DataSourceErrorException {
        SymmetrixRDFDirector rdfDirector;

        if (rdfDirectors.containsKey(key)) {
            rdfDirector = rdfDirectors.get(key);
            rdfDirector.updateKey(key);
        } else {
            rdfDirector = new SymmetrixRDFDirector(this, key);
            rdfDirectors.add(rdfDirector);
        }

        return rdfDirector;
    }

    /**
     * The external-disk-group flag is used only when the disk is created; for a disk that already
     * exists it is ignored.
     */
    public SymmetrixDisk getOrCreateDisk(String name, boolean _externalDiskGroup) {
        SymmetrixDisk disk;

        SymmetrixDisk.SymKey diskKey = new SymmetrixDisk.SymKey(this.getKey(), name);
        if (disks.containsKey(diskKey)) {
            disk = disks.get(diskKey);
        } else {
            disk = new SymmetrixDisk(this, name, _externalDiskGroup);
            disks.add(disk);
        }

        return disk;
    }

    /**
     * Unlike the get-or-create methods, builds a new device on every call and does no lookup or
     * insertion into devices here.
     */
    public SymmetrixDevice createDevice(String name) {
        return new SymmetrixDevice(this, name, SymmetrixBaseDevice.MetaType.None);
    }

    public SymmetrixLinkSnap createLinkedSnapshot(String snapShotName, String sourceDeviceName, String linkedSnapName) {
    	return new SymmetrixLinkSnap(this, snapShotName, sourceDeviceName, linkedSnapName);	
    }
    
    public SymmetrixMetaDevice createMetaHeadDevice(String name) {
        return new SymmetrixMetaDevice(this, name);
    }

    /**
     * Package-private; a later member with the same name overwrites the earlier entry.
     */
    void addMemberDeviceToIndex(SymmetrixMemberDevice member) {
        memberDeviceIndex.put(member.getName(), member);
    }

    /**
     * Returns null when no member with that name was indexed.
     */
    public SymmetrixMemberDevice getMemberDeviceByName(String name) {
        return memberDeviceIndex.get(name);
    }

    public SymmetrixDevicePool getOrCreateDevicePool(String name) {
        SymmetrixDevicePool pool;

        SymmetrixDevicePool.SymKey poolKey = new SymmetrixDevicePool.SymKey(this.getKey(), name);

        if (pools.containsKey(poolKey)) {
            pool = pools.get(poolKey);
        } else {
            pool = new SymmetrixDevicePool(this, name);
            pools.add(pool);
        }

        return pool;
    }

    public SymmetrixHostAlias getOrCreateHostAlias(String hostWWN) {
        SymmetrixHostAlias alias;

        SymmetrixHostAlias.SymKey aliasKey = new SymmetrixHostAlias.SymKey(this.getKey(), hostWWN);
        if (hostAliases.containsKey(aliasKey)) {
            alias = hostAliases.get(aliasKey);
        } else {
        	alias = new SymmetrixHostAlias(this, hostWWN);
            hostAliases.add(alias);
        }

        return alias;
    }

    public SymmetrixAccessView getOrCreateSymAccessView(String viewName) {
        SymmetrixAccessView view;

        SymmetrixAccessView.SymKey viewKey = new SymmetrixAccessView.SymKey(this.getKey(), viewName);
        if (symAccessViews.containsKey(viewKey)) {
            view = symAccessViews.get(viewKey);
        } else {
        	view = new SymmetrixAccessView(this, viewName);
            symAccessViews.add(view);
        }

        return view;
    }

    public SymmetrixInitiatorGroup getOrCreateSymAccessInitiatorGroup(String groupName) {
        SymmetrixInitiatorGroup initiatorGroup;

        SymmetrixInitiatorGroup.SymKey initiatorGroupKey = new SymmetrixInitiatorGroup.SymKey(this.getKey(), groupName);
        if (initiatorGroups.containsKey(initiatorGroupKey)) {
            initiatorGroup = initiatorGroups.get(initiatorGroupKey);
        } else {
        	initiatorGroup = new SymmetrixInitiatorGroup(this, groupName);
            initiatorGroups.add(initiatorGroup);
        }

        return initiatorGroup;
    }

    public SymmetrixFASTVPPolicy getOrCreateFASTPolicy(String name) {
        SymmetrixFASTVPPolicy policy;

        SymmetrixFASTVPPolicy.SymKey policyKey = new SymmetrixFASTVPPolicy.SymKey(this.getKey(), name);
        if (policies.containsKey(policyKey)) {
            policy = policies.get(policyKey);
        } else {
            policy = new SymmetrixFASTVPPolicy(this, name);
            policies.add(policy);
        }

        return policy;
    }

    public SymmetrixFASTVPTier getOrCreateVPTier(String name) {
        SymmetrixFASTVPTier tier;

        SymmetrixFASTVPTier.SymKey tierKey = new SymmetrixFASTVPTier.SymKey(this.getKey(), name);
        if (tiers.containsKey(tierKey)) {
            tier = tiers.get(tierKey);
        } else {
            tier = new SymmetrixFASTVPTier(this, name);
            tiers.add(tier);
        }

        return tier;
    }
    
    public SymmetrixStorageGroup getOrCreateStorageGroup(String name) {
        SymmetrixStorageGroup storageGroup;

        SymmetrixStorageGroup.SymKey sgKey = new SymmetrixStorageGroup.SymKey(this.getKey(), name);
        if (storageGroups.containsKey(sgKey)) {
        	storageGroup = storageGroups.get(sgKey);
        } else {
        	storageGroup = new SymmetrixStorageGroup(this, name);
        	storageGroups.add(storageGroup);
        }

        return storageGroup;
    }

    /**
     * Returns without change when the set is null or holds no groups for this symId. Each matching
     * group is cloned into this model before it is added, so the objects in the unmerged set are
     * not reused here.
     */
    public void mergeDeviceGroups(SymmetrixDeviceGroupSet unmergedDeviceGroups) throws SchemaException {
        Set<SymmetrixDeviceGroup> deviceGroupSet = unmergedDeviceGroups != null ? unmergedDeviceGroups.getDeviceGroupBySymId(symId) : null;
        if (deviceGroupSet == null) {
            return;
        }
        for (SymmetrixDeviceGroup deviceGroup : deviceGroupSet) {
        	SymmetrixDeviceGroup newGroup = deviceGroup.cloneToModel(this);
            deviceGroups.add(newGroup);
        }
    }

    public SymmetrixDeviceGroups getDeviceGroups() {
        return deviceGroups;
    }

    public SymmetrixDirectors getDirectors() {
        return directors;
    }

    public SymmetrixRDFDirectors getRDFDirectors() {
        return rdfDirectors;
    }

    public SymmetrixDisks getDisks() {
        return disks;
    }

    public SymmetrixDevices getDevices() {
        return devices;
    }

    public SymmetrixLinkSnaps getLinkSnaps() {
        return linkSnaps;
    }

    public SymmetrixDevicePools getDevicePools() {
        return pools;
    }

    public SymmetrixHostAliases getHostAliases() {
        return hostAliases;
    }
    
    public SymmetrixAccessViews getSymAccessViews() {
        return symAccessViews;
    }

    public SymmetrixInitiatorGroups getInitiatorGroups() {
        return initiatorGroups;
    }

    public SymmetrixFASTVPTiers getVPTiers() {
        return tiers;
    }

    public SymmetrixFASTVPPolicies getFASTPolicies() {
        return policies;
    }

    public SymmetrixStorageGroups getStorageGroups() {
        return storageGroups;
    }

    public SymmetrixDirector getDirectorByIscsiName(String iScsiName) {
        return directorsByIscsiName.get(iScsiName);
    }

    public void addDirectorByIscsiName(String iScsiName, SymmetrixDirector symmetrixDirector) {
       directorsByIscsiName.put(iScsiName, symmetrixDirector);
    }

    /**
     * On a cache miss, scans both front-end and RDF directors and their ports for an exact,
     * case-sensitive WWN match. The first match is cached and returned; a miss is not cached, so
     * repeated lookups of an unknown WWN rescan every time. The scan set is a HashSet, so if two
     * directors share a WWN, which one is found first is not fixed.
     */
    public SymmetrixDirector getDirectorByPortWWN(final String portWWN) {
        SymmetrixDirector director = null;
        if (!directorsByPortWWN.containsKey(portWWN))
        {
            final Set<SymmetrixDirector> fullDirectorSet = new HashSet<>();
            fullDirectorSet.addAll(directors.values());
            fullDirectorSet.addAll(rdfDirectors.values());
            for (SymmetrixDirector test : fullDirectorSet)
            {
                for (SymmetrixPort port : test.getPorts().values()) {
                    if (port.getPortWWN().equals(portWWN)) {
                        directorsByPortWWN.put(portWWN, test);
                        director = test;
                        // This break leaves only the port loop; the check below is needed to stop
                        // the director loop as well.
                        break;
                    }
                }
                if (director != null)
                {
                    break;
                }
            }
        }
        else
        {
            // Cache hit: the director found by an earlier scan is returned without rescanning.
            director = directorsByPortWWN.get(portWWN);
        }

        return director;
    }

    public SymmetrixSanPorts getSymSanPortInfo() {
        return symSanPortInfo;
    }

    /// Removes devices that were referenced but never received a device configuration.
    public void cleanUpDevices() {
    	TreeSet<SymmetrixDevice.SymKey> deviceKeysToRemove = new TreeSet<>();
    	int badCount = 0;
    	SymmetrixDevice device;
        for (Iterator<SymmetrixDevice> iter = devices.values().iterator(); iter.hasNext(); )
		{
			device = iter.next();
			if (device.getDeviceConfig() == null)
			{
				++badCount;
				deviceKeysToRemove.add(device.getKey());
			}
		}
		// The count is logged only at debug level, and only when something was found.
		if (badCount > 0 && logger.isDebugEnabled()) {
            logger.debug(logPrefix + " Found " + badCount + " unprocessed device references on sym: " + symId);
        }
		deviceKeysToRemove.forEach(devices::remove);
    }
    
    
    
    /**
     * Returns the live map, which callers fill directly; clear() leaves it untouched.
     */
    public Map<String, SymmetrixStorageResourcePool.SymKey> getDiskGroupNameToSrpMap() {
		return diskGroupNameToSrpMap;
	}

	/**
	 * Returns the live map, which callers fill directly; clear() leaves it untouched.
	 */
	public Map<String, SymmetrixDevice.SymKey> getDevicesByEncapsulatedWwn() {
		return devicesByEncapsulatedWwn;
	}

	@SuppressWarnings("RedundantThrows")
	@Override protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
		super.marshallAttributes(writer);
		addAttribute(writer, "symId", symId);
		addAttribute(writer, "versionNumber", versionNumber);
		addAttribute(writer, "registeredBuild", registeredBuild);
		addAttribute(writer, "version", version);
		addAttribute(writer, "fullVersion", fullVersion);
		addAttribute(writer, "patchLevel", patchLevel);
		addAttribute(writer, "timestamp", timestamp);
		addAttribute(writer, "deviceMaskingConfiguration", deviceMaskingConfiguration);
		addAttribute(writer, "model", model);
		addAttribute(writer, "usingSymAccess", usingSymAccess);
		addAttribute(writer, "symapiVersion", symapiVersion);
		addAttribute(writer, "symapiEdit", symapiEdit);
		addAttribute(writer, "symapiServerVersion", symapiServerVersion);
		addAttribute(writer, "symapiServerEdit", symapiServerEdit);
		if (cacheMegabytes != null) {
			addAttribute(writer, "cacheMegabytes", Long.valueOf(cacheMegabytes.value(Capacity.Unit.MB_1024)));
		}
		addAttribute(writer, "systemWpSlotsMax", systemWpSlotsMax);
	}

	@SuppressWarnings("RedundantThrows")
	@Override protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
		addAllChildrenUnderNode(writer, "Directors", directors.values(), tabs);
		addAllChildrenUnderNode(writer, "RDFDirectors", rdfDirectors.values(), tabs);
		addAllChildrenUnderNode(writer, "Disks", disks.values(), tabs);
		addAllChildrenUnderNode(writer, "DevicePools", pools.values(), tabs);
		addAllChildrenUnderNode(writer, "Devices", devices.values(), tabs);
		addAllChildrenUnderNode(writer, "Snapvxs", linkSnaps.values(), tabs);
		if (!symAccessViews.isEmpty()) {
			addAllChildrenUnderNode(writer, "SymAccessViews", symAccessViews.values(), tabs);
		}

        if (!hostAliases.isEmpty()) {
			addAllChildrenUnderNode(writer, "HostAliases", hostAliases.values(), tabs);
		}

        if (!deviceGroups.isEmpty()) {
			addAllChildrenUnderNode(writer, "DeviceGroups", deviceGroups.values(), tabs);
		}

        if (!initiatorGroups.isEmpty()) {
			addAllChildrenUnderNode(writer, "InitiatorGroups", initiatorGroups.values(), tabs);
		}

        if (!tiers.isEmpty()) {
			addAllChildrenUnderNode(writer, "VPTiers", tiers.values(), tabs);
		}

        if (!policies.isEmpty()) {
			addAllChildrenUnderNode(writer, "FASTPolicies", policies.values(), tabs);
		}

        if (!storageGroups.isEmpty()) {
			addAllChildrenUnderNode(writer, "StorageGroups", storageGroups.values(), tabs);

		}

        if (!symSanPortInfo.isEmpty()) {
			addAllChildrenUnderNode(writer, "RemoteSanPorts", symSanPortInfo.values(), tabs);
		}

        if (!srps.isEmpty()) {
			addAllChildrenUnderNode(writer, "StorageResourcePools", srps.values(), tabs);
		}
	}


	/**
	 * Set once in the constructor from symId, so the key never changes for the life of the
	 * instance.
	 */
	@Override public SymKey getKey() {
		return key;
	}

	/**
	 * Builds a new port each call without adding it to symSanPortInfo here.
	 */
	public SymmetrixSanPort createSymmetrixSanPort(String port_wwn, String local_director, String local_port, String vendor) {
		return new SymmetrixSanPort(this, port_wwn, local_director, local_port, vendor);
	}

    /**
     * Keyed by device number; a later put for the same number replaces the earlier LUN.
     */
    public void addRemoteLunByDeviceName(String deviceNumber, SymmetrixRemoteLun remoteLun) {
        remoteLunByDeviceName.put(deviceNumber, remoteLun);
    }
    public SymmetrixRemoteLun getRemoteLunByDeviceName(String deviceNumber) {
        return remoteLunByDeviceName.get(deviceNumber);
    }
    /**
     * A later put for the same LUN WWN replaces the earlier LUN.
     */
    public void addRemoteLunByLunWwn(String lunWwn, SymmetrixRemoteLun remoteLun) {
        remoteLunByLunWwn.put(lunWwn, remoteLun);
    }
    public SymmetrixRemoteLun getRemoteLunByLunWwn(String lunWwn) {
        return remoteLunByLunWwn.get(lunWwn);
    }

	/**
	 * Resets the child collections and lookup indexes of this SymmetrixInstance.
	 */
	public void clear() {
		// Empties every child collection and the five lookup maps. Scalar attributes such as
		// version and model, and the disk-group and encapsulated-WWN maps, keep their values.
		deviceGroups.clear();
		directors.clear();
		rdfDirectors.clear();
		disks.clear();
		pools.clear();
		devices.clear();
		linkSnaps.clear();
		srps.clear();
		hostAliases.clear();
		symAccessViews.clear();
		initiatorGroups.clear();
		symSanPortInfo.clear();
		tiers.clear();
		policies.clear();
		storageGroups.clear();
		memberDeviceIndex.clear();
		directorsByPortWWN.clear();
		directorsByIscsiName.clear();
        remoteLunByDeviceName.clear();
        remoteLunByLunWwn.clear();
	}

    /**
     * Same get-or-create pattern as the other collections: the key combines this instance's key
     * with the pool name, so names only need to be unique within one array.
     */
    public SymmetrixStorageResourcePool getOrCreateSrp(String name) {
        SymmetrixStorageResourcePool srp;

        final SymmetrixStorageResourcePool.SymKey srpKey = new SymmetrixStorageResourcePool.SymKey(this.getKey(), name);
        if (srps.containsKey(srpKey)) {
            srp = srps.get(srpKey);
        } else {
            srp = new SymmetrixStorageResourcePool(this, name);
            srps.add(srp);
        }

        return srp;
    }

    public SymmetrixStorageResourcePools getSrps() { return srps; }

	/**
	 * Inclusive and null-safe: 5876 gives false, 5977 and 5978 give true, and a null version gives
	 * false.
	 */
	public boolean isEnginuity5977AndAbove() {
		if (version != null && version >= ENGINUITY_5977){
			return true;
		}
		return false;
	}

	public boolean isSE80AndAbove() {
		return isSEVersionAndAbove("8.0");
	}

	public boolean isSE812AndAbove() {
		return isSEVersionAndAbove("8.1.2");
	}

	/**
	 * Prefers the server version unless it equals "unavailable" in any case, in which case it uses
	 * the API version. A null server version skips straight to the parent's SE version, and so
	 * does a null API version. If all are null the answer is false; otherwise VersionComparator
	 * decides, and equal versions count as at or above.
	 */
	private boolean isSEVersionAndAbove(String seVersion) {
		String versionToCompare;
		if (!"unavailable".equalsIgnoreCase(symapiServerVersion)){
			versionToCompare = symapiServerVersion;
		} else {
			versionToCompare = symapiVersion;
		}
		if (versionToCompare == null) {
			versionToCompare = getParent().getSeVersion();
		}

		return versionToCompare != null && VersionComparator.compareVersions(versionToCompare, seVersion) >= 0;
	}
	/**
	 * Fixed at construction from the serial number; it does not depend on model or version.
	 */
	public boolean isVmax3OrPowerMax() {
		return isVmax3OrPowerMax;
	}
}
