/*
 * Implements the virtualization root by owning one collection per node type, each created with
 * this root as its parent. The create methods only forward their arguments to package-private node
 * constructors, so validation errors surface as SchemaException from those constructors.
 * doMarshallChildren writes every collection in a fixed group order. checkIntegrity cross-checks
 * LUNs against paths and datastores and reports all problems in one IntegrityException.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VirtualizationRootImpl extends OData2RootXMLNode implements VirtualizationRoot {

    /**
     * Each collection is built in a field initializer with this root as its parent, and
     * initializers run after the OData2RootXMLNode constructor. All of these fields are final, so
     * the getters always return the same instances.
     */
    private final VirtualServers servers = new VirtualServers(this);
    private final VirtualMachines machines = new VirtualMachines(this);
    private final DataStores dataStores = new DataStores(this);
    private final VmLuns luns = new VmLuns(this);
    private final Hosts hosts = new Hosts(this);
    private final VirtualDisks disks = new VirtualDisks(this);
    private final VirtualMachineToDisks machinesToDisks = new VirtualMachineToDisks(this);
    private final VirtualPaths paths = new VirtualPaths(this);
    private final NasShares nasShares = new NasShares(this);
    private final HostToNasShares hostToNasShares = new HostToNasShares(this);
    private final DataStoreToNasShares dataStoreToNasShares = new DataStoreToNasShares(this);

    /**
     * Stays null until setDeviceKey is called; nothing in this class requires it to be set.
     */
    private DeviceKey deviceKey = null;

    protected VirtualizationRootImpl(final long originatorID, final String originatorType, final String dataSourceName) throws SchemaException {
        super(originatorID, originatorType, dataSourceName);
    }

    @Override
    public DeviceKey getDeviceKey() {
        return deviceKey;
    }

    @Override
    public void setDeviceKey(final DeviceKey deviceKey) {
        this.deviceKey = deviceKey;
    }

    @Override
    public VirtualServers getVirtualServers() {
        return servers;
    }

    @Override
    public VirtualServer createVirtualServer(String virtualCenterIP, Host.HostKey host) throws SchemaException {
        // The arguments are reordered to match the VirtualServer constructor, which takes the host
        // before the IP.
        return new VirtualServer(this, host, virtualCenterIP);
    }

    @Override
    public VirtualMachines getVirtualMachines() {
        return machines;
    }

    @Override
    public VirtualMachine createVirtualMachine(String moid, String managementIp) throws SchemaException {
        return new VirtualMachine(this, moid, managementIp);
    }

    @Override
    public DataStores getDataStores() {
        return dataStores;
    }

    @Override
    public DataStore createVirtualDataStore(final String oid, final String virtualCenterIP) throws SchemaException {
        return new DataStore(this, oid, virtualCenterIP);
    }

    @Override
    public VmLuns getVirtualLuns() {
        return luns;
    }

    @Override
    public VmLun createVmLun(final String oid, final String virtualCenterIP) throws SchemaException {
        // The virtualCenterIP argument fills VmLun's managementIp slot, so a LUN's key is its MOID
        // plus that IP.
        return new VmLun(this, oid, virtualCenterIP);
    }

    @Override
    public NasShares getNasShares() {
        return nasShares;
    }

    @Override
    public Hosts getHosts() {
        return hosts;
    }

    @Override
    public Host createHost(String ips) throws SchemaException {
        // The parameter named ips is the oid of the interface method and goes straight to Host.
        return new Host(this, ips);
    }

    @Override
    public NasShare createNasShare(String virutalCenterIp, String fileIp, String sharePath, NasShare.Type type) throws SchemaException {
        return new NasShare(this, virutalCenterIp, fileIp, sharePath, type);
    }

    @Override
    public VirtualDisks getVirtualDisks() {
        return disks;
    }

    @Override
    public VirtualDisk createVirtualDisk(String moid, String virtualCenterIP) throws SchemaException {
        return new VirtualDisk(this, moid, virtualCenterIP);
    }

    @Override
    public VirtualMachineToDisks getVirtualMachineToDisks() {
        return machinesToDisks;
    }

    @Override
    public VirtualMachineToDisk createVirtualMachineToDisk(VirtualMachine.VirtualMachineKey vmkey, VirtualDisk.VirtualDiskKey vdiskKey) throws SchemaException {
        return new VirtualMachineToDisk(this, vmkey, vdiskKey);
    }

    @Override
    public VirtualPaths getVirtualPaths() {
        return paths;
    }

    @Override
    public VirtualPath createVirtualPath(String oid, VmLun.Key lunOid, String virtualCenterIP) throws SchemaException {
        return new VirtualPath(this, oid, lunOid, virtualCenterIP);
    }

    @Override
    public HostToNasShare createHostToNasShare(Host.HostKey hostKey, NasShare.NasShareKey nasShareKey) throws SchemaException {
        return new HostToNasShare(this, hostKey, nasShareKey);
    }

    @Override
    public HostToNasShares getHostToNasShares() {
        return hostToNasShares;
    }

    @Override
    public DataStoreToNasShare createDataStoreToNasShare(DataStore.DataStoreKey dataStoreKey, NasShare.NasShareKey nasShareKey) throws SchemaException {
        return new DataStoreToNasShare(this, dataStoreKey, nasShareKey);
    }

    @Override
    public DataStoreToNasShares getDataStoreToNasShares() {
        return dataStoreToNasShares;
    }

    @Override
    protected void doMarshallChildren(final Writer writer, int tabs) throws IOException, SchemaException {
        // Groups are written in this order, each through its collection's values(). Reordering
        // these lines reorders the elements in the output. Within a group, the order is whatever
        // values() yields.
        addAllChildren(writer, hosts.values(), tabs);
        addAllChildren(writer, servers.values(), tabs);
        addAllChildren(writer, machines.values(), tabs);
        addAllChildren(writer, dataStores.values(), tabs);
        addAllChildren(writer, luns.values(), tabs);
        addAllChildren(writer, disks.values(), tabs);
        addAllChildren(writer, machinesToDisks.values(), tabs);
        addAllChildren(writer, paths.values(), tabs);
        addAllChildren(writer, nasShares.values(), tabs);
        addAllChildren(writer, hostToNasShares.values(), tabs);
        addAllChildren(writer, dataStoreToNasShares.values(), tabs);
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        // Sized to the number of paths, since at most one LUN key is added per path.
        final Set<VmLun.Key> pathLansKeys = new HashSet<>(paths.size());
        final Set<VmLun.Key> lunsWithOutPath = new HashSet<>();
        // Taken once before the loop; each LUN's datastore reference is tested against this set.
        final Set<DataStore.DataStoreKey> dataStoreKeys = dataStores.keySet();
        final Set<DataStore.DataStoreKey> nonExistDataStore = new HashSet<>();

        // Collects every LUN key that any path references. Duplicates collapse, since the set
        // relies on VmLun.Key equals and hashCode.
        for (final VirtualPath path : paths.values()) {
            pathLansKeys.add(path.getLun());
        }
        // Each LUN is checked twice: once for having at least one path, and once for pointing at a
        // datastore that exists. A path whose LUN is absent from luns is not reported by this
        // check.
        for (final VmLun lun : luns.values()) {
            if (!pathLansKeys.contains(lun.getKey())) {
                lunsWithOutPath.add(lun.getKey());
            }
            DataStore.DataStoreKey dataStoreKeyFromLun = lun.getDataStore();
            // data store key can be null - so throw exception only if data store key is not null and the data store map does not contained it
            if ((dataStoreKeyFromLun != null) && !dataStoreKeys.contains(lun.getDataStore())) {
                nonExistDataStore.add(lun.getDataStore());
            }
        }
        // Both kinds of problem are gathered before throwing, so one exception lists all of them.
        // Example: a LUN (m1, ip1) with no path and a LUN pointing at absent datastore key D give
        // a message with both the LUN list and D. With no LUNs at all, nothing is thrown.
        if ((lunsWithOutPath.size() > 0) || (nonExistDataStore.size() > 0)) {
            throw new IntegrityException(
                    ((lunsWithOutPath.size() != 0) ? "The luns:" + Arrays.toString(lunsWithOutPath.toArray()) + " does not have any virtual path \n" : "") +
                            ((nonExistDataStore.size() != 0) ? "Luns that point to non existing datastor"
                                    + Arrays.toString(nonExistDataStore.toArray()) : ""));
        }
    }
}
