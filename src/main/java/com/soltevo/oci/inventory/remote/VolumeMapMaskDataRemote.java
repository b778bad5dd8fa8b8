/*
 * Remote EJB contract for reading volume mapping and masking records. The records can be looked up
 * by volume, storage, source, virtual machine, path or zone id. Each lookup comes in two
 * overloads: one returns the full List for the id, the other returns an InventoryQueryResults page
 * shaped by location, direction, an inactive-record switch, a start element and a page size.
 * Clients find the bean under JNDI_NAME.
 */
package com.soltevo.oci.inventory.remote;

import com.soltevo.oci.inventory.InventoryQueryResults;
import com.soltevo.oci.inventory.VolumeMapMask;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface VolumeMapMaskDataRemote
{
	/**
	 * Portable global JNDI name in the form java:global/module/bean!fully.qualified.Interface. The
	 * '!' separates the bean name from the interface it exposes.
	 */
	public static final String JNDI_NAME = "java:global/compose/VolumeMapMaskDataBean" + '!' + "com.soltevo.oci.inventory.remote.VolumeMapMaskDataRemote";

	List<VolumeMapMask> getVolumeMapAndMaskByVolumeId(Long volId) throws Exception;

	/**
	 * Paged form of the lookup above: startElementNumber and elementsToReturn select the window,
	 * and includeInactive widens the result set.
	 */
	InventoryQueryResults<VolumeMapMask> getVolumeMapAndMaskByVolumeId(Long volId, String location, String direction, boolean includeInactive,
			int startElementNumber, int elementsToReturn) throws Exception;

	List<VolumeMapMask> getVolumeMapAndMaskByStorageId(Long storageId) throws Exception;

	InventoryQueryResults<VolumeMapMask> getVolumeMapAndMaskByStorageId(Long storageId, String location, String direction, boolean includeInactive,
			int startElementNumber, int elementsToReturn) throws Exception;

	List<VolumeMapMask> getVolumeMapAndMaskBySourceId(Long sourceId) throws Exception;

	InventoryQueryResults<VolumeMapMask> getVolumeMapAndMaskBySourceId(Long sourceId, String location, String direction, boolean includeInactive,
			int startElementNumber, int elementsToReturn) throws Exception;

	List<VolumeMapMask> getVolumeMapAndMaskByVirtualMachineId(Long vmId) throws Exception;

	InventoryQueryResults<VolumeMapMask> getVolumeMapAndMaskByVirtualMachineId(Long vmId, String location, String direction, boolean includeInactive,
			int startElementNumber, int elementsToReturn) throws Exception;

	List<VolumeMapMask> getVolumeMapAndMaskByPathId(Long pathId) throws Exception;

	InventoryQueryResults<VolumeMapMask> getVolumeMapAndMaskByPathId(Long pathId, String location, String direction, boolean includeInactive,
			int startElementNumber, int elementsToReturn) throws Exception;

	List<VolumeMapMask> getVolumeMapAndMaskByZoneId(Long zoneId) throws Exception;

	/**
	 * The zone-id lookup follows the same pair pattern as the other keys: a full list and a paged
	 * query.
	 */
	InventoryQueryResults<VolumeMapMask> getVolumeMapAndMaskByZoneId(Long zoneId, String location, String direction, boolean includeInactive,
			int startElementNumber, int elementsToReturn) throws Exception;
}
