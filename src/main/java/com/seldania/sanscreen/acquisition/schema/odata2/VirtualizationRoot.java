/*
 * Declares the container for one virtualization data source's inventory. It offers a device key, a
 * getter for each keyed collection and a create method for each node type. The collections cover
 * servers, machines, datastores, LUNs, disks, paths, hosts, NAS shares and the machine-to-disk,
 * host-to-share and datastore-to-share links. The create methods declare SchemaException because
 * creating a node can fail validation, as the VirtualPath, VirtualServer and VmLun constructors
 * show. A caller builds a node with create and then fills in its optional values through setters.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.DeviceKey;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

public interface VirtualizationRoot extends OData2Root {

    public DeviceKey getDeviceKey();

    public void setDeviceKey(DeviceKey deviceKey);

    public VirtualServers getVirtualServers();

    public VirtualMachines getVirtualMachines();

    VirtualServer createVirtualServer(String virtualCenterIP, Host.HostKey host) throws SchemaException;

    VirtualMachine createVirtualMachine(String moid, String managementIp) throws SchemaException;

    public DataStores getDataStores();

    public VmLuns getVirtualLuns();

    public DataStore createVirtualDataStore(String oid, String virtualCenterIP) throws SchemaException;

    public VmLun createVmLun(String oid, String virtualCenterIP) throws SchemaException;

    VirtualDisks getVirtualDisks();

    VirtualDisk createVirtualDisk(String moid, String virtualCenterIP) throws SchemaException;

    VirtualMachineToDisks getVirtualMachineToDisks();

    VirtualMachineToDisk createVirtualMachineToDisk(VirtualMachine.VirtualMachineKey vmkey, VirtualDisk.VirtualDiskKey vdiskKey) throws SchemaException;

    VirtualPaths getVirtualPaths();

    /**
     * The oid becomes the path's MOID and lunOid its LUN key, and VirtualPath.Key requires all
     * three arguments.
     */
    VirtualPath createVirtualPath(String oid, VmLun.Key lunOid, String virtualCenterIP) throws SchemaException;

    Hosts getHosts();

    Host createHost(String oid) throws SchemaException;

    NasShare createNasShare(String virutalCenterIp, String fileIp, String sharePath, NasShare.Type type) throws SchemaException;

    NasShares getNasShares();

    HostToNasShare createHostToNasShare(Host.HostKey hostKey, NasShare.NasShareKey nasShareKey) throws SchemaException;

    HostToNasShares getHostToNasShares();

    DataStoreToNasShare createDataStoreToNasShare(DataStore.DataStoreKey dataStoreKey, NasShare.NasShareKey nasShareKey) throws SchemaException;

    DataStoreToNasShares getDataStoreToNasShares();

}
