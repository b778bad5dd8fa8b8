package com.seldania.sanscreen.server.interfaces.remote;

import com.seldania.sanscreen.server.interfaces.annotations.InvalidatedBy;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.dr.InternalVolumeReplica;
import com.seldania.sanscreen.server.interfaces.data.dr.QtreeReplica;
import com.seldania.sanscreen.server.interfaces.data.dr.VolumeReplica;
import com.seldania.sanscreen.server.interfaces.data.inventory.Adapter;
import com.seldania.sanscreen.server.interfaces.data.inventory.Application;
import com.seldania.sanscreen.server.interfaces.data.inventory.AutoTierPolicy;
import com.seldania.sanscreen.server.interfaces.data.inventory.Connectivity;
import com.seldania.sanscreen.server.interfaces.data.inventory.Controller;
import com.seldania.sanscreen.server.interfaces.data.inventory.DeviceGroup;
import com.seldania.sanscreen.server.interfaces.data.inventory.Disk;
import com.seldania.sanscreen.server.interfaces.data.inventory.Fabric;
import com.seldania.sanscreen.server.interfaces.data.inventory.FcNameServerEntry;
import com.seldania.sanscreen.server.interfaces.data.inventory.Generic;
import com.seldania.sanscreen.server.interfaces.data.inventory.Host;
import com.seldania.sanscreen.server.interfaces.data.inventory.InternalVolume;
import com.seldania.sanscreen.server.interfaces.data.inventory.IvrZone;
import com.seldania.sanscreen.server.interfaces.data.inventory.Port;
import com.seldania.sanscreen.server.interfaces.data.inventory.Qtree;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.server.interfaces.data.inventory.StorageNode;
import com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool;
import com.seldania.sanscreen.server.interfaces.data.inventory.Switch;
import com.seldania.sanscreen.server.interfaces.data.inventory.SwitchType;
import com.seldania.sanscreen.server.interfaces.data.inventory.Tape;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.server.interfaces.data.inventory.VolumeDynamicAttributes;
import com.seldania.sanscreen.server.interfaces.data.inventory.VolumeMap;
import com.seldania.sanscreen.server.interfaces.data.inventory.VolumeMask;
import com.seldania.sanscreen.server.interfaces.data.inventory.VolumeMember;
import com.seldania.sanscreen.server.interfaces.data.inventory.Zone;
import com.seldania.sanscreen.server.interfaces.data.inventory.ZoneMember;
import com.seldania.sanscreen.server.interfaces.data.inventory.ZoneSet;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.DataStore;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.Hypervisor;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.VirtualMachine;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.VirtualMachineDisk;
import com.seldania.sanscreen.server.interfaces.data.inventory.iscsi.IscsiNetworkPortal;
import com.seldania.sanscreen.server.interfaces.data.inventory.iscsi.IscsiNetworkPortalGroup;
import com.seldania.sanscreen.server.interfaces.data.inventory.iscsi.IscsiNode;
import com.seldania.sanscreen.server.interfaces.data.inventory.iscsi.IscsiSecurityInfo;
import com.seldania.sanscreen.server.interfaces.data.inventory.iscsi.IscsiSession;
import com.seldania.sanscreen.server.interfaces.data.inventory.nas.FileShare;
import com.seldania.sanscreen.server.interfaces.data.inventory.nas.Quota;
import com.seldania.sanscreen.server.interfaces.data.inventory.nas.Share;
import com.seldania.sanscreen.server.interfaces.data.inventory.nas.ShareInitiator;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Inventory subsystems external query interface for remote clients.
 * 
 * All clients must always pass a valid <code>Context</code> instance to the methods
 * in this interface. The context gives implementors the ability to affect how and what
 * query results with respect to the multi domain inventory.
 * 
 * <code>
 * Context context = new Context();<br>
 * InventoryRemote inventoryQuery = (InventoryRemote)<br>
 * 		ctx.lookup(InventoryRemote.JNDI_NAME);<br>
 * 
 * inventoryQuery.getDeviceGroups(context);<br> 
 * </code>
 */
@Remote
public interface InventoryRemote {

  /**
   * The name in global JNDI used to look up an <code>InventoryRemote</code> implementor
   * using {@link javax.naming.Context#lookup(String)}.
   */
  public static final String JNDI_NAME =
      "java:global/compose/InventoryQueryBean!com.seldania.sanscreen.server.interfaces.remote.InventoryRemote";

  /**
   * Get a Application instance.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param id
   *          The id to find.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.APPLICATION)
  Application getApplication(Context context, long id) throws ServerInterfaceException;

  /**
   * Get a Application instance.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param name
   *          The name of the Application to find.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   * @throws ServerInterfaceException
   */
  @InvalidatedBy(UpdateType.APPLICATION)
  Application getApplication(Context context, String name) throws ServerInterfaceException;

  /**
   * Get all Application instances.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the
   *         application in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.APPLICATION)
  Map<Long, Application> getApplications(Context context) throws ServerInterfaceException;

  /**
   * Get <code>Application</code> instances with given ids.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The ids of applications to fetch.
   * @return No entry for non found objects.
   */
  @InvalidatedBy(UpdateType.APPLICATION)
  Map<Long, Application> getApplications(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of applications running on hosts having the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<Application>> getApplicationsByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The VM ids.
   * @return set of applications running on VM having the given <code>ids</code> or any
   *         of its disks.
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<Application>> getApplicationsByVms(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return set of applications using a mapped volume having any of the given
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<Application>> getApplicationsByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The internal volume ids.
   * @return set of applications using a mapped internal volume having any of the given
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<Application>> getApplicationsByInternalVolumes(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The qtree ids.
   * @return set of applications using a mapped qtree having any of the given
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<Application>> getApplicationsByQtrees(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The share ids.
   * @return set of applications using a mapped share having any of the given
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<Application>> getApplicationsByShares(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of applications using a mapped volume from a storage having any of the
   *         given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<Application>> getApplicationsByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The switch ids.
   * @return set of applications related to the switches having any of the given
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<Application>> getApplicationsBySwitches(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage pool ids.
   * @return set of applications using mapped volumes from the given storage pools
   */
  @InvalidatedBy({ UpdateType.FC_PATH, UpdateType.VOLUME_MEMBER, UpdateType.ISCSI_PATH,
      UpdateType.INTERNAL_VOLUME, UpdateType.FILE_SHARE, UpdateType.SHARE,
      UpdateType.NAS_PATH, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<Application>> getApplicationsByStoragePools(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of applications using mapped volumes from disks having any of the given
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION,
      UpdateType.FC_PATH, UpdateType.ISCSI_PATH, UpdateType.NAS_PATH,
      UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL,
      UpdateType.STORAGE_POOL_TO_DISK, UpdateType.SHARE, UpdateType.FILE_SHARE,
      UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<Application>> getApplicationsByDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume member ids.
   * @return set of applications using mapped volumes from volume members given
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION,
      UpdateType.FC_PATH, UpdateType.ISCSI_PATH, UpdateType.VOLUME_MEMBER })
  Map<Long, Set<Application>> getApplicationsByVolumeMembers(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ports
   *          A host id to a set of mapped port ids
   * @return set of applications having volumes mapped to at least one of the given
   *         ports.
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION,
      UpdateType.HOST })
  Map<Long, Set<Application>> getApplicationsByHostPorts(Context context,
      Map<Long, Set<Long>> ports) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The ports id set.
   * @return set of applications having mounted volumes from one of the given ports as
   *         backend storage port.
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION,
      UpdateType.FC_PATH })
  Map<Long, Set<Application>> getApplicationsByStorageOrTapePorts(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ports
   *          The ports id set.
   * @return set of applications having mounted volumes from one of the given ports as
   *         backend storage port.
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<Application>> getApplicationsBySwitchOrGenericPorts(Context context,
      Set<Long> ports) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The ports id set.
   * @return set of applications having mounted volumes from one of the given ports as
   *         backend storage port.
   */
  @Deprecated
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION,
      UpdateType.FC_PATH, UpdateType.PORT })
  Map<Long, Set<Application>> getApplicationsByPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return set of applications having mounted volumes from at least one of the given
   *         fc paths
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION,
      UpdateType.FC_PATH })
  Map<Long, Set<Application>> getApplicationsByFcPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return set of applications having mounted volumes from at least one of the given
   *         iSCSI paths
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION,
      UpdateType.ISCSI_PATH })
  Map<Long, Set<Application>> getApplicationsByIscsiPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return set of applications having shares mounted by one of the given paths
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION,
      UpdateType.NAS_PATH })
  Map<Long, Set<Application>> getApplicationsByNasPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The violation ids.
   * @return set of applications having mapped volumes with violations in given policy
   *         violations
   */
  @InvalidatedBy({ UpdateType.APPLICATION, UpdateType.OBJECT_TO_APPLICATION,
      UpdateType.VIOLATION, UpdateType.HV_VIOLATION })
  Map<Long, Set<Application>> getApplicationsByViolations(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Find a specific host.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param id
   *          Then id to find
   * 
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy({ UpdateType.HOST, UpdateType.OBJECT_TO_APPLICATION })
  Host getHost(Context context, long id) throws ServerInterfaceException;

  /**
   * Find a specific host given its reference address.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ipAddress
   *          the ip address part of the host reference to find
   * @return null if host not found or requesting user is not permitted to see the host
   *         in any of its referenced Domains.
   */
  @Deprecated
  @InvalidatedBy({ UpdateType.HOST, UpdateType.OBJECT_TO_APPLICATION })
  Host getHostByIp(Context context, String ipAddress) throws ServerInterfaceException;

  /**
   * Find a host given its name.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param name
   *          the host name to find
   * @return null if host not found or requesting user is not permitted to see the host
   *         in any of its referenced Domains.
   */
  @Deprecated
  @InvalidatedBy({ UpdateType.HOST, UpdateType.OBJECT_TO_APPLICATION })
  Host getHostByName(Context context, String name) throws ServerInterfaceException;

  /**
   * Get all host instances.
   * 
   * @param context
   *          The calling {@link Context}.
   * 
   * @return no entry if not found or requesting user is not permitted to see the
   *         applications in any of its referenced Domains.
   */
  @InvalidatedBy({ UpdateType.HOST, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Host> getHosts(Context context) throws ServerInterfaceException;

  /**
   * Get <code>Host</code> instances with given ids.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   * @return No entry for non found objects.
   */
  @InvalidatedBy({ UpdateType.HOST, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Host> getHosts(Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * Get all the hosts that mounts volumes that are mapped to the given applications.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The application ids.
   * @return set of host ids that mount volumes mapped to the given applications
   */
  @InvalidatedBy(UpdateType.OBJECT_TO_APPLICATION)
  Map<Long, Set<Long>> getHostIdsByApplications(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The internal volume ids.
   * @return set of hosts mounted volumes mapped to given internal volumes.
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME, UpdateType.HOST, UpdateType.FC_PATH,
      UpdateType.ISCSI_PATH })
  Map<Long, Set<Host>> getHostsByInternalVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return set of hosts mounted volumes mapped to given volumes.
   */
  @InvalidatedBy({ UpdateType.HOST, UpdateType.FC_PATH, UpdateType.ISCSI_PATH })
  Map<Long, Set<Host>> getHostsByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get all hosts mounted volumes members for given volume members.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume member ids.
   * @return map with volume members as key and set of hosts mounting volumes as the
   *         value
   */
  @InvalidatedBy({ UpdateType.HOST, UpdateType.FC_PATH, UpdateType.ISCSI_PATH,
      UpdateType.VOLUME_MEMBER })
  Map<Long, Set<Host>> getHostsByVolumeMembers(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of hosts mounted volumes mapped to given disks.
   */
  @InvalidatedBy({ UpdateType.HOST, UpdateType.FC_PATH, UpdateType.ISCSI_PATH,
      UpdateType.NAS_PATH, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL,
      UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Host>> getHostsByDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Working only for physical hosts
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The vm ids.
   * @return set of hosts physical disks for given vms.
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HOST })
  Map<Long, Set<Host>> getHostsByVirtualMachines(Context context, Set<Long> ids);

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The vm disk ids.
   * @return set of hosts mounted volumes for given vms
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<Host>> getHostsByVirtualMachineDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The data store ids.
   * @return set of hosts mounted volumes for given data stores
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE })
  Map<Long, Set<Host>> getHostsByDataStores(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of hosts mounting volumes from the given storages
   */
  @InvalidatedBy({ UpdateType.HOST, UpdateType.NAS_PATH, UpdateType.ISCSI_PATH,
      UpdateType.FC_PATH })
  Map<Long, Set<Host>> getHostsByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Applicable only to virtualizing storage
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage pool ids
   * @return set of hosts mounting volumes from the given storage pools.
   */
  @InvalidatedBy({ UpdateType.HOST, UpdateType.STORAGE_POOL })
  Map<Long, Set<Host>> getHostsByStoragePools(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The switch ids.
   * @return set of hosts mounting volumes from the given switches
   */
  @InvalidatedBy({ UpdateType.HOST, UpdateType.FC_PATH_POLICY, UpdateType.FC_PATH })
  Map<Long, Set<Host>> getHostsBySwitches(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The port ids.
   * @return set of hosts mounting volumes from the given ports
   */
  @InvalidatedBy({ UpdateType.HOST, UpdateType.FC_PATH_POLICY, UpdateType.FC_PATH })
  Map<Long, Set<Host>> getHostsByPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The violation ids.
   * @return set of objects having mapped volumes with violations in given policy
   *         violations
   */
  @InvalidatedBy({ UpdateType.VIOLATION, UpdateType.HV_VIOLATION })
  Map<Long, Set<Long>> getHostIdsByViolations(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Applicable only to physical hosts
   * 
   * @param context
   *          The calling {@link Context}.
   * @param computeResourceGroup
   *          The compute resource group
   * @return no entry if not found or requesting user is not permitted to see the host in
   *         any of its referenced Domains
   */
  @InvalidatedBy({ UpdateType.HOST, UpdateType.HV_VIRTUAL_MACHINE })
  Map<Long, Host> getNonHypervisorHostsByComputeResourceGroup(Context context,
      String computeResourceGroup) throws ServerInterfaceException;

  /**
   * Find a specific storage system.
   * @param context
   *          The calling {@link Context}.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.STORAGE)
  Storage getStorage(Context context, long id) throws ServerInterfaceException;

  /**
   * Get all storages.
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the
   *         applications in any of its referenced Domains.
   * 
   */
  @InvalidatedBy(UpdateType.STORAGE)
  Map<Long, Storage> getStorages(Context context) throws ServerInterfaceException;

  /**
   * Get <code>Storage</code> instances with given ids.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   * @return No entry for non found objects.
   */
  @InvalidatedBy(UpdateType.STORAGE)
  Map<Long, Storage> getStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get all the storages that is mounted volumes by the given hosts.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of storages that is mounted volumes by the given hosts ids
   */
  @InvalidatedBy({ UpdateType.STORAGE, UpdateType.FC_PATH, UpdateType.ISCSI_PATH })
  Map<Long, Set<Storage>> getStoragesByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The virtual machine ids.
   * @return set of storages that is mounted volumes by the given virtual machine ids
   */
  @InvalidatedBy({ UpdateType.STORAGE, UpdateType.FC_PATH, UpdateType.NAS_PATH })
  Map<Long, Set<Storage>> getStoragesByVirtualMachines(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get all the storages of the given qtrees.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The qtree ids.
   * @return set of storages that host the given qtree ids
   */
  @InvalidatedBy({ UpdateType.STORAGE, UpdateType.QTREE })
  Map<Long, Set<Storage>> getStoragesByQtrees(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Find a specific tape.
   * @param context
   *          The calling {@link Context}.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.TAPE)
  Tape getTape(Context context, long id) throws ServerInterfaceException;

  /**
   * Get all tapes.
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the applications
   *         in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.TAPE)
  Map<Long, Tape> getTapes(Context context) throws ServerInterfaceException;

  /**
   * Get <code>Tape</code> instances with given ids.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   * @return No entry for non found objects.
   */
  @InvalidatedBy(UpdateType.TAPE)
  Map<Long, Tape> getTapes(Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * Get all the tapes that is mounted volumes by the given hosts.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of tapes that is mounted volumes by the given hosts ids
   */
  @InvalidatedBy({ UpdateType.TAPE, UpdateType.FC_PATH })
  Map<Long, Set<Tape>> getTapesByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Find a specific generic.
   * @param context
   *          The calling {@link Context}.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy({ UpdateType.GENERIC, UpdateType.ADAPTER, UpdateType.HOST,
      UpdateType.CONTROLLER, UpdateType.STORAGE, UpdateType.TAPE })
  Generic getGeneric(Context context, long id) throws ServerInterfaceException;

  /**
   * Get all generics.
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the generics
   *         in any of its referenced Domains.
   */
  @InvalidatedBy({ UpdateType.GENERIC, UpdateType.ADAPTER, UpdateType.HOST,
      UpdateType.CONTROLLER, UpdateType.STORAGE, UpdateType.TAPE })
  Map<Long, Generic> getGenerics(Context context) throws ServerInterfaceException;

  /**
   * Get <code>Generic</code> instances with given ids.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   * @return No entry for non found objects.
   */
  @InvalidatedBy({ UpdateType.GENERIC, UpdateType.ADAPTER, UpdateType.HOST,
      UpdateType.CONTROLLER, UpdateType.STORAGE, UpdateType.TAPE })
  Map<Long, Generic> getGenerics(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Find a specific switch.
   * @param context
   *          The calling {@link Context}.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.SWITCH)
  Switch getSwitch(Context context, long id) throws ServerInterfaceException;

  /**
   * Get all switchs.
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the switchs
   *         in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.SWITCH)
  Map<Long, Switch> getSwitches(Context context) throws ServerInterfaceException;

  /**
   * Get all switchs.
   * @param context
   *          The calling {@link Context}.
   * @param types
   *          Which types.
   * @return no entry if not found or requesting user is not permitted to see the
   *         switchess in any of its referenced Domains.
   */
  Map<Long, Switch> getSwitches(Context context, EnumSet<SwitchType> types)
      throws ServerInterfaceException;

  /**
   * Get <code>Switch</code> instances with given ids.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   * @return No entry for non found objects.
   */
  @InvalidatedBy(UpdateType.SWITCH)
  Map<Long, Switch> getSwitches(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get a <code>ZoneSet</code>.
   * @param context
   *          The calling {@link Context}.
   * @param zoneSetId
   *          id of the zone set
   * @return The zone set matching the id.
   */
  @InvalidatedBy(UpdateType.ZONE_SET)
  ZoneSet getZoneSet(Context context, long zoneSetId) throws ServerInterfaceException;

  /**
   * Get all zone sets.
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the zone
   *         sets in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.ZONE_SET)
  Map<Long, ZoneSet> getZoneSets(Context context) throws ServerInterfaceException;

  /**
   * Get the id of active zone set of a switch.
   * @param context
   *          The calling {@link Context}.
   * @param switchId
   *          switch id where the active zone set resides.
   * @return The active zone set on the switch.
   */
  @InvalidatedBy(UpdateType.ZONE_SET)
  ZoneSet getActiveZoneSet(Context context, long switchId) throws ServerInterfaceException;

  /**
   * Get a zone.
   * @param context
   *          The calling {@link Context}.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.ZONE)
  Zone getZone(Context context, long id) throws ServerInterfaceException;

  /**
   * Get all zones.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the zones
   *         in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.ZONE)
  Map<Long, Zone> getZones(Context context) throws ServerInterfaceException;

  /**
   * Get all zones with given inactive zone set id.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the zones
   *         in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.ZONE)
  Map<Long, Zone> getZones(Context context, long zoneSetId)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The port ids.
   * @return the active zones where the ports reside.
   */
  @InvalidatedBy(UpdateType.ZONE)
  Map<Long, Set<Zone>> getZonesByPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get a IVR zone.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.IVR_ZONE)
  IvrZone getIvrZone(Context context, long id) throws ServerInterfaceException;

  /**
   * Get all the IVR zones.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the zones
   *         in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.IVR_ZONE)
  Set<IvrZone> getIvrZones(Context context) throws ServerInterfaceException;

  /**
   * Get all IVR zones with given IVR zone set id.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ivrZoneSetId
   * @return no entry if not found or requesting user is not permitted to see the zones
   *         in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.IVR_ZONE)
  Set<IvrZone> getIvrZonesByIvrZoneSet(Context context, long ivrZoneSetId)
      throws ServerInterfaceException;

  /**
   * Find a specific port.
   * @param context
   *          The calling {@link Context}.
   * @param id
   *          port id.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.ADAPTER, UpdateType.CONTROLLER })
  Port getPort(Context context, long id) throws ServerInterfaceException;

  /**
   * Find a specific port using its name.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param name
   *          a unique fca name identifying the port.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.ADAPTER, UpdateType.CONTROLLER })
  Port getPort(Context context, String name) throws ServerInterfaceException;

  /**
   * Get all ports.
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the ports
   *         in any of its referenced Domains.
   */
  @Deprecated
  @InvalidatedBy({ UpdateType.PORT, UpdateType.ADAPTER, UpdateType.CONTROLLER })
  Set<Port> getPorts(Context context) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   * @return No entry for non found objects.
   */
  @Deprecated
  @InvalidatedBy({ UpdateType.PORT, UpdateType.ADAPTER, UpdateType.CONTROLLER })
  Set<Port> getPorts(Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The provided GUIDs
   * @return map of the given port GUIDs and their corresponding ports
   */
  @InvalidatedBy(UpdateType.PORT)
  Map<Long, Port> getSwitchOrGenericPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The list of path GUIDs to initiator names.
   * @return the mapping guid to path port.
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.ADAPTER, UpdateType.CONTROLLER })
  Map<Long, Port> getNodeDevicePorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of ports configured in the host
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.ADAPTER })
  Map<Long, Set<Port>> getPortsByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get all ports from given storage references
   * 
   * @param context
   *          The calling {@link Context}.
   * @param storageIds
   *          The storage ids.
   * @return set of ports configured in the storage systems
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.CONTROLLER })
  Map<Long, Set<Port>> getPortsByStorages(Context context, Set<Long> storageIds)
      throws ServerInterfaceException;

  /**
   * Get all tape ports from given tape
   * 
   * @param context
   *          The calling {@link Context}.
   * @param tapeIds
   *          The tape ids.
   * @return set of ports configured in the tape
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.CONTROLLER })
  Map<Long, Set<Port>> getPortsByTapes(Context context, Set<Long> tapeIds)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param switchIds
   *          The switch ids.
   * @return set of ports configured in the switches or fabrics
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.SWITCH })
  Map<Long, Set<Port>> getPortsBySwitches(Context context, Set<Long> switchIds)
      throws ServerInterfaceException;

  /**
   * Get all ports matching one or more switch type
   * 
   * @param context
   *          The calling {@link Context}.
   * @param switchTypes
   *          Selected switch types.
   * @return no entry if not found or requesting user is not permitted to see the ports
   *         in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.PORT)
  Map<Long, Set<Port>> getPortsBySwitches(Context context, EnumSet<SwitchType> switchTypes)
      throws ServerInterfaceException;

  /**
   * Get all ports from the given context that is part of a switch reference
   * 
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the ports
   *         in any of its referenced Domains
   */
  @InvalidatedBy(UpdateType.PORT)
  Map<Long, Set<Port>> getPortsBySwitches(Context context) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param genericIds
   *          The generics ids.
   * @return set of ports configured in the generics
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.GENERIC })
  Map<Long, Set<Port>> getPortsByGenerics(Context context, Set<Long> genericIds)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The fc path policy ids.
   * @return set of ports related to the policies in the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.CONTROLLER, UpdateType.ADAPTER })
  Map<Long, Set<Port>> getAllPortsByFcPathPolicies(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param hostPolicies
   *          The Policy ids
   * @return map of fc host policy ids and their corresponding set of ports
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.CONTROLLER, UpdateType.ADAPTER })
  Map<Long, Set<Port>> getAllPortsByFcHostPolicies(Context context,
      Set<Long> hostPolicies) throws ServerInterfaceException;

  /**
   * Get all ports with the given ids attached to violations.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The violation Ids.
   * @return set of ports associated to violations in the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.CONTROLLER, UpdateType.ADAPTER,
      UpdateType.FC_PATH, UpdateType.VIOLATION })
  Map<Long, Set<Port>> getPortsByViolations(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Find ports for all given fc paths.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The fc path ids.
   * @return the mapping fc path to port.
   */
  @InvalidatedBy({ UpdateType.FC_PATH, UpdateType.PORT, UpdateType.CONTROLLER,
      UpdateType.ADAPTER })
  Map<Long, Set<Port>> getPortsByFcPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get all mounted volumes ports from the given context
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The Volume ids.
   * @return no entry if not found or requesting user is not permitted to see the ports
   *         in any of its referenced Domains
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.CONTROLLER, UpdateType.ADAPTER,
      UpdateType.FC_PATH })
  Map<Long, Set<Port>> getAllPortsByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get storage ports used to reach given volumes
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The Volume ids.
   * @return no entry if not found or requesting user is not permitted to see the ports
   *         in any of its referenced Domains
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.CONTROLLER, UpdateType.FC_PATH })
  Map<Long, Set<Port>> getStoragePortsByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get all ports with the given ids attached to disks.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of ports associated to disks in the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.CONTROLLER, UpdateType.ADAPTER,
      UpdateType.FC_PATH, UpdateType.STORAGE_POOL, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Port>> getAllPortsByDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Find ports for all given fc port ids.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The fc port ids.
   * @return the mapping fc port id to path port.
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.CONTROLLER, UpdateType.ADAPTER })
  Map<Long, Set<Port>> getPathPortsByFcPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * A connectivity object has a list of connections which points to another port. A
   * connection can in this implementation only be represented by a switch port. However
   * the connectivity framework may connect a remote port through a number of hops and
   * protocols. This method finds the direct switch port.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The source ids.
   * @return the mapping of source to target switch port.
   */
  @InvalidatedBy({ UpdateType.PORT })
  Map<Long, Port> getConnectedSwitchPortByPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * A connectivity object has a list of connections which points to another port. A
   * connection can in this implementation only be represented by a switch port. However
   * the connectivity framework may connect a remote port through a number of hops and
   * protocols. This method finds the direct upper port.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The source ids.
   * @return the mapping of source to target port.
   */
  @InvalidatedBy({ UpdateType.PORT })
  Map<Long, Port> getConnectedPortByPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The zone ids.
   * @return the configured zone ports in the active zones.
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.ADAPTER, UpdateType.CONTROLLER,
      UpdateType.ZONE, UpdateType.ZONE_MEMBER })
  Map<Long, Set<Port>> getPortsByZones(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The virtual machine ids.
   * @return all ports used by the given virtual machines.
   */
  @InvalidatedBy(UpdateType.PORT)
  Map<Long, Set<Port>> getPortsByVirtualMachines(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The data store ids.
   * @return all ports used by the given data stores.
   */
  @InvalidatedBy({ UpdateType.PORT })
  Map<Long, Set<Port>> getPortsByDataStores(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The virtual machine disk ids.
   * @return all ports used by the given virtual machine disks.
   */
  @InvalidatedBy({ UpdateType.PORT })
  Map<Long, Set<Port>> getPortsByVirtualMachineDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Find a specific zone member.
   * @param context
   *          The calling {@link Context}.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.ZONE_MEMBER)
  ZoneMember getZoneMember(Context context, long id) throws ServerInterfaceException;

  /**
   * Get all zone members.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the zone
   *         members in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.ZONE_MEMBER)
  Set<ZoneMember> getZoneMembers(Context context) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The zone ids
   * @return Map of zone id:Set of zone members belonging to this zone
   */
  @InvalidatedBy(UpdateType.ZONE_MEMBER)
  Map<Long, Set<ZoneMember>> getZoneMembersByZones(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get zone members for a set of generic device ids
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          generic device ids
   * @return Map of generic id:Set of zone members belonging to this generic device
   */
  @InvalidatedBy(UpdateType.ZONE_MEMBER)
  Map<Long, Set<ZoneMember>> getZoneMembersByGenerics(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get zone members for a set of host ids
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          host ids
   * @return Map of host id:Set of zone members belonging to this host
   */
  @InvalidatedBy(UpdateType.ZONE_MEMBER)
  Map<Long, Set<ZoneMember>> getZoneMembersByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get zone members for a set of storage ids
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          storage ids
   * @return Map of storage id:Set of zone members belonging to this storage
   */
  @InvalidatedBy(UpdateType.ZONE_MEMBER)
  Map<Long, Set<ZoneMember>> getZoneMembersByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get zone members for a set of tape ids
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          tape ids
   * @return Map of tape id:Set of zone members belonging to this tape
   */
  @InvalidatedBy(UpdateType.ZONE_MEMBER)
  Map<Long, Set<ZoneMember>> getZoneMembersByTapes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get zone members for a set of fc path ids
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          fc path ids
   * @return Map of fc path id:Set of zone members belonging to this fc path
   */
  @InvalidatedBy(UpdateType.ZONE_MEMBER)
  Map<Long, Set<ZoneMember>> getZoneMembersByFcPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get zone members with other violations for a set of zone member ids
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          zoneMemberItemIds
   * @return Map of zoneMemberItemIds:Set of zone members with different violation types
   */
  @InvalidatedBy(UpdateType.ZONE_MEMBER)
  Map<Long, Set<ZoneMember>> getZoneMembersByViolations(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get zone member associated with a fc path policy for a set of policy ids
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          fc path policy ids
   * @return Map of fc path policy id:Set of zone members belonging to this path policy
   */
  @InvalidatedBy(UpdateType.ZONE_MEMBER)
  Map<Long, Set<ZoneMember>> getZoneMembersByFcPathPolicies(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * Get zone members associated with a switch for a set of switch ids
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          switch ids
   * @return Map of switch id:Set of zone members belonging to these switches
   */
  @InvalidatedBy(UpdateType.ZONE_MEMBER)
  Map<Long, Set<ZoneMember>> getZoneMembersBySwitches(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Find a specific fabric.
   * @param context
   *          The calling {@link Context}.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.FABRIC)
  Fabric getFabric(Context context, long id) throws ServerInterfaceException;

  /**
   * Get all fabrics.
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the fabrics
   *         in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.FABRIC)
  Map<Long, Fabric> getFabrics(Context context) throws ServerInterfaceException;

  /**
   * Get <code>Fabric</code> instances with given ids.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   * @return No entry for non found objects.
   */
  @InvalidatedBy(UpdateType.FABRIC)
  Map<Long, Fabric> getFabrics(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get all fabric reaching a set of host references
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          host ids
   * @return Map of host id:Set of fabric instance belonging to this host
   */
  @InvalidatedBy({ UpdateType.FABRIC, UpdateType.ADAPTER, UpdateType.PORT })
  Map<Long, Set<Fabric>> getFabricsByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get fabrics reachable by a set of generic device ids
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          generic device ids
   * @return Map of generic id:Set of fabric instances belonging to this generic device
   */
  @InvalidatedBy({ UpdateType.FABRIC, UpdateType.PORT })
  Map<Long, Set<Fabric>> getFabricsByGenerics(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get all fabrics reachable by given switch ports
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          port ids
   * @return Map of port instance and corresponding fabric present on the switch that the
   *         port belong to
   */
  @InvalidatedBy({ UpdateType.FABRIC, UpdateType.PORT })
  Map<Long, Fabric> getFabricsByPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Find a specific volume. Use this method to populate a volume deeply when fetching a
   * report.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.VOLUME)
  Volume getVolume(Context context, long id) throws ServerInterfaceException;

  /**
   * Get all volume references.
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the volumes
   *         in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.VOLUME)
  Map<Long, Volume> getVolumes(Context context) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The policy ids.
   * @return set of volumes used in the given fc path <code>ids</code>
   */
  @InvalidatedBy(UpdateType.FC_PATH_POLICY)
  Map<Long, Set<Volume>> getVolumesByFcPathPolicies(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The policy ids.
   * @return set of volumes used in the given iSCSI path <code>ids</code>
   */
  @InvalidatedBy(UpdateType.ISCSI_PATH_POLICY)
  Map<Long, Set<Volume>> getVolumesByIscsiPathPolicies(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path id.
   * @return set of volumes used using FC or iSCSI path
   */
  @InvalidatedBy(UpdateType.FC_PATH)
  Map<Long, Set<Volume>> getVolumesByFcLogicalPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path id.
   * @return set of volumes used using FC or iSCSI path
   */
  @InvalidatedBy(UpdateType.ISCSI_PATH)
  Map<Long, Set<Volume>> getVolumesByIscsiLogicalPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The violation ids.
   * @return set of volumes with violations in the given <code>ids</code>
   */
  @InvalidatedBy(UpdateType.VIOLATION)
  Map<Long, Set<Volume>> getVolumesByViolations(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The zone ids.
   * @return set of volumes having members in the zones with given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.VOLUME_MEMBER, UpdateType.ZONE })
  Map<Long, Set<Volume>> getVolumesByZones(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The switch ids.
   * @return set of volumes having members in the switch with given
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.VOLUME_MEMBER })
  Map<Long, Set<Volume>> getVolumesBySwitches(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The port ids.
   * @return set of volumes having members in the ports with given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.VOLUME_MEMBER })
  Map<Long, Set<Volume>> getVolumesByPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The application ids.
   * @return set of volumes mounted by the applications having the given ids
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.FC_PATH, UpdateType.ISCSI_PATH,
      UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<Volume>> getVolumesByApplications(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of mounted volumes by given host ids.
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.FC_PATH, UpdateType.ISCSI_PATH,
      UpdateType.VIOLATION, UpdateType.HV_VIOLATION })
  Map<Long, Set<Volume>> getVolumesByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get all the mounted volumes from the given context
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The Storage ids.
   * @return no entry if not found or requesting user is not permitted to see the volumes
   *         in any of its referenced Domains
   */
  @InvalidatedBy(UpdateType.VOLUME)
  Map<Long, Set<Volume>> getVolumesByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @return set of volumes used by any fc path
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.FC_PATH })
  Map<Long, Volume> getVolumesByAllFcPaths(Context context) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @return set of volumes used by any iscsi path
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.ISCSI_PATH })
  Map<Long, Volume> getVolumesByAllIscsiPaths(Context context)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of volumes mapped to given disk <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.STORAGE_POOL, UpdateType.VOLUME_MEMBER,
      UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Volume>> getVolumesByDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume member ids.
   * @return set of volumes .
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.VOLUME_MEMBER })
  Map<Long, Set<Volume>> getVolumesByVolumeMembers(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The data store ids.
   * @return set of volumes used by given data stores
   */
  @InvalidatedBy(UpdateType.VOLUME)
  Map<Long, Set<Volume>> getVolumesByDataStores(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The virtual machine ids.
   * @return set of volumes used by given virtual machines's raw disks
   */
  @InvalidatedBy(UpdateType.VOLUME)
  Map<Long, Set<Volume>> getVolumesByVirtualMachines(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Applicable only to virtualized storage.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The virtual disk ids.
   * @return set of volumes backing given virtual disks
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME })
  Map<Long, Set<Volume>> getBackendVolumesByVirtualDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Applicable only to virtualized storage.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage pool ids.
   * @return set of volumes backing virtual disks mounted by given storage pools
   */
  @InvalidatedBy({ UpdateType.STORAGE_POOL_TO_DISK, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME })
  Map<Long, Set<Volume>> getBackendVolumesByStoragePools(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Applicable only to virtualized storage.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return set of backend volumes used in creating given virtual volumes
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL,
      UpdateType.STORAGE_POOL_TO_DISK, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME })
  Map<Long, Set<Volume>> getBackendVolumesByVirtualVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return Set of volumes from the given storage system that are grouped together with
   *         other volume represented in the same {@link Map} key.
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL,
      UpdateType.STORAGE_POOL_TO_DISK, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME })
  Map<Long, Set<Volume>> getBackendVolumesByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get volumes by reference ids.
   * @param context
   *          The calling {@link Context}.
   * @param references
   * @return no entry if not found or requesting user is not permitted to see the volumes
   *         in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.VOLUME)
  Map<Long, Volume> getVolumes(Context context, Set<Long> references)
      throws ServerInterfaceException;

  /**
   * A volume map maps a volume to a host through a set of host aliases known as paths
   * <p>
   * Please note that volume maps are domain less hence Context is used only to keep up
   * with interface.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return A volume map without details, null if not found
   */
  @InvalidatedBy(UpdateType.VOLUME_MAP)
  VolumeMap getVolumeMap(Context context, long id) throws ServerInterfaceException;

  /**
   * A volume map maps a volume to a host through a set of host aliases known as paths
   * <p>
   * Please note that volume maps are domain less hence Context is used only to keep up
   * with interface.
   * 
   * 
   * @param context
   *          The calling {@link Context}.
   * @return A volume map without details, null if not found
   */
  @InvalidatedBy(UpdateType.VOLUME_MAP)
  Map<Long, VolumeMap> getVolumeMaps(Context context) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The reference ids.
   * @return report of element referenced by given <code>ids</code>
   */
  @InvalidatedBy(UpdateType.VOLUME_MAP)
  Map<Long, VolumeMap> getVolumeMaps(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get volume mappings having any of their mapped volume from the given storage
   * 
   * @param context
   *          The calling {@link Context}.
   * @param storageId
   * @return set of objects references having any of their volumes mapped to host from
   *         the vicinity of given storage system
   */
  @InvalidatedBy({ UpdateType.VOLUME_MAP, UpdateType.VOLUME })
  Map<Long, VolumeMap> getVolumeMapsByStorage(Context context, long storageId)
      throws ServerInterfaceException;

  /**
   * A volume mask masks a volume to a host through a set of host aliases known as paths
   * <p>
   * Please note that volume masks are domain less hence Context is used only to keep up
   * with interface.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return A volume mask without details, null if not found
   */
  @InvalidatedBy(UpdateType.VOLUME_MASK)
  VolumeMask getVolumeMask(Context context, long id) throws ServerInterfaceException;

  /**
   * A volume mask maps a volume to a host through a set of host aliases known as paths
   * <p>
   * Please note that volume maps are domain less hence Context is used only to keep up
   * with interface.
   * 
   * 
   * @param context
   *          The calling {@link Context}.
   * @return A volume mask without details, null if not found
   */
  @InvalidatedBy(UpdateType.VOLUME_MASK)
  Map<Long, VolumeMask> getVolumeMasks(Context context) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The reference ids.
   * @return report of element referenced by given <code>ids</code>
   */
  @InvalidatedBy(UpdateType.VOLUME_MASK)
  Map<Long, VolumeMask> getVolumeMasks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get volume mappings having any of their mapped volume from the given volumes
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return Map containing the requested volume as key and all volume maps holding it
   *         as a set associated the volume value
   */
  @InvalidatedBy(UpdateType.VOLUME_MAP)
  Map<Long, Set<VolumeMap>> getVolumeMapsByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get volume mappings having any of their mapped volume from the given volumes
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return Map containing the requested volume as key and all volume masks holding it
   *         as a set associated the volume value
   */
  @InvalidatedBy(UpdateType.VOLUME_MASK)
  Map<Long, Set<VolumeMask>> getVolumeMasksByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get volume mappings having any of their mapped volume from the given storage
   * 
   * @param context
   *          The calling {@link Context}.
   * @param storageId
   * @return set of objects references having any of their volumes mapped to host from
   *         the vicinity of given storage system
   */
  @InvalidatedBy({ UpdateType.VOLUME_MASK, UpdateType.VOLUME })
  Map<Long, VolumeMask> getVolumeMasksByStorage(Context context, long storageId)
      throws ServerInterfaceException;

  /**
   * Find a specific device group and all its contents.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return null if not found
   */
  @InvalidatedBy(UpdateType.DEVICE_GROUP)
  DeviceGroup getDeviceGroup(Context context, long id) throws ServerInterfaceException;

  /**
   * Get all device groups present in the given context
   * 
   * @param context
   *          The calling {@link Context}.
   * 
   * @return no entry if not found or requesting user is not permitted to see the
   *         applications in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.DEVICE_GROUP)
  Map<Long, DeviceGroup> getDeviceGroups(Context context) throws ServerInterfaceException;

  /**
   * Get <code>DeviceGroup</code> instances with given ids.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   * @return No entry for non found objects.
   */
  @InvalidatedBy(UpdateType.DEVICE_GROUP)
  Map<Long, DeviceGroup> getDeviceGroups(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get all device groups affecting at least one of the given volumes.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * 
   * @return set of device groups that affecting the given volume ids.
   */
  @InvalidatedBy({ UpdateType.DEVICE_GROUP, UpdateType.DEVICE_GROUP_TO_VOLUME })
  Map<Long, Set<DeviceGroup>> getDeviceGroupsByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param id
   *          The disk id.
   * @return disk having given <code>id</code>
   */
  @InvalidatedBy(UpdateType.DISK)
  Disk getDisk(Context context, Long id) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return map of disk ids and object report having given disk <code>ids</code>
   */
  @InvalidatedBy(UpdateType.DISK)
  Map<Long, Disk> getDisks(Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return set of disks mapped to given volumes <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL,
      UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getDisksByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The internal volume ids.
   * @return set of disks used in the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.INTERNAL_VOLUME,
      UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getDisksByInternalVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The share ids.
   * @return set of disks used in the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.INTERNAL_VOLUME,
      UpdateType.STORAGE_POOL_TO_DISK, UpdateType.FILE_SHARE, UpdateType.SHARE })
  Map<Long, Set<Disk>> getDisksByShares(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The qtree ids.
   * @return set of disks used in the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.INTERNAL_VOLUME,
      UpdateType.STORAGE_POOL_TO_DISK, UpdateType.QTREE })
  Map<Long, Set<Disk>> getDisksByQtrees(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage pool ids.
   * @return set of disks mounted by given storage pools <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getDisksByStoragePools(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume member ids.
   * @return set of disks associated to given volume members <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.STORAGE_POOL, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getDisksByVolumeMembers(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of disks configured in the given storages systems <code>ids</code>
   */
  @InvalidatedBy(UpdateType.DISK)
  Map<Long, Set<Disk>> getDisksByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return set of disks used using Iscsi given path <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getDisksByIscsiLogicalPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return set of disks used using FC given paths <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getDisksByFcLogicalPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The policy ids.
   * @return set of disks used in the given fc path <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getDisksByFcPathPolicies(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The nas path ids.
   * @return set of disks used by shares accessed through the given path ids
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.STORAGE_POOL_TO_DISK,
      UpdateType.INTERNAL_VOLUME, UpdateType.FILE_SHARE, UpdateType.SHARE })
  Map<Long, Set<Disk>> getDisksByNasPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The port ids.
   * @return set of disks used through the given port <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.FC_PATH, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getDisksByPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The policy ids.
   * @return set of disks used in the given iSCSI path <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getDisksByIscsiPathPolicies(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The violation ids.
   * @return set of disks with violations in the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getDisksByViolations(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of disks mounted volumes that grouped together to the given host ids
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.FC_PATH, UpdateType.ISCSI_PATH,
      UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL, UpdateType.STORAGE_POOL_TO_DISK,
      UpdateType.NAS_PATH, UpdateType.SHARE, UpdateType.FILE_SHARE,
      UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<Disk>> getDisksByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The application ids.
   * @return set of disks mounted volumes from the applications grouped together to the
   *         given ids
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.OBJECT_TO_APPLICATION, UpdateType.FC_PATH,
      UpdateType.ISCSI_PATH, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL,
      UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getDisksByApplications(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The vm ids.
   * @return set of physical disks used in virtual fc paths
   */
  @InvalidatedBy(UpdateType.DISK)
  Map<Long, Set<Disk>> getDisksByVirtualMachines(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The data store ids.
   * @return set of physical disks used by the given data stores
   */
  @InvalidatedBy(UpdateType.DISK)
  Map<Long, Set<Disk>> getDisksByDataStores(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage pool ids.
   * @return set of volumes residing in the given storage pools.
   */
  @InvalidatedBy({ UpdateType.VOLUME_MEMBER, UpdateType.VOLUME })
  Map<Long, Set<Volume>> getVolumesByStoragePools(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The internal volume ids.
   * @return set of {@link Volume}s resides in the internal volumes.
   */
  @InvalidatedBy(UpdateType.VOLUME)
  Map<Long, Set<Volume>> getVolumesByInternalVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Get mappings for fetched volumes fetching their members if there are for all of
   * them.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return All volume members mapping to the volumes contained.
   */
  @InvalidatedBy(UpdateType.VOLUME_MEMBER)
  Map<Long, VolumeMember> getVolumeMembers(Context context) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The application ids.
   * @return set of volume members mounted by the applications having the given
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.VOLUME_MEMBER, UpdateType.FC_PATH, UpdateType.ISCSI_PATH,
      UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<VolumeMember>> getVolumeMembersByApplications(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of volume members configured in the given disks
   */
  @InvalidatedBy({ UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<VolumeMember>> getVolumeMembersByDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of volume members mounted by the hosts having given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.VOLUME_MEMBER, UpdateType.FC_PATH, UpdateType.ISCSI_PATH })
  Map<Long, Set<VolumeMember>> getVolumeMembersByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of volume members configured in the given storages
   */
  @InvalidatedBy({ UpdateType.VOLUME_MEMBER, UpdateType.VOLUME })
  Map<Long, Set<VolumeMember>> getVolumeMembersByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return set of volume members used by the given volumes <code>ids</code>
   */
  @InvalidatedBy(UpdateType.VOLUME_MEMBER)
  Map<Long, Set<VolumeMember>> getVolumeMembersByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The call context
   * @param id
   * @return the iSCSI node from the given context having the given <code>id</code>.
   */
  @InvalidatedBy(UpdateType.ISCSI_NODE)
  IscsiNode getIscsiNode(Context context, long id) throws ServerInterfaceException;

  /**
   * @param context
   *          The call context
   * @return all iSCSI nodes
   */
  @InvalidatedBy(UpdateType.ISCSI_NODE)
  Map<Long, IscsiNode> getIscsiNodes(Context context) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The iSCSI node ids.
   * @return set of iSCSI nodes having given <code>ids</code>
   */
  @InvalidatedBy(UpdateType.ISCSI_NODE)
  Map<Long, IscsiNode> getIscsiNodes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Find a specific iSCSI portal.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.ISCSI_NETWORK_PORTAL)
  IscsiNetworkPortal getIscsiNetworkPortal(Context context, long id)
      throws ServerInterfaceException;

  /**
   * Get all iSCSI portals.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return no entry if not found or requesting user is not permitted to see the iSCSI
   *         portals in any of its referenced Domains.
   */
  @InvalidatedBy(UpdateType.ISCSI_NETWORK_PORTAL)
  Map<Long, IscsiNetworkPortal> getIscsiNetworkPortals(Context context)
      throws ServerInterfaceException;

  /**
   * Get <code>iSCSI portal</code> instances with given ids.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The iSCSI network portal ids.
   * @return set of iSCSI network portals having given <code>ids</code>
   */
  @InvalidatedBy(UpdateType.ISCSI_NETWORK_PORTAL)
  Map<Long, IscsiNetworkPortal> getIscsiNetworkPortals(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return iscsi network portals grouped under the given host <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.ISCSI_NETWORK_PORTAL, UpdateType.ISCSI_NETWORK_PORTAL_GROUP })
  Map<Long, Set<IscsiNetworkPortal>> getIscsiNetworkPortalsByHosts(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of iscsi network portals grouped under the given storage <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.ISCSI_NETWORK_PORTAL, UpdateType.ISCSI_NETWORK_PORTAL_GROUP })
  Map<Long, Set<IscsiNetworkPortal>> getIscsiNetworkPortalsByStorages(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The iscsi path ids.
   * @return set of iscsi network portals involved in the given iscsi path
   */
  @InvalidatedBy({ UpdateType.ISCSI_PATH, UpdateType.ISCSI_NETWORK_PORTAL,
      UpdateType.ISCSI_NETWORK_PORTAL_GROUP })
  Map<Long, Set<IscsiNetworkPortal>> getIscsiNetworkPortalsByIscsiLogicalPaths(
      Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The policy ids.
   * @return set of iscsi network portal portals used in the given policy <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.ISCSI_PATH_POLICY, UpdateType.ISCSI_NETWORK_PORTAL,
      UpdateType.ISCSI_NETWORK_PORTAL_GROUP })
  Map<Long, Set<IscsiNetworkPortal>> getIscsiNetworkPortalsByIscsiPathPolicies(
      Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The violation ids.
   * @return set of iscsi network portals associated to given policy violations
   */
  @InvalidatedBy({ UpdateType.VIOLATION, UpdateType.ISCSI_NETWORK_PORTAL,
      UpdateType.ISCSI_NETWORK_PORTAL_GROUP })
  Map<Long, Set<IscsiNetworkPortal>> getIscsiNetworkPortalsByViolations(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * Find a specific iSCSI portal group {@link IscsiNetworkPortalGroup}.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return the iSCSI portal group having the given id
   */
  @InvalidatedBy(UpdateType.ISCSI_NETWORK_PORTAL_GROUP)
  IscsiNetworkPortalGroup getIscsiNetworkPortalGroup(Context context, long id)
      throws ServerInterfaceException;

  /**
   * Get all iSCSI portal groups.
   * 
   * @param context
   *          The calling {@link Context}.
   * @return iSCSI portal groups in the context
   */
  @InvalidatedBy(UpdateType.ISCSI_NETWORK_PORTAL_GROUP)
  Map<Long, IscsiNetworkPortalGroup> getIscsiNetworkPortalGroups(Context context)
      throws ServerInterfaceException;

  /**
   * Get all <code>iSCSI portal groups</code> instances with given ids.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The iSCi portal group ids.
   * @return set of iSCSI network portal groups having given <code>ids</code>
   */
  @InvalidatedBy(UpdateType.ISCSI_NETWORK_PORTAL_GROUP)
  Map<Long, IscsiNetworkPortalGroup> getIscsiNetworkPortalGroups(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The call context
   * @param id
   * @return iSCSI session having given <code>id</code>
   */
  @InvalidatedBy(UpdateType.ISCSI_SESSION)
  IscsiSession getIscsiSession(Context context, long id) throws ServerInterfaceException;

  /***
   * @param context
   *          The call context
   * @return all iSCSI sessions
   */
  @InvalidatedBy(UpdateType.ISCSI_SESSION)
  Map<Long, IscsiSession> getIscsiSessions(Context context)
      throws ServerInterfaceException;

  /**
   * iSCSI sessions are only supported by physical hosts
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The iSCSI sessions ids.
   * @return set of iSCSI sessions having given <code>ids</code>
   */
  @InvalidatedBy(UpdateType.ISCSI_SESSION)
  Map<Long, IscsiSession> getIscsiSessions(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of iSCSI sessions created by the given host <code>ids</code>
   */
  @InvalidatedBy(UpdateType.ISCSI_SESSION)
  Map<Long, Set<IscsiSession>> getIscsiSessionsByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of iSCSI sessions hosted by the given storage <code>ids</code>
   */
  @InvalidatedBy(UpdateType.ISCSI_SESSION)
  Map<Long, Set<IscsiSession>> getIscsiSessionsByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return set of iSCSI sessions used in the given iSCSI path <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.ISCSI_PATH, UpdateType.ISCSI_SESSION })
  Map<Long, Set<IscsiSession>> getIscsiSessionsByIscsiLogicalPaths(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The policy ids.
   * @return set of iSCSI sessions used in the given iSCSI <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.ISCSI_PATH_POLICY, UpdateType.ISCSI_SESSION })
  Map<Long, Set<IscsiSession>> getIscsiSessionsByIscsiHostPolicies(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The policy ids.
   * @return set of iSCSI sessions used in the given iSCSI <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.ISCSI_PATH_POLICY, UpdateType.ISCSI_SESSION })
  Map<Long, Set<IscsiSession>> getIscsiSessionsByIscsiPathPolicies(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * return session objects related to some particular iscsi security violations
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The violation ids.
   * @return Map of iscsi session instance with their respective violations
   */
  @InvalidatedBy({ UpdateType.VIOLATION, UpdateType.ISCSI_SESSION })
  Map<Long, Set<IscsiSession>> getIscsiSessionsByViolations(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * return iscsi security objects related to some particular iscsi security violations
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The violation ids.
   * @return Map of iscsi security info with their respective violations, also it contains
   *         iscsi session objects
   */
  @InvalidatedBy({ UpdateType.ISCSI_SECURITY_INFO, UpdateType.ISCSI_SESSION,
      UpdateType.ISCSI_NODE })
  Map<Long, Set<IscsiSecurityInfo>> getIscsiSecurityInfoByViolations(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The internal volume ids.
   * @return internal volumes having the given <code>ids</code>
   */
  @InvalidatedBy(UpdateType.INTERNAL_VOLUME)
  Map<Long, InternalVolume> getInternalVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The application ids.
   * @return set of internal volumes mounted by the given applications having <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME, UpdateType.FC_PATH, UpdateType.ISCSI_PATH,
      UpdateType.NAS_PATH, UpdateType.VOLUME, UpdateType.SHARE, UpdateType.FILE_SHARE })
  Map<Long, Set<InternalVolume>> getInternalVolumesByApplications(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage pool ids.
   * @return set of internal volumes resides in the given <code>storage pools</code>
   */
  @InvalidatedBy(UpdateType.INTERNAL_VOLUME)
  Map<Long, Set<InternalVolume>> getInternalVolumesByStoragePools(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of internal volumes mapped to given disks having <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<InternalVolume>> getInternalVolumesByDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of internal volumes mounted by the given storages <code>ids</code>
   */
  @InvalidatedBy(UpdateType.INTERNAL_VOLUME)
  Map<Long, Set<InternalVolume>> getInternalVolumesByStorages(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return internal volumes used by the given host <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME, UpdateType.VOLUME, UpdateType.FC_PATH,
      UpdateType.ISCSI_PATH, UpdateType.FILE_SHARE, UpdateType.SHARE, UpdateType.NAS_PATH })
  Map<Long, Set<InternalVolume>> getInternalVolumesByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The violation ids.
   * @return set of internal volumes used in the given policy violations having
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME, UpdateType.VOLUME, UpdateType.VIOLATION })
  Map<Long, Set<InternalVolume>> getInternalVolumesByViolations(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return set of internal volumes accessed using fc path <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME, UpdateType.VOLUME, UpdateType.FC_PATH })
  Map<Long, Set<InternalVolume>> getInternalVolumesByFcLogicalPaths(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return set of internal volumes used by accessed using Iscsi path
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME, UpdateType.VOLUME, UpdateType.ISCSI_PATH })
  Map<Long, Set<InternalVolume>> getInternalVolumesByIscsiLogicalPaths(
      Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return set of internal volumes accessed by given nas path <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME, UpdateType.FILE_SHARE, UpdateType.SHARE,
      UpdateType.NAS_PATH })
  Map<Long, Set<InternalVolume>> getInternalVolumesByNasPaths(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The virtual machine ids.
   * @return set of internal volumes used by VM raw disks
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<InternalVolume>> getInternalVolumesByVirtualMachines(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The data store ids.
   * @return set of internal volumes used by the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<InternalVolume>> getInternalVolumesByDataStores(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The share ids.
   * @return set of internal volumes grouped under given share <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME, UpdateType.FILE_SHARE, UpdateType.SHARE })
  Map<Long, InternalVolume> getInternalVolumesByShares(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param storagePortIds
   *          The storage port ids.
   * @return internal volumes storage accessed through given ports
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME, UpdateType.VOLUME })
  Map<Long, Set<InternalVolume>> getInternalVolumesByPorts(Context context,
      Set<Long> storagePortIds) throws ServerInterfaceException;

  /**
   * NAS only
   * {@link Storage#getDriveTypes() (STORAGE_TYPE_FILE_SYSTEM}
   * 
   * @param context
   *          The calling {@link Context}.
   * 
   * @return no entry if not found or requesting user is not permitted to see the storage
   *         pool in any of its referenced Domains
   */
  @InvalidatedBy(UpdateType.STORAGE_POOL)
  StoragePool getStoragePool(Context context, long id) throws ServerInterfaceException;

  /**
   * Get <code>StoragePool</code> instances with given ids.
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage pool ids.
   * 
   * @return set of storage pools having given <code>ids</code>
   */
  @InvalidatedBy(UpdateType.STORAGE_POOL)
  Map<Long, StoragePool> getStoragePools(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * NAS
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of storage pools created in the storage with given
   *         <code>ids</code>
   */
  @InvalidatedBy(UpdateType.STORAGE_POOL)
  Map<Long, Set<StoragePool>> getStoragePoolsByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of storage pools hosted by the given hosts
   */
  @InvalidatedBy({ UpdateType.STORAGE_POOL, UpdateType.FC_PATH, UpdateType.ISCSI_PATH,
      UpdateType.VOLUME_MEMBER, UpdateType.INTERNAL_VOLUME, UpdateType.FILE_SHARE,
      UpdateType.SHARE, UpdateType.NAS_PATH })
  Map<Long, Set<StoragePool>> getStoragePoolsByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The application ids.
   * @return stroage pools grouped under the given application <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.STORAGE_POOL, UpdateType.FC_PATH, UpdateType.VOLUME_MEMBER,
      UpdateType.ISCSI_PATH, UpdateType.INTERNAL_VOLUME, UpdateType.FILE_SHARE,
      UpdateType.SHARE, UpdateType.NAS_PATH, UpdateType.OBJECT_TO_APPLICATION })
  Map<Long, Set<StoragePool>> getStoragePoolsByApplications(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return storage pools mounting mapped volumes from given <code>volume ids</code>
   */
  @InvalidatedBy({ UpdateType.STORAGE_POOL, UpdateType.VOLUME })
  Map<Long, Set<StoragePool>> getStoragePoolsByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return storage pools configured from given <code>disks</code>
   */
  @InvalidatedBy({ UpdateType.STORAGE_POOL, UpdateType.VOLUME })
  Map<Long, Set<StoragePool>> getStoragePoolsByDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return set of storage pools accessed using Fc path
   */
  @InvalidatedBy({ UpdateType.STORAGE_POOL, UpdateType.FC_PATH })
  Map<Long, Set<StoragePool>> getStoragePoolsByFcLogicalPaths(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return Map of storage pools accessed using Iscsi path
   */
  @InvalidatedBy({ UpdateType.STORAGE_POOL, UpdateType.ISCSI_PATH })
  Map<Long, Set<StoragePool>> getStoragePoolsByIscsiLogicalPaths(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The nas path ids.
   * @return Map of storage pools nas shares accessed using given path <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.STORAGE_POOL, UpdateType.INTERNAL_VOLUME,
      UpdateType.FILE_SHARE, UpdateType.SHARE, UpdateType.NAS_PATH })
  Map<Long, StoragePool> getStoragePoolsByNasPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The vm ids.
   * @return set of storage pools used by the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_VIRTUAL_DISK,
      UpdateType.HV_DATA_STORE })
  Map<Long, Set<StoragePool>> getStoragePoolsByVirtualMachines(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The data store ids.
   * @return set of storage pools used by the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_VIRTUAL_DISK,
      UpdateType.HV_DATA_STORE })
  Map<Long, Set<StoragePool>> getStoragePoolsByDataStores(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * NAS only
   * {@link Storage#getDriveTypes() (STORAGE_TYPE_FILE_SYSTEM}
   * 
   * @param context
   *          The calling {@link Context}.
   * 
   * @return no entry if not found or requesting user is not permitted to see the storage
   *         pool in any of its referenced Domains
   */
  @InvalidatedBy(UpdateType.STORAGE_POOL)
  Map<Long, StoragePool> getStoragePoolsByQtrees(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The backend volume ids.
   * @return set of storage pools holding backend volumes of given <code>volumes</code>
   */
  @InvalidatedBy({ UpdateType.STORAGE_POOL, UpdateType.STORAGE_POOL_TO_DISK,
      UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME })
  Map<Long, Set<StoragePool>> getVirtualizerStoragePoolsByBackendVolumes(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The share ids.
   * @return Map of shares having given reference ids. Though this method is allowed to
   *         return all objects and leave the filtering on domains to the client, objects
   *         which the client is not entitled to see in none of the referenced domains
   *         will not be returned.
   */
  @InvalidatedBy({ UpdateType.SHARE })
  Map<Long, Share> getShares(Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of shares published by the given host <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.SHARE, UpdateType.NAS_PATH })
  Map<Long, Set<Share>> getSharesByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The internal volume ids.
   * @return set of shares using the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.SHARE, UpdateType.FILE_SHARE,
      UpdateType.INTERNAL_VOLUME, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Share>> getSharesByInternalVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The vm ids.
   * @return set of nas shares created for the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.SHARE })
  Map<Long, Set<Share>> getSharesByVirtualMachines(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The data store ids.
   * @return set of nas shares created using the given <code>ids</code>
   */
  @InvalidatedBy(UpdateType.SHARE)
  Map<Long, Set<Share>> getSharesByDataStores(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of nas shares exported from the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.SHARE, UpdateType.FILE_SHARE,
      UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<Share>> getSharesByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage pool ids.
   * @return set of nas shares grouped under the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.SHARE, UpdateType.FILE_SHARE,
      UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<Share>> getSharesByStoragePools(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return set of nas shares mounted by the after connecting to the given Nas paths
   */
  @InvalidatedBy({ UpdateType.SHARE, UpdateType.NAS_PATH })
  Map<Long, Set<Share>> getSharesByNasPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of nas shares exported from the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.SHARE, UpdateType.FILE_SHARE,
      UpdateType.INTERNAL_VOLUME, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Share>> getSharesByDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The share ids.
   * @return set of nas share initiators
   */
  @InvalidatedBy(UpdateType.SHARE_INITIATOR)
  Map<Long, Set<ShareInitiator>> getShareInitiatorsByShares(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The file share ids.
   * @return {@link FileShare}s which are represented by the given file share
   *         <code>ids</code>
   */
  @InvalidatedBy(UpdateType.FILE_SHARE)
  Map<Long, FileShare> getFileShares(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of nas quotas of the given storage <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.QUOTA, UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<Quota>> getQuotasByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of nas quotas mounted by the given host <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.QUOTA, UpdateType.INTERNAL_VOLUME, UpdateType.NAS_PATH })
  Map<Long, Set<Quota>> getQuotasByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The share ids.
   * @return set of quotas applied on the given shares <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.QUOTA, UpdateType.SHARE })
  Map<Long, Set<Quota>> getQuotasByShares(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The vm ids.
   * @return set of nas quotas mounted by the given vm <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_VIRTUAL_DISK,
      UpdateType.HV_DATA_STORE })
  Map<Long, Set<Quota>> getQuotasByVirtualMachines(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The data store ids.
   * @return set of nas quotas used by the given data store <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_VIRTUAL_DISK,
      UpdateType.HV_DATA_STORE })
  Map<Long, Set<Quota>> getQuotasByDataStores(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The nas path ids.
   * @return set of nas quotas mounted by the given path <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.QUOTA, UpdateType.INTERNAL_VOLUME, UpdateType.NAS_PATH })
  Map<Long, Set<Quota>> getQuotasByNasPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * NAS {@link Storage#getDriveTypes() Storage&#46;driveTypes} must contain
   * {DriveType#STORAGE_TYPE_FILE_SYSTEM}
   * 
   * @param context
   *          The calling {@link Context}.
   * @param id
   *          The qtree id.
   * 
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy({ UpdateType.QTREE, UpdateType.INTERNAL_VOLUME })
  Qtree getQtree(Context context, long id) throws ServerInterfaceException;

  /**
   * NAS {@link Storage#getDriveTypes() Storage&#46;driveTypes} must contain
   * {DriveType#STORAGE_TYPE_FILE_SYSTEM}
   * 
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The qtree ids.
   * 
   * @return null if not found or requesting user is not permitted to see the object in
   *         any of its referenced Domains.
   */
  @InvalidatedBy({ UpdateType.QTREE, UpdateType.INTERNAL_VOLUME })
  Map<Long, Qtree> getQtrees(Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * NAS {@link Storage#getDriveTypes() Storage&#46;driveTypes} must contain DriveType
   * STORAGE_TYPE_FILE_SYSTEM
   * 
   * @param context
   * @param ids
   *          The host ids.
   * @return qtree and mounting entity fields and set to <code>null</code>.
   */
  @InvalidatedBy({ UpdateType.QTREE, UpdateType.INTERNAL_VOLUME, UpdateType.VOLUME,
      UpdateType.FC_PATH, UpdateType.ISCSI_PATH, UpdateType.FILE_SHARE, UpdateType.SHARE,
      UpdateType.NAS_PATH })
  Map<Long, Set<Qtree>> getQtreesByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * NAS {@link Storage#getDriveTypes() Storage&#46;driveTypes} must contain DriveType
   * STORAGE_TYPE_FILE_SYSTEM
   * 
   * @param context
   * @param ids
   *          The storage ids.
   * @return Map&lt;Long, Set&lt;Qtree&gt;&gt; keyed on storage id and containing only
   *         qtree instances with all relevant child structures hanging off.
   */
  @InvalidatedBy({ UpdateType.QTREE, UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<Qtree>> getQtreesByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * NAS {@link Storage#getDriveTypes() Storage&#46;driveTypes} must contain DriveType
   * STORAGE_TYPE_FILE_SYSTEM
   * 
   * @param context
   * @param ids
   *          The path ids.
   * @return set of qtrees used in the given fc path <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.QTREE, UpdateType.INTERNAL_VOLUME, UpdateType.VOLUME,
      UpdateType.FC_PATH })
  Map<Long, Set<Qtree>> getQtreesByFcLogicalPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * NAS {@link Storage#getDriveTypes() Storage&#46;driveTypes} must contain DriveType
   * STORAGE_TYPE_FILE_SYSTEM
   * 
   * @param context
   * @param ids
   *          The path ids.
   * @return set of qtrees used using Iscsi path <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.QTREE, UpdateType.INTERNAL_VOLUME, UpdateType.VOLUME,
      UpdateType.ISCSI_PATH })
  Map<Long, Set<Qtree>> getQtreesByIscsiLogicalPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * NAS {@link Storage#getDriveTypes() Storage&#46;driveTypes} must contain DriveType
   * STORAGE_TYPE_FILE_SYSTEM
   * 
   * @param context
   * @param ids
   *          The path ids.
   * @return set of qtrees used by given nas paths <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.QTREE, UpdateType.INTERNAL_VOLUME, UpdateType.FILE_SHARE,
      UpdateType.SHARE, UpdateType.NAS_PATH })
  Map<Long, Set<Qtree>> getQtreesByNasPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * NAS {@link Storage#getDriveTypes() Storage&#46;driveTypes} must contain DriveType
   * STORAGE_TYPE_FILE_SYSTEM
   * 
   * @param context
   * @param ids
   *          The violation ids.
   * @return set of qtrees related to the given violation <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.QTREE, UpdateType.INTERNAL_VOLUME, UpdateType.VOLUME,
      UpdateType.VIOLATION })
  Map<Long, Set<Qtree>> getQtreesByViolations(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * NAS {@link Storage#getDriveTypes() Storage&#46;driveTypes} must contain DriveType
   * STORAGE_TYPE_FILE_SYSTEM
   * 
   * @param context
   * @param ids
   *          The vm ids.
   * @return set of qtrees used in the given vm <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.QTREE, UpdateType.SHARE, UpdateType.FILE_SHARE,
      UpdateType.INTERNAL_VOLUME, UpdateType.VOLUME })
  Map<Long, Set<Qtree>> getQtreesByVirtualMachines(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * NAS {@link Storage#getDriveTypes() Storage&#46;driveTypes} must contain DriveType
   * STORAGE_TYPE_FILE_SYSTEM
   * 
   * @param context
   * @param ids
   *          The data store ids.
   * @return set of qtrees used in the given data store <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_VIRTUAL_DISK,
      UpdateType.HV_DATA_STORE, UpdateType.QTREE, UpdateType.SHARE, UpdateType.VOLUME })
  Map<Long, Set<Qtree>> getQtreesByDataStores(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return dynamic attributes of volumes having given <code>ids</code>
   */
  @InvalidatedBy(UpdateType.VOLUME)
  Map<Long, VolumeDynamicAttributes> getVolumeDynamicAttributesByVolumes(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return block volume replicas having target volume in the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.VOLUME_REPLICATION })
  Map<Long, VolumeReplica> getReplicasByTargetVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The target internal volume ids.
   * @return set of internal volume replicas having given target <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.INTERNAL_VOLUME, UpdateType.INTERNAL_VOLUME_REPLICATION })
  Map<Long, InternalVolumeReplica> getReplicasByTargetInternalVolumes(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The qtree ids.
   * @return qtree replicas having given target <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.QTREE, UpdateType.QTREE_REPLICATION })
  Map<Long, QtreeReplica> getReplicasByTargetQtrees(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of virtual disks created by the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME,
      UpdateType.VOLUME })
  Map<Long, Set<Disk>> getVirtualDisksByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of virtual disks mounted by given host <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME,
      UpdateType.FC_PATH, UpdateType.ISCSI_PATH, UpdateType.VOLUME_MEMBER,
      UpdateType.STORAGE_POOL_TO_DISK, UpdateType.NAS_PATH, UpdateType.SHARE,
      UpdateType.FILE_SHARE, UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<Disk>> getVirtualDisksByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The FC path ids.
   * @return set of virtual disks mounted by given paths <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME,
      UpdateType.FC_PATH, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getVirtualDisksByFcPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The iSCSI path ids.
   * @return set of virtual disks accessed by given paths <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME,
      UpdateType.ISCSI_PATH, UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<Disk>> getVirtualDisksByIscsiPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The NAS path ids.
   * @return set of virtual disks accessed by the given paths having <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME,
      UpdateType.STORAGE_POOL_TO_DISK, UpdateType.NAS_PATH, UpdateType.SHARE,
      UpdateType.FILE_SHARE, UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<Disk>> getVirtualDisksByNasPaths(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The violation ids.
   * @return set of virtual disk associated to given policy violations having
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME,
      UpdateType.STORAGE_POOL_TO_DISK, UpdateType.VOLUME_MEMBER })
  Map<Long, Set<Disk>> getVirtualDisksByViolations(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The virtual machine ids.
   * @return set of disks mounted by the virtual machines having <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.DISK, UpdateType.HV_VIRTUAL_MACHINE,
      UpdateType.HV_VIRTUAL_DISK, UpdateType.VIRTUAL_DISK_TO_BACKEND_VOLUME,
      UpdateType.FC_PATH, UpdateType.ISCSI_PATH, UpdateType.VOLUME_MEMBER,
      UpdateType.STORAGE_POOL_TO_DISK, UpdateType.NAS_PATH, UpdateType.SHARE,
      UpdateType.FILE_SHARE, UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<Disk>> getVirtualDisksByVirtualMachines(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @return all virtual machines
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE })
  Set<VirtualMachine> getVirtualMachines(Context context) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param id
   *          The Compute resource group id.
   * @return all virtual machines in the compute resource group having given id.
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE })
  Set<VirtualMachine> getVirtualMachinesByComputeResourceGroup(Context context, String id)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The port ids.
   * @return set of connectivities related to the given ports <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.PORT, UpdateType.CONTROLLER, UpdateType.ADAPTER })
  Map<Long, Set<Connectivity>> getConnectivityByPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Takes a boxed Long id, unlike getHost or getStorage, which take a primitive long. A null id
   * therefore compiles, and this interface does not define what a null id returns. Only
   * HV_VIRTUAL_MACHINE updates invalidate the result.
   */
  @InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
  VirtualMachine getVirtualMachine(Context context, Long id)
      throws ServerInterfaceException;

  /**
   * Has the same name as getVirtualMachines(Context), but passing ids changes the result from a
   * Set to a Map keyed by virtual machine id. Callers that switch between the two overloads must
   * also change how they read the result.
   */
  @InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
  Map<Long, VirtualMachine> getVirtualMachines(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of vms or disks in the given hosts
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HOST })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of vms or disks mounted from the given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByStorages(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return set of vms or disks mapped to given volumes <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByVolumes(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage pool ids.
   * @return set of vms created by any virtualizing storage from given
   *         <code>storage pool ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByStoragePools(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The internal volume ids.
   * @return set of vms using raw disks configured on given internal
   *         <code>volumes ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByInternalVolumes(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The share ids.
   * @return set of vms using NFS shares from given <code>shares ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByShares(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of vm created by any virtualizing storage from given
   *         <code>disks ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The path ids.
   * @return set of vm situated on given <code>path ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByFcPaths(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The NAS path ids.
   * @return set of vm situated on given <code>NAS path ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByNasPaths(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The iSCSI path ids.
   * @return set of vm situated for given <code>iSCSI ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByIscsiPaths(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The port ids.
   * @return set of vm using given <code>port ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.PORT })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The violation ids.
   * @return set of vms or disks mounting volumes having volumes in given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.VIOLATION,
      UpdateType.HOST })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByViolations(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of hypervisors residing on the given host having <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HOST })
  Map<Long, Hypervisor> getHypervisorsByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Returns one Hypervisor per virtual machine key, in the same shape as getHypervisorsByHosts.
   * Only HV_VIRTUAL_MACHINE is listed here, while getHypervisorsByHosts also lists HOST, so a HOST
   * update alone is not among the types that invalidate this result.
   */
  @InvalidatedBy(UpdateType.HV_VIRTUAL_MACHINE)
  Map<Long, Hypervisor> getHypervisorsByVirtualMachines(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Returns all the data stores present in the context
   * 
   * @param context
   *          The calling {@link Context}.
   * @return set data stores
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE })
  Set<DataStore> getDataStores(Context context) throws ServerInterfaceException;

  /**
   * Returns data stores having reference ids
   * 
   * @param context
   *          The calling {@link Context}.
   * @return set data stores
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE })
  Set<DataStore> getDataStores(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The vm ids.
   * @return set of data stores used by the vm or its raw disks with given
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<DataStore>> getDataStoresByVirtualMachines(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of data stores used by the given hosts having <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<DataStore>> getDataStoresByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of data stores created using the storages with given
   *         <code>storage ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<DataStore>> getDataStoresByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return set of data stores configured using volumes with given
   *         <code>volume ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<DataStore>> getDataStoresByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The internal volume ids.
   * @return set of data stores configured on given internal volume with given
   *         <code>internal volume ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<DataStore>> getDataStoresByInternalVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of data stores configured on given disk with given
   *         <code>disk ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK, UpdateType.VOLUME, UpdateType.STORAGE_POOL,
      UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<DataStore>> getDataStoresByDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The port ids.
   * @return set of data stores created using the given ports with
   *         <code>port ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK, UpdateType.PORT })
  Map<Long, Set<DataStore>> getDataStoresByPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The data store ids.
   * @return set of vms using the given data store <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByDataStores(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The VM disk ids.
   * @return set of vms using in the given disk <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachine>> getVirtualMachinesByVirtualMachineDisks(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The VM disk ids.
   * @return set of VM disks having given <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_VIRTUAL_DISK })
  Set<VirtualMachineDisk> getVirtualMachineDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The VM ids.
   * @return set of disks created using given VM <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachineDisk>> getVirtualMachineDisksByVirtualMachines(
      Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The host ids.
   * @return set of disks created using given host <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK, UpdateType.HOST })
  Map<Long, Set<VirtualMachineDisk>> getVirtualMachineDisksByHost(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage ids.
   * @return set of disks mounted from given storage <code>ids</code>
   * @throws ServerInterfaceException
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachineDisk>> getVirtualMachineDisksByStorage(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The data store ids.
   * @return set of disks configured in given data store <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachineDisk>> getVirtualMachineDisksByDataStores(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The volume ids.
   * @return set of disks created using given volume <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachineDisk>> getVirtualMachineDisksByVolumes(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The share ids.
   * @return set of disks created using given shares <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<VirtualMachineDisk>> getVirtualMachineDisksByShares(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The internal volume ids.
   * @return set of disks created using given internal volumes <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK, UpdateType.INTERNAL_VOLUME,
      UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<VirtualMachineDisk>> getVirtualMachineDisksByInternalVolumes(
      Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The storage pool ids.
   * @return set of disks created using given storage pools <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK, UpdateType.VOLUME_MEMBER, UpdateType.VOLUME,
      UpdateType.SHARE, UpdateType.FILE_SHARE, UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<VirtualMachineDisk>> getVirtualMachineDisksByStoragePools(
      Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of disks created using given disks <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK, UpdateType.VOLUME, UpdateType.STORAGE_POOL,
      UpdateType.VOLUME_MEMBER, UpdateType.STORAGE_POOL_TO_DISK })
  Map<Long, Set<VirtualMachineDisk>> getVirtualMachineDisksByDisks(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The port ids.
   * @return set of disks created using given port <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.PORT })
  Map<Long, Set<VirtualMachineDisk>> getVirtualMachineDisksByPorts(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of volumes created using given virtual disks <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK, UpdateType.VOLUME })
  Map<Long, Set<Volume>> getVolumesByVirtualMachineDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of disks created using given virtual disks <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK, UpdateType.DISK, UpdateType.VOLUME_MEMBER,
      UpdateType.STORAGE_POOL, UpdateType.STORAGE_POOL_TO_DISK,
      UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<Disk>> getDisksByVirtualMachineDisks(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of internal volumes created using given virtual disks
   *         <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK, UpdateType.INTERNAL_VOLUME })
  Map<Long, Set<InternalVolume>> getInternalVolumesByVirtualMachineDisks(
      Context context, Set<Long> ids) throws ServerInterfaceException;

  /**
   * @param context
   *          The calling {@link Context}.
   * @param ids
   *          The disk ids.
   * @return set of data stores created using given virtual disks <code>ids</code>
   */
  @InvalidatedBy({ UpdateType.HV_VIRTUAL_MACHINE, UpdateType.HV_DATA_STORE,
      UpdateType.HV_VIRTUAL_DISK })
  Map<Long, Set<DataStore>> getDataStoresByVirtualMachineDisks(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * Returns a Set rather than a Map keyed by id. Finding a policy by id means scanning the set, or
   * using getAutoTierPolicyByVolumes when the starting point is a volume. Only AUTO_TIER_POLICY
   * updates invalidate the result.
   */
  @InvalidatedBy(UpdateType.AUTO_TIER_POLICY)
  Set<AutoTierPolicy> getAutoTierPolicies(Context context)
      throws ServerInterfaceException;

  /**
   * Maps each volume key to one AutoTierPolicy, not to a set. Either a VOLUME or an
   * AUTO_TIER_POLICY update invalidates the result, because the pairing depends on both sides.
   */
  @InvalidatedBy({ UpdateType.VOLUME, UpdateType.AUTO_TIER_POLICY })
  Map<Long, AutoTierPolicy> getAutoTierPolicyByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Takes a boxed Long root device id, so a null argument compiles; this interface does not define
   * the result for null. Only HOST updates are listed. ADAPTER, which getPortsByHosts and getPort
   * list, is not.
   */
  @InvalidatedBy(UpdateType.HOST)
  Set<Adapter> getAdaptersByRootDevice(Context context, Long rootDeviceId)
      throws ServerInterfaceException;

  /**
   * Unlike getAdaptersByRootDevice, which returns a Set for one root device, this returns a single
   * Adapter per key. A root device with several adapters cannot have all of them stored under its
   * own id in this map, so do not assume the keys are the root device ids that were passed in.
   * Only HOST updates are listed as invalidating the result.
   */
  @InvalidatedBy(UpdateType.HOST)
  Map<Long, Adapter> getAdaptersByRootDevices(Context context, Set<Long> rootDeviceIds)
      throws ServerInterfaceException;

  /**
   * Takes a boxed Long root device id and returns every controller found for that one device as a
   * Set. Any STORAGE, SWITCH or TAPE update invalidates the result; CONTROLLER on its own is not
   * listed.
   */
  @InvalidatedBy({ UpdateType.STORAGE, UpdateType.SWITCH, UpdateType.TAPE })
  Set<Controller> getControllersByRootDevice(Context context, Long rootDeviceId)
      throws ServerInterfaceException;

  /**
   * Unlike getControllersByRootDevice, which returns a Set for one root device, this returns a
   * single Controller per key. A root device with several controllers cannot have all of them
   * stored under its own id here, so do not assume the keys are the root device ids that were
   * passed in. STORAGE, SWITCH or TAPE updates invalidate the result; CONTROLLER is not among the
   * listed types.
   */
  @InvalidatedBy({ UpdateType.STORAGE, UpdateType.SWITCH, UpdateType.TAPE })
  Map<Long, Controller> getControllersByRootDevices(Context context,
      Set<Long> rootDeviceIds) throws ServerInterfaceException;

  /**
   * Keyed by storage node id, following the other ...By... queries. Only STORAGE_NODE updates are
   * listed. getPortsByStorages lists PORT and CONTROLLER as well, so a port-only update is not
   * among the types that invalidate this result.
   */
  @InvalidatedBy(UpdateType.STORAGE_NODE)
  Map<Long, Set<Port>> getPortsByStorageNodes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Keyed by storage node id. Only STORAGE_NODE updates are listed; INTERNAL_VOLUME is not,
   * although getInternalVolumesByStorages relies on it.
   */
  @InvalidatedBy(UpdateType.STORAGE_NODE)
  Map<Long, Set<InternalVolume>> getInternalVolumesByStorageNodes(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * Keyed by storage node id. Only STORAGE_NODE updates are listed, while getVolumesByStorages
   * relies on VOLUME, so a volume-only change is not among the listed types.
   */
  @InvalidatedBy(UpdateType.STORAGE_NODE)
  Map<Long, Set<Volume>> getVolumesByStorageNodes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Keyed by storage node id. Only STORAGE_NODE updates are listed; STORAGE_POOL, which
   * getStoragePoolsByStorages lists, is not.
   */
  @InvalidatedBy(UpdateType.STORAGE_NODE)
  Map<Long, Set<StoragePool>> getStoragePoolsByStorageNodes(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * This is the id-filtered form; the overload without ids fetches all storage nodes in the
   * context. Both overloads return a Map keyed by storage node id, unlike the getVirtualMachines
   * pair, so callers can switch between them without changing how they read the result.
   */
  @InvalidatedBy(UpdateType.STORAGE_NODE)
  Map<Long, StorageNode> getStorageNodes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Fetches every storage node the context can reach. The result has the same Map shape as the
   * id-filtered overload. Only STORAGE_NODE updates invalidate it.
   */
  @InvalidatedBy(UpdateType.STORAGE_NODE)
  Map<Long, StorageNode> getStorageNodes(Context context)
      throws ServerInterfaceException;

  /**
   * This is the reverse of getStoragePoolsByStorageNodes and is keyed by storage pool id. Each
   * pool can map to several nodes, so the values are sets. Only STORAGE_NODE is listed;
   * STORAGE_POOL is not.
   */
  @InvalidatedBy(UpdateType.STORAGE_NODE)
  Map<Long, Set<StorageNode>> getStorageNodesByStoragePools(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * This is the reverse of getInternalVolumesByStorageNodes and is keyed by internal volume id. It
   * returns full StorageNode objects, whereas getPartnerStorageNodeIdsByInternalVolumes returns
   * ids only. Only STORAGE_NODE updates are listed.
   */
  @InvalidatedBy(UpdateType.STORAGE_NODE)
  Map<Long, Set<StorageNode>> getStorageNodesByInternalVolumes(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * Returns partner storage node ids, not StorageNode objects. The map is keyed by internal volume
   * id. Pass the ids to getStorageNodes(Context, Set) when the nodes themselves are needed. Only
   * STORAGE_NODE is listed, so an INTERNAL_VOLUME update on its own does not invalidate this
   * result.
   */
  @InvalidatedBy(UpdateType.STORAGE_NODE)
  Map<Long, Set<Long>> getPartnerStorageNodeIdsByInternalVolumes(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * This is the reverse of getVolumesByStorageNodes and is keyed by volume id. Only STORAGE_NODE
   * updates are listed; VOLUME is not.
   */
  @InvalidatedBy(UpdateType.STORAGE_NODE)
  Map<Long, Set<StorageNode>> getStorageNodesByVolumes(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Keyed by storage id. Each storage can hold several nodes, so the values are sets. Only
   * STORAGE_NODE updates are listed; STORAGE is not.
   */
  @InvalidatedBy(UpdateType.STORAGE_NODE)
  Map<Long, Set<StorageNode>> getStorageNodesByStorages(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * This is the reverse of getPortsByStorageNodes and is keyed by port id. Only STORAGE_NODE
   * updates are listed; PORT is not.
   */
  @InvalidatedBy(UpdateType.STORAGE_NODE)
  Map<Long, Set<StorageNode>> getStorageNodesByPorts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Keyed by Nx port id, with the name server entries for each port as a set.
   * getFcNameServerEntriesBySwitchPorts does the same from the switch port side. Only
   * FC_NAME_SERVER_ENTRY updates invalidate the result.
   */
  @InvalidatedBy(UpdateType.FC_NAME_SERVER_ENTRY)
  Map<Long, Set<FcNameServerEntry>> getFcNameServerEntriesByNxPorts(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * Returns a <code>map</code> where the key is the switch port id and the values
   * are the nx ports connected to the switch port.
   */
  @InvalidatedBy(UpdateType.FC_NAME_SERVER_ENTRY)
  Map<Long, Set<FcNameServerEntry>> getFcNameServerEntriesBySwitchPorts(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * Returns a <code>map</code> where the key is the host id and the values are the switch
   * ports connected to a host.
   */
  public Map<Long, Set<Long>> getConnectedSwitchPortsByHosts(Context context, Set<Long> ids)
      throws ServerInterfaceException;

  /**
   * Returns a <code>map</code> where the key is the storage id and the values are the
   * switch ports connected to a storage.
   */
  public Map<Long, Set<Long>> getConnectedSwitchPortsByStorages(Context context,
      Set<Long> ids) throws ServerInterfaceException;

  /**
   * Returns a <code>map</code> where the key is the tape id and the values are the
   * switch ports connected to a tape.
   */
  public Map<Long, Set<Long>> getConnectedSwitchPortsByTapes(Context context,
      Set<Long> ids) throws ServerInterfaceException;

}
