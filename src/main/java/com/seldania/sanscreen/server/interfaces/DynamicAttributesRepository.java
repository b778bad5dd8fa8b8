package com.seldania.sanscreen.server.interfaces;

import com.soltevo.oci.server.hostcollection.dataobject.FsHost;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Disk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.InternalVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMember;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvDataStore;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualDisk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas.Quota;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Service granting access to any kind of Dynamic Attributes.
 */
public interface DynamicAttributesRepository {

	/**
	 * @param portId Id of Port
	 * @return Dynamic attributes of specified port.
	 * @throws Exception
	 */
	Port.DynamicAttributes getPortDynamicAttributes(long portId) throws Exception;

	/**
	 * @return A map from portId to its Dynamic attributes.
	 * @throws Exception
	 */
	Map<Long, Port.DynamicAttributes> getAllPortDynamicAttributes() throws Exception;

	/**
	 * @param portIds Subset of interested port Ids
	 * @return A map from portId to its Dynamic Attributes.
	 * @throws Exception
	 */
	Map<Long, Port.DynamicAttributes> getPortDynamicAttributes(Collection<Long> portIds) throws Exception;

	/**
	 * @param volumeId Id of interested volume
	 * @return Dynamic Attributes for this volume
	 * @throws Exception
	 */
	Volume.DynamicAttributes getVolumeDynamicAttributes(Long volumeId) throws Exception;

	/**
	 * @param volumeId Id of interested volume
	 * @return Volume Capacity Dynamic Attributes for this volume.
	 * @throws Exception
	 */
	Volume.CapacityDynamicAttributes getVolumeCapacityDynamicAttributes(Long volumeId) throws Exception;

	/**
	 * @return Map of all volumeId and volume dynamic attributes
	 * @throws Exception
	 */
	Map<Long, Volume.DynamicAttributes> getAllVolumeDynamicAttributes() throws Exception;

	/**
	 * @return Map of all volumeId and volume capacity dynamic attributes
	 * @throws Exception
	 */
	Map<Long, Volume.CapacityDynamicAttributes> getAllVolumeCapacityDynamicAttributes() throws Exception;

	/**
	 * @param volumeIds Id of interested volumes
	 * @return Map from Volume id to its Dynamic Attributes
	 * @throws Exception
	 */
	Map<Long, Volume.DynamicAttributes> getVolumeDynamicAttributes(Collection<Long> volumeIds) throws Exception;

	/**
	 * @param volumeIds Id of interested volumes
	 * @return Map from Volume id to its Capacity Dynamic Attributes
	 * @throws Exception
	 */
	Map<Long, Volume.CapacityDynamicAttributes> getVolumeCapacityDynamicAttributes(Collection<Long> volumeIds) throws Exception;

	/**
	 * @param volumeMemberIds VolumeMember id to be used in the search.
	 * @return the map
	 * @throws Exception
	 */
	Map<Long, VolumeMember.CapacityDynamicAttributes> getVolumeMemberCapacityDynamicAttributes(Set<Long> volumeMemberIds) throws Exception;

	/**
	 * @param internalVolumeIds Id of Internal Volume to be searched.
	 * @return Map of capacity dynamic attributes for each internal volume
	 * @throws Exception
	 */
	Map<Long, InternalVolume.CapacityDynamicAttributes> getInternalVolumeCapacityDynamicAttributes(Collection<Long> internalVolumeIds) throws Exception;

	/**
	 * @param quotaIds Id of quota to be searched.
	 * @return Map of capacity dynamic attributes for each quota
	 * @throws Exception
	 */
	Map<Long, Quota.CapacityDynamicAttributes> getQuotaCapacityDynamicAttributes(Collection<Long> quotaIds) throws Exception;

	/**
	 * @param hvVirtualDiskId Id of hvVirtualDisk to be searched
	 * @return HvVirtualDisk Capacity Dynamic Attributes
	 * @throws Exception
	 */
	HvVirtualDisk.CapacityDynamicAttributes getHvVirtualDiskCapacityDynamicAttributes(Long hvVirtualDiskId) throws Exception;

	/**
	 * @param hvVirtualDiskIds HvVirtualDisk Ids to be searched
	 * @return HvVirtualDisk Capacity Dynamic Attributes
	 * @throws Exception
	 */
	Map<Long, HvVirtualDisk.CapacityDynamicAttributes> getHvVirtualDiskCapacityDynamicAttributes(Set<Long> hvVirtualDiskIds) throws Exception;

	/**
	 * Looks up the capacity dynamic attributes of one HvDataStore. The id is a boxed Long, unlike
	 * the port and disk lookups, which take a primitive long, so a null id compiles here. Like
	 * every method of this interface, it declares the checked Exception, so callers must catch it
	 * or propagate it. For many datastores at once, use the Set overload below; it returns a map
	 * keyed by datastore id.
	 */
	HvDataStore.CapacityDynamicAttributes getHvDataStoreCapacityDynamicAttributes(Long hvDataStoreId) throws Exception;

	/**
	 * @param hvDataStoreIds HvDataStore Ids to be searched
	 * @return HvDataStore Capacity Dynamic Attributes
	 * @throws Exception
	 */
	Map<Long, HvDataStore.CapacityDynamicAttributes> getHvDataStoreCapacityDynamicAttributes(Set<Long> hvDataStoreIds) throws Exception;

	/**
	 * @param diskId Id of disk to be searched
	 * @return Dynamic Attributes of disk
	 * @throws Exception
	 */
	Disk.DynamicAttributes getDiskDynamicAttributes(long diskId) throws Exception;

	/**
	 * @param fsHostIds Ids to search
	 * @return FsHostDynamicAttributes map for each Host Id
	 * @throws Exception
	 */
	Map<Long, FsHost.DynamicAttributes> getFsHostDynamicAttributes(Set<Long> fsHostIds) throws Exception;

}
