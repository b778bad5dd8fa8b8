/*
 * Models one storage cluster as a node in the XML tree under IsilonClusterRoot, identified by an
 * immutable GUID key. Setters fill its scalar attributes, and the OneFS version flags are derived
 * from the stored version string. The constructor creates nine child collections, and the create
 * methods build child elements with this cluster as parent. When the tree is written out, the
 * marshalling overrides emit this cluster's attributes and then each collection's values, so the
 * output holds whatever the collections contain at that moment.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * The single cluster element of the model, keyed by GUID. It owns every child collection and
 * marshals its attributes first, then its children.
 */
public class IsilonCluster extends XMLNode<IsilonClusterRoot> {
    private final IsilonClusterKey key;
    private String name;
    private String version;
    private Float snapshotReserve;
    private String snapshotTotal;
    /**
     * The three capacities stay null until their setters run; nothing here defaults them to an
     * empty Capacity.
     */
    private Capacity usedCapacity;
    private Capacity availableCapacity;
    private Capacity vhsCapacity;
    private final Map<String, Boolean> licensedModules;
    // OneFS version flags
    private boolean isRunningOneFsV8OrGreater = false;
    /**
     * Derived rather than set directly: only setRunningOneFsV8OrGreater can turn this on, and only
     * after a version has been stored.
     */
    private boolean isRunningOneFsV81OrGreater = false;
    
    // Collections
    private final IsilonNodes nodes;
    private final IsilonNFSExports nfsExports;
    private final IsilonSMBShares smbShares;
    private final IsilonDiskPools diskPools;
    private final IsilonSmartPools smartPools;
    private final IsilonQuotas quotas;
    private final IsilonSnapshots snapshots;
    private final IsilonZones zones;
    private final IsilonFileSystems fileSystems;

    /**
     * Package-private, so clusters are built through IsilonClusterRoot.createCluster. Every
     * collection starts empty with this cluster as parent.
     */
    IsilonCluster(IsilonClusterRoot parent, String guid) {
        super(parent, IsilonCluster.class.getSimpleName());

        // The key is final and built once, so the cluster's GUID, and with it equality and
        // ordering, cannot change after construction.
        this.key = new IsilonClusterKey(guid);

        this.licensedModules = new LinkedHashMap<>();
        // Collections
        nodes = new IsilonNodes(this);
        nfsExports = new IsilonNFSExports(this);
        smbShares = new IsilonSMBShares(this);
        diskPools = new IsilonDiskPools(this);
        smartPools = new IsilonSmartPools(this);
        quotas = new IsilonQuotas(this);
        snapshots = new IsilonSnapshots(this);
        zones = new IsilonZones(this);
        fileSystems = new IsilonFileSystems(this);
    }

    @Override
    public IsilonClusterKey getKey() {
        return key;
    }

    public String getGUID() {
        return key.getGuid();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isV7orGreater() {
        return (VersionComparator.compareVersions(version, "7.0.0.0") >= 0);
    }

    public boolean isV71orGreater() {
        return (VersionComparator.compareVersions(version, "7.1.0.0") >= 0);
    }

    public boolean isRunningOneFsV8OrGreater() {
        return isRunningOneFsV8OrGreater;
    }

    public boolean isRunningOneFsV81OrGreater() {
        return isRunningOneFsV81OrGreater;
    }

    /**
     * The 8.1 flag comes from the stored version, not from the argument. Set the version first, or
     * the flag stays false. The flag is only ever set to true here and never cleared.
     */
    public void setRunningOneFsV8OrGreater(boolean isRunningOneFsV8OrGreater) {
        this.isRunningOneFsV8OrGreater = isRunningOneFsV8OrGreater;
        // isNotEmpty skips the comparison when the version is null or empty, leaving the 8.1 flag
        // at its current value.
        if (StringUtils.isNotEmpty(version) && VersionComparator.compareVersions(version, "v8.1.0.0") >= 0) {
            this.isRunningOneFsV81OrGreater = true;
        }
    }

    public Float getSnapshotReserve() {
        return snapshotReserve;
    }

    public void setSnapshotReserve(Float snapshotReserve) {
        this.snapshotReserve = snapshotReserve;
    }

    public String getSnapshotTotal() {
        return snapshotTotal;
    }

    public void setSnapshotTotal(String snapshotTotal) {
        this.snapshotTotal = snapshotTotal;
    }

    public Capacity getUsedCapacity() {
        return usedCapacity;
    }

    public void setUsedCapacity(Capacity usedCapacity) {
        this.usedCapacity = usedCapacity;
    }

    public Capacity getAvailableCapacity() {
        return availableCapacity;
    }

    public void setAvailableCapacity(Capacity availableCapacity) {
        this.availableCapacity = availableCapacity;
    }

    public Capacity getVhsCapacity() {
        return vhsCapacity;
    }

    public void setVhsCapacity(Capacity vhsCapacity) {
        this.vhsCapacity = vhsCapacity;
    }

    public IsilonNode createNode(int nodeId) {
        // Each call builds a new instance with this cluster as its parent; the same holds for
        // every create method below.
        return new IsilonNode(this, nodeId);
    }

    public IsilonNodes getNodes() {
        return nodes;
    }

    public IsilonSMBShare createSMBShare(String path) {
        return new IsilonSMBShare(this, path);
    }

    public IsilonSMBShares getSMBShares() {
        return smbShares;
    }

    public IsilonNFSExport createNFSExport(String path) {
        return new IsilonNFSExport(this, path);
    }

    public IsilonNFSExports getNFSExports() {
        return nfsExports;
    }

    public IsilonDiskPool createDiskPool(String name) {
        return new IsilonDiskPool(this, name);
    }

    public IsilonDiskPools getDiskPools() {
        return diskPools;
    }

    public IsilonSmartPool createSmartPool(String name) {
        return new IsilonSmartPool(this, name);
    }

    public IsilonSmartPools getSmartPools() {
        return smartPools;
    }

    /**
     * Returns the live map, so callers add modules directly. Insertion order is kept and becomes
     * the order of the Module elements.
     */
    public Map<String, Boolean> getLicensedModules() {
        return licensedModules;
    }

    public IsilonQuota createQuota(IsilonQuota.IsilonQuotaType type, String userOrGroup, String path) {
        return new IsilonQuota(this, type, userOrGroup, path);
    }

    public IsilonQuotas getQuotas() {
        return quotas;
    }

    public IsilonSnapshot createSnapshot(String name) {
        return new IsilonSnapshot(this, name);
    }

    public IsilonZone createZone(String name) {
        return new IsilonZone(this, name);
    }

    public IsilonZones getZones() {
        return zones;
    }

    public IsilonSnapshots getSnapshots() {
        return snapshots;
    }
    
    public IsilonFileSystem createFilesystem(String name) {
    	return new IsilonFileSystem(this, name);
    }
    
    public IsilonFileSystems getFilesystems() {
    	return fileSystems;
    }

    public Set<String> getAllExternalIPAddresses() {
        Set<String> allExternalIPAddresses = new TreeSet<>();
        // Only nodes present in the nodes collection at call time contribute; later additions need
        // another call.
        for (IsilonNode node : nodes.values()) {
            allExternalIPAddresses.addAll(node.getExternalIPAddresses());
        }
        
        return allExternalIPAddresses;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        // The base attributes are written before GUID, so they lead the element's attribute list.
        super.marshallAttributes(writer);

        // Attribute order is fixed as written, and the attribute names are literal strings, two of
        // which contain a space.
        addAttribute(writer, "GUID", key.getGuid());
        addAttribute(writer, "Name", name);
        addAttribute(writer, "Version", version);
        addAttribute(writer, "VHS Capacity", vhsCapacity);
        addAttribute(writer, "Used Capacity", usedCapacity);
        addAttribute(writer, "Available Capacity", availableCapacity);
        addAttribute(writer, "SnapshotReserve", snapshotReserve);
        addAttribute(writer, "SnapshotTotal", snapshotTotal);
    }

	@Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Each collection is written under its own group element, in the order listed; licensed
        // modules come last.
        super.marshallChildren(writer, tabs);

        // Each group element is given the live values of its collection, so anything added after
        // marshalling starts may or may not appear.
        addAllChildrenUnderNode(writer, "Nodes", nodes.values(), tabs);
        addAllChildrenUnderNode(writer, "NFSExports", nfsExports.values(), tabs);
        addAllChildrenUnderNode(writer, "SMBShares", smbShares.values(), tabs);
        addAllChildrenUnderNode(writer, "DiskPools", diskPools.values(), tabs);
        addAllChildrenUnderNode(writer, "SmartPools", smartPools.values(), tabs);
        addAllChildrenUnderNode(writer, "Quotas", quotas.values(), tabs);
        addAllChildrenUnderNode(writer, "Snapshots", snapshots.values(), tabs);
        addAllChildrenUnderNode(writer, "Zones", zones.values(), tabs);
        addAllChildrenUnderNode(writer, "Filesystems", fileSystems.values(), tabs);
        marshallLicensedModules(writer, tabs);
    }

    /**
     * Writes one self-closing Module element per entry, for example moduleName="X"
     * isLicensed="true". Every value must be non-null, because toString is called on it.
     */
    protected final void marshallLicensedModules(Writer writer, int tabs) throws IOException {
        // Entries come out in the map's insertion order, and an empty map writes nothing.
        for(Map.Entry<String, Boolean> moduleEntry : licensedModules.entrySet()) {
            addTabulation(writer, tabs);
            writer.append("<Module ");
            // The module name is appended exactly as stored, without any conversion.
            writer.append("moduleName=\"").append(moduleEntry.getKey()).append("\" ");
            // Boolean.toString gives the literal text "true" or "false".
            writer.append("isLicensed=\"").append(moduleEntry.getValue().toString()).append("\" ");
            // The line separator comes from the inherited lineSeperator field, so every Module
            // element ends its own line.
            writer.append("/>").append(lineSeperator);
        }
    }

    /**
     * Equality, hash and ordering all use the GUID alone, compared case-sensitively. The GUID must
     * be non-null, or these methods throw.
     */
    public static final class IsilonClusterKey implements Key<IsilonClusterKey> {
        private final String guid;

        public IsilonClusterKey(String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return this.guid;
        }

        @Override
        public String toString() {
            return getGuid();
        }
        
        @Override
        public int compareTo(IsilonClusterKey o) {
        	// String.compareTo orders by UTF-16 code units, so upper-case letters sort before
        	// lower-case: "A1" comes before "a1".
        	return guid.compareTo(o.guid);
        }
        
        @Override
        public int hashCode() {
        	// Consistent with equals, since both rely only on the GUID string.
        	return this.guid.hashCode();
        }
        
        @Override
        public boolean equals(Object o) {
         	if (this == o) return true;
        	// Comparing classes rejects any non-key object; the class is final, so no subclass can
        	// reach this check.
        	if(o == null || getClass() != o.getClass()) return false;
        	
        	IsilonClusterKey isilonClusterKey = (IsilonClusterKey) o;
        	// Plain String.equals, so GUIDs that differ only in letter case are different keys.
        	if (!guid.equals(isilonClusterKey.guid)) return false;
        	
        	return true;
        }
    }

}
