/*
 * Declares the remote EJB contract for building path topology, volume configuration and
 * virtualization models, each picked out by one kind of identifier. Every method takes a Context
 * first and declares ServerInterfaceException, so callers get a proxy through the JNDI name below
 * and must handle that checked exception on each call.
 */
package com.soltevo.sanscreen.serverquery.topology.interfaces.remote;

import com.seldania.sanscreen.client.graph.topology.TopologyModel;
import com.seldania.sanscreen.client.graph.virtualization.interfaces.data.VirtualizationModel;
import com.seldania.sanscreen.client.graph.volumeconfig.VolumeConfigModel;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.Set;

import javax.ejb.Remote;

/**
 * As a remote business interface, arguments and returned models are passed by value under EJB
 * remote semantics, so changes to a returned model are not seen by the bean.
 */
@Remote
public interface TopologyQueryRemote {
	/**
	 * Portable global JNDI name: the part after the exclamation mark must be this interface's
	 * fully qualified name, so moving or renaming the interface breaks lookups until this string
	 * matches.
	 */
	public static final String JNDI_NAME = "java:global/compose/TopologyQueryBean!com.soltevo.sanscreen.serverquery.topology.interfaces.remote.TopologyQueryRemote";

	/**
	 * Single-id lookups such as this one take a boxed Long, so null can be passed; the interface
	 * leaves how null is handled to the implementation.
	 */
	public TopologyModel getPathTopologyModelByViolationId(Context inContext, Long inViolationId) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelByPathId(Context inContext, Long inPathId) throws ServerInterfaceException;

	/**
	 * Looks up by a textual identifier rather than a numeric id; this contract enforces no format
	 * on the String.
	 */
	public TopologyModel getPathTopologyModelByIp(Context inContext, String inIpAddress) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelByWwn(Context inContext, String inWwn) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelByApproveId(Context inContext, Long inApproveId) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelByHostId(Context inContext, Long inHostId) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelByApplicationId(Context inContext, Long inApplicationId) throws ServerInterfaceException;

	/**
	 * Set-based variants take several ids in one call and return one model for the whole Set; the
	 * signature also allows an empty Set.
	 */
	public TopologyModel getPathTopologyModelByDiskIds(Context inContext, Set<Long> inDiskIds) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelByStoragePoolId(Context inContext, Set<Long> inStoragePoolIds) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelByStorageNodeId(Context inContext, Set<Long> inStorageNodeIds) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelByPortIds(Context inContext, Set<Long> inPortIds) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelByZoneId(Context inContext, Long inZoneId) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelBySwitchId(Context inContext, Long inSwitchId) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelByInternalVolumeId(Context inContext, Set<Long> inInternalVolumeIds) throws ServerInterfaceException;

	/**
	 * The general form takes three Long ids and three display flags; the flags are primitives and
	 * always carry a value, while the ids may be null.
	 */
	public TopologyModel getPathTopologyModel(Context inContext, Long inApplicationId, Long inViolationId, Long inApprovedId,
			boolean inDisplayApplications, boolean inDisplayMetrics, boolean inLeftTruncated) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelByVirtualMachineDiskIds(Context inContext, Set<Long> inVmDiskIds) throws ServerInterfaceException;

	public TopologyModel getPathTopologyModelByVirtualMachineIds(Context inContext, Set<Long> virtualMachineIds) throws ServerInterfaceException;
	
	public TopologyModel getPathTopologyModelByFabricId(Context inContext, Long inFabricId) throws ServerInterfaceException ;

	public TopologyModel getPathTopologyModelDatastoreId(Context inContext, Long inDatastoreId) throws ServerInterfaceException ;

	/**
	 * Takes no selector beyond the Context, so its result is not narrowed by any id.
	 */
	public TopologyModel getFullTopologyModel(Context inContext) throws ServerInterfaceException;

	/**
	 * Volume configuration lookups take only id Sets, unlike the path topology lookups, which mix
	 * single ids and Sets.
	 */
	public VolumeConfigModel getVolumeConfigModelByApproveIds(Context inContext, Set<Long> inApproveIds) throws ServerInterfaceException;

	public VolumeConfigModel getVolumeConfigModelByVolumeIds(Context inContext, Set<Long> inVolumeIds) throws ServerInterfaceException;

	public VolumeConfigModel getVolumeConfigModelByPathIds(Context inContext, Set<Long> inPathIds) throws ServerInterfaceException;

	public VolumeConfigModel getVolumeConfigModelByViolationIds(Context inContext, Set<Long> inViolationIds) throws ServerInterfaceException;

	public VolumeConfigModel getVolumeConfigModelByHostIds(Context inContext, Set<Long> inHostIds) throws ServerInterfaceException;

	/**
	 * Every virtualization lookup takes one Long id, so a caller holding several ids makes one
	 * remote call per id.
	 */
	public VirtualizationModel getVirtualizationModelByPathId(Context inContext, Long inPathId) throws ServerInterfaceException;

	public VirtualizationModel getVirtualizationModelByShareId(Context inContext, Long inShareId) throws ServerInterfaceException;

	public VirtualizationModel getVirtualizationModelByViolationId(Context inContext, Long inViolationsId) throws ServerInterfaceException;

	public VirtualizationModel getVirtualizationModelByHostId(Context inContext, Long inHostId) throws ServerInterfaceException;

	public VirtualizationModel getVirtualizationModelByInternalVolumeId(Context inContext, Long inInternalVolumeId) throws ServerInterfaceException;

	public VirtualizationModel getVirtualizationModelByStoragePoolId(Context inContext, Long inStoragePoolId) throws ServerInterfaceException;

	public VirtualizationModel getVirtualizationModelByDiskId(Context inContext, Long inDiskId) throws ServerInterfaceException;

	public VirtualizationModel getVirtualizationModelByStorageId(Context inContext, Long inStorageId) throws ServerInterfaceException;

	public VirtualizationModel getVirtualizationModelByVirtualMachineId(Context inContext, Long inVirtualMachineId) throws ServerInterfaceException;

	public VirtualizationModel getVirtualizationModelByVirtualMachineDiskId(Context inContext, Long inVirtualMachineDiskId) throws ServerInterfaceException;

	public VirtualizationModel getVirtualizationModelByDataStoreId(Context inContext, Long inDataStoreId) throws ServerInterfaceException;
}
