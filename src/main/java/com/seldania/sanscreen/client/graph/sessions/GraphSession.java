package com.seldania.sanscreen.client.graph.sessions;

import com.seldania.sanscreen.client.graph.GraphModelException;
import com.seldania.sanscreen.client.graph.replica.interfaces.data.ReplicaModel;
import com.seldania.sanscreen.client.graph.topology.TopologyModel;
import com.seldania.sanscreen.client.graph.virtualization.interfaces.data.VirtualizationModel;
import com.seldania.sanscreen.client.graph.volumeconfig.VolumeConfigModel;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Collection;
import java.util.Set;

import javax.ejb.Remote;

/**
 * This is a remote business interface, so every argument and return value is passed by value
 * between client and bean. The Set, Context and model objects must be serializable. A model the
 * client changes after it is returned is a local copy, and the change never reaches the server.
 * Likewise, changes the bean makes to an argument set are not seen by the caller.
 * GraphModelException is checked, so it is declared on every method and reaches the client as
 * thrown.
 */
@Remote
public interface GraphSession {

	/**
	 * Portable global JNDI name in the form java:global/<app>/<bean>!<fully qualified interface>.
	 * The part after "!" must spell this interface's package and name exactly. Moving or renaming
	 * GraphSession without updating this string makes client lookups fail at run time, and the
	 * compiler gives no warning. The segments before "!" must match the deployed application and
	 * bean names.
	 */
	public static final String JNDI_NAME = "java:global/compose/GraphSessionEJB!com.seldania.sanscreen.client.graph.sessions.GraphSession";

	/**
	 * Fabric id variant of the all-islands overload below, and it returns the same Collection
	 * type. The ids arrive at the bean as a serialized copy of the caller's set.
	 */
	Collection<TopologyModel> getIslandTopologyModels(Set<Long> fabricIds, Context context) throws GraphModelException;
	
	/**
	 * 
	 * Get the island topology model. All islands will be fetched. The islands will be represented by an island id.
	 * 
	 * @return A topology model where islands have been collapsed to nodes. 
	 * @throws GraphModelException 
	 * 
	 */
	Collection<TopologyModel> getIslandTopologyModels(Context context) throws GraphModelException;
	 
	/**
	 * 
	 * Get the basic physical topology model. Zones will be fetched. 
	 * 
	 * @return The basic physical topology model with all switches, fabrics, fcPorts an zones. 
	 * @throws GraphModelException 
	 * 
	 */
	TopologyModel getFullTopologyModel(Context context) throws GraphModelException; 
	
	/**
	 * Get the physical topology model connected to the source and target. Switches, 
	 * Paths and IPStorageHosts can optionally be included in the model. 
	 * If neither of the options are true, just return the topology with edges and fcports. 
	 * 
	 * 
	 * @param sourceId source port id
	 * @param targetId target port id 
	 * @param intermediateId a port id that must be included in the path. 
	 * @param context Context
	 * @param includeHosts if true, include IPvStorageHosts in model, false otherwise 
	 * @param includeVolumes  if true, include volumes in model, false otherwise 
	 * @param includeSwitches if true, include switches in model, false otherwise
	 * @return The physical topology model connected to the source and target.
	 * @throws GraphModelException 
	 */
	TopologyModel getPathTopologyModel(Long sourceId, Long targetId, Long intermediateId,
			Context context, boolean includeHosts, boolean includeVolumes, boolean includeSwitches)
					throws GraphModelException;
	/**
	 * Overload of the single intermediate id variant above. The two differ only in the third
	 * parameter (Long versus Set<Long>), so a call that passes a bare null there does not compile
	 * because the overload is ambiguous. A caller with no intermediate port must cast the null,
	 * for example (Long) null, to choose a variant.
	 */
	TopologyModel getPathTopologyModel(Long sourceId, Long targetId, Set<Long> intermediateIds,
							Context context, boolean includeHosts, boolean includeVolumes, boolean includeSwitches)  
									throws GraphModelException; 
	/**
	 * 
	 *  Get the physical topology model connected to the share id . 
	 *  
	 * @param shareId - The share id
	 * @param context Context
	 * @return The physical topology model 
	 * @throws GraphModelException 
	 */
	TopologyModel getPathTopologyModelByShareId(Long shareId, Context context) throws GraphModelException;
	
	/**
	 * 
	 *  Get the physical topology model connected to the share ids . 
	 *  
	 * @param shareIds - The share ids
	 * @param context Context
	 * @return The physical topology model 
	 * @throws GraphModelException 
	 */
	TopologyModel getPathTopologyModelByShareIds(Set<Long> shareIds, Context context) throws GraphModelException;
	
	/**
	 * 
	 *  Get the physical topology model connected to the source and shareids . 
	 *  
	 * @param shareIds - The share ids
	 * @param context Context
	 * @return The physical topology model 
	 * @throws GraphModelException 
	 */
	TopologyModel getPathTopologyModelByShareIds(Long sourceId, Set<Long> shareIds, Context context) throws GraphModelException;
	
	/**
	 * 
	 *  Get the physical topology model connected to the source and destination (backend) for the internal volume id . 
	 *  
	 *  @param internalVolumeId - The internal volume id
	 *  @param context Context
	 *  @return The physical topology model 
	 *  @throws GraphModelException 
	 */
	TopologyModel getPathTopologyModelByInternalVolumeId(Long internalVolumeId, Context context) throws GraphModelException;
	
	/**
	 * 
	 *  Get the physical topology model connected the volume id . 
	 *  
	 * @param volumeId - The volume id
	 * @param context Context
	 * @return The physical topology model 
	 * @throws GraphModelException 
	 */
	TopologyModel getPathTopologyModelByVolumeId(Long volumeId, Context context, boolean backendPath, boolean getReplicationPath) throws GraphModelException;

	/**
	 * 
	 *  Get the physical topology model connected the volume ids . 
	 *  
	 * @param volumeIds - The volume ids
	 * @param context Context
	 * @return The physical topology model 
	 * @throws GraphModelException 
	 */
	TopologyModel getPathTopologyModelByVolumeIds(Set<Long> volumeIds, Context context, boolean backendPath, boolean getReplicationPath) throws GraphModelException;

	
	/**
	 * Get the physical topology model connected to port with the volume id. 
	 * If targetId is a storage port, return only this port. Otherwise return backend path.
	 * 
	 * @param volumeId Volume id 
	 * @param targetId Target port id 
	 * @param context Context
	 * @param includeHosts if true, include IPvStorageHosts in model, false otherwise 
	 * @param includeVolumes  if true, include volumes in model, false otherwise 
	 * @param includeSwitches if true, include switches in model, false otherwise 
	 * @return The path or in some case the target port as a topology model 
	 */
	TopologyModel getBackendPathTopologyModelByVolumeId(Long volumeId, Long targetId,
			Context context, boolean includeHosts, boolean includeSwitches, boolean includeVolumes)
					throws GraphModelException;
	/**
	 * Share id counterpart of getBackendPathTopologyModelByVolumeId. The flag order here and in
	 * that method is includeHosts, includeSwitches, includeVolumes. getPathTopologyModel takes
	 * includeHosts, includeVolumes, includeSwitches instead. All three are boolean, so the
	 * compiler cannot catch a swapped switches/volumes pair when calls are copied between these
	 * methods. Match each argument to the signature, not to the parameter list in the javadoc.
	 */
	TopologyModel getBackendPathTopologyModelByShareId(Long shareId, Long targetId,
			Context context, boolean includeHosts, boolean includeSwitches, boolean includeVolumes)
					throws GraphModelException;

	/**
	 * 
	 *  Get the path topology model with the given wwn. 
	 *  
	 *  @param wwn The wwn 
	 *  @param context Context
	 *  @return The physical topology model 
	 *  @throws GraphModelException 
	 */
	TopologyModel getPathTopologyModelByWwn(String wwn, Context context) throws GraphModelException;
	
	/**
	 * 
	 *  Get the path topology model with the given ip. 
	 *  
	 *  @param ip The ip 
	 *  @param context Context
	 *  @return The physical topology model 
	 *  @throws GraphModelException 
	 */
	TopologyModel getPathTopologyModelByIp(String ip, Context context) throws GraphModelException;
	
	/**
	 * 
	 * Get the physical topology of the path with the given path id. 

	 * 
	 * @param pathId path id
	 * @param context Context
	 * @return The physical topology model
	 * 
	 * @throws GraphModelException 
	 */
	TopologyModel getPathTopologyModelByPathId(Long pathId, Context context) throws GraphModelException;
	
	/**
	 * 
	 * Get the physical topology of the path with the given violation id.
	 * 
	 * @param violationId the violation id
	 * @param context
	 * @return the physical topology model.
	 * @throws GraphModelException 
	 *
	 */
	TopologyModel getPathTopologyModelByViolationId(Long violationId, Context context) throws GraphModelException;
	
	/**
	 * 
	 * Get the physical topology of the path associated with the perspective.
	 * 
	 * @param approveId the approve id
	 * @param context
	 * @return the physical topology model.
	 * @throws GraphModelException 
	 *
	 */
	TopologyModel getPathTopologyModelByApproveId(Long approveId, Context context) throws GraphModelException; 
	
	/**
	 * 
	 * Get the topology of the paths going through this switch
	 * 
	 * @param switchId
	 * @param context
	 * @return the topology model.
	 * @throws GraphModelException 
	 *
	 */
	TopologyModel getPathTopologyModelBySwitchId(Long switchId, Context context) throws GraphModelException;
	
	/**
	 * 
	 * Get the topology of the paths going through this host
	 * 
	 * @param hostId
	 * @param context
	 * @return the topology model.
	 * @throws GraphModelException 
	 *
	 */
	TopologyModel getPathTopologyModelByHostId(Long hostId, Context context) throws GraphModelException;
	
	/**
	 * 
	 * Get the topology of the paths going through this application
	 * 
	 * @param applicationId
	 * @param context
	 * @return the topology model.
	 * @throws GraphModelException 
	 *
	 */
	TopologyModel getPathTopologyModelByApplicationId(Long applicationId, Context context) throws GraphModelException;
	
	/**
	 * 
	 * Get the physical topology of paths passing through the port ids. 
	 * 
	 * @param portIds Set of port ids
	 * @param context
	 * @return the physical topology model.
	 * @throws GraphModelException 
	 *
	 */
	TopologyModel getPathTopologyModelByPortIds(Set<Long> portIds, Context context) throws GraphModelException; 
	
	/**
	 * 
	 * Get the physical topology model of paths used by the list of disks. 
	 * 
	 * @param diskIds Set of disk ids 
	 * @param context
	 * @return the physical topology model.
	 * @throws GraphModelException 
	 */
	TopologyModel getPathTopologyModelByDiskIds(Set<Long> diskIds, Context context) throws GraphModelException;
	
	/**
	 * 
	 * Get the physical topology model for the zone id. 
	 * If zone id is null, all zones in the fabric will be returned 
	 * 
	 * @param zoneId the zone id
	 * @param context
	 * @return the physical topology model.
	 * @throws GraphModelException 
	 *
	 */
	TopologyModel getPathTopologyModelByZoneId(Long zoneId, Context context) throws GraphModelException;
	
	/**
	 * 
	 * Get the physical topology model for the zone id. 
	 * If zone id is null, all zones in the fabric will be returned 
	 * 
	 * @param zoneId the zone id
	 * @param context
	 * @return the physical topology model.
	 * @throws GraphModelException 
	 *
	 */
	TopologyModel getTopologyModelByZoneId(Long zoneId, Context context) throws GraphModelException;
	
	/**
	 *
	 * Get the physical topology model of the fabric with the fabric id.  
	 *
	 * @param fabricId
	 * @param context
	 * @return the physical topology model.
	 * @throws GraphModelException 
	 *
	 */
	TopologyModel getTopologyModelByFabricId(Long fabricId, Context context) throws GraphModelException;
	
	/**
	 * 
	 * Get the physical topology model for the ports. 
	 * If a port is a storage port, do not go past this port
	 * If a port is initiator, include backend (storage) path
	 *  
	 * @param portIds
	 * @param context
	 * @return the physical topology model.
	 * @throws GraphModelException 
	 */
	TopologyModel getTopologyModelByPortIds(Set<Long> portIds, Context context) throws GraphModelException; 
	
	
	/**
	 * 
	 * Get the FC portion of the topology model with the given enclosure ids 
	 * downstream to a given depth 
	 * 
	 * @param  enclosureIds list of the enclosure ids
	 * @param  depth max depth 
	 * @param  context
	 *
	 */
	TopologyModel getEnclosureTopologyModel(Set<Long> enclosureIds, int depth, Context context) throws GraphModelException;
	
	/**
	 * 
	 * Get the topology model for the list of enclosure ids. 
	 * 
	 * @param enclosureIds list of enclosure ids 
	 * @param objectTypes list of object types 
	 * @return TopologyModel
	 */
	TopologyModel getEnclosureTopologyModelByObjectType(
			Set<Long> enclosureIds, Set<ObjectType> objectTypes, int depth, Context context) throws GraphModelException; 
	
	
	/**
	 * 
	 * Get the volume configuration model with the given volume ids. 
	 * 
	 * @param volumeIds
	 * @return the volume configuration model.
	 */
	VolumeConfigModel getVolumeConfigModelByVolumeIds(Set<Long> volumeIds) throws GraphModelException;
	
	/**
	 * 
	 * Get the volume configuration model with the given path ids. 
	 * 
	 * @param pathIds
	 * @return the volume configuration model.
	 */
	VolumeConfigModel getVolumeConfigModelByPathIds(Set<Long> pathIds) throws GraphModelException;
	
	/**
	 * 
	 * Get the volume configuration model with the given violation ids. 
	 * 
	 * @param violationIds
	 * @return the volume configuration model.
	 */
	VolumeConfigModel getVolumeConfigModelByViolationIds(Set<Long> violationIds) throws GraphModelException;
	
	
	/**
	 * 
	 * Get the volume configuration model associated with the approve ids. 
	 * 
	 * @param approveIds
	 * @return the volume configuration model.
	 */
	VolumeConfigModel getVolumeConfigModelByApproveIds(Set<Long> approveIds) throws GraphModelException;
	
	/**
	 * 
	 * Get the volume configuration model with the given host ids. 
	 * 
	 * @param hostIds
	 * @return the volume configuration model.
	 */
	VolumeConfigModel getVolumeConfigModelByHostIds(Set<Long> hostIds) throws GraphModelException; 
	
	/**
	 * 
	 * Get the volume replica model with the given path id. 
	 * 
	 * @param pathId
	 * @return the volume replica model.
	 */
	ReplicaModel getReplicaModelByPathId(Long pathId) throws GraphModelException;
	
	
	/**
	 * 
	 * Get the volume replica model with the given violation id. 
	 * 
	 * @param violationId
	 * @return the volume replica model.
	 */
	ReplicaModel getReplicaModelByViolationId(Long violationId) throws GraphModelException;
	
	
	/**
	 * 
	 * Get the volume replica model with the given host id. 
	 * 
	 * @param hostId
	 * @return the volume replica model.
	 */
	ReplicaModel getReplicaModelByHostId(Long hostId) throws GraphModelException;
	
	/**
	 * 
	 * Get the replica model for the volume ids 
	 * 
	 * @param volumeIds
	 * @return the volume replica model
	 */
	ReplicaModel getReplicaModelByVolumeIds(Set<Long> volumeIds) throws GraphModelException; 
	
	/**
	 * 
	 * Get the replica model for the internal volume ids 
	 * 
	 * @param volumeIds
	 * @return the volume replica model
	 */
	ReplicaModel getReplicaModelByInternalVolumeIds(Set<Long> volumeIds) throws GraphModelException;
	
	/**
	 * 
	 * Get the replica model for the storage pools
	 * 
	 * @param poolIds
	 * @return the volume replica model
	 */
	ReplicaModel getReplicaModelByStoragePoolIds(Set<Long> poolIds) throws GraphModelException;

	
	/**
	 * Get the virtualization model required for the given volumes
	 * 
	 * @param volumeIds
	 * @return the virtualization model
	 */
	VirtualizationModel getVirtualizationModelByVolumeIds(Set<Long> volumeIds) throws GraphModelException;

}
