/*
 * Declares a remote EJB contract for reading inventory data (devices, ports, volumes, volume maps
 * and masks, zones, zone members, approvals and application names). Most calls are scoped by an
 * InventoryContext, and many are also narrowed by a Long id. Clients reach an implementation
 * through the JNDI name below. The interface holds no state and declares no required call order.
 */
package com.seldania.sanscreen.task.client.sessions;

import com.seldania.sanscreen.task.interfaces.data.TaskApprove;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.inventory.InventoryContext;
import com.seldania.sanscreen.server.inventory.InventoryException;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.task.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.task.interfaces.data.inventory.VolumeMap;
import com.seldania.sanscreen.task.interfaces.data.inventory.VolumeMask;
import com.seldania.sanscreen.task.interfaces.data.inventory.Zone;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneConfig;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMember;
import com.seldania.sanscreen.types.ObjectType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote EJB view: arguments and results are serialized, so callers work on copies and every type
 * passed must be serializable.
 */
@Remote
public interface InventorySession {
	/**
	 * Portable global JNDI name in the form java:global/<app>/<module>!<interface>; a lookup fails
	 * if the deployed application or module name differs.
	 */
	public static final String JNDI_NAME = "java:global/compose/InventorySessionEJB!com.seldania.sanscreen.task.client.sessions.InventorySession";

	/**
	 * Returns a list rather than a single device, so several devices may come back for one
	 * ObjectType.
	 */
	public List<Device> getDeviceType(InventoryContext context, ObjectType objectType) throws InventoryException;

	public List<Volume> getVolumes(InventoryContext context, Long id) throws InventoryException;

	public List<Device> getChilds(InventoryContext context, Long id) throws InventoryException;

	public List<Port> getPorts(InventoryContext context, Long id) throws InventoryException;

	/**
	 * Keyed by device id, covering all devices in the given context.
	 */
	public Map<Long, List<Port>> getDeviceIdToPorts(InventoryContext context) throws InventoryException;

	public List<Zone> getActiveZones(InventoryContext context, Long id) throws InventoryException;

	public List<ZoneConfig> getInactiveZoneConfigs(InventoryContext context, Long id) throws InventoryException;

	public List<VolumeMap> getVolumeMaps(InventoryContext context, Long id) throws InventoryException;

	public List<VolumeMask> getVolumeMasks(InventoryContext context, Long id) throws InventoryException;

	public List<TaskApprove> getApproves(InventoryContext context) throws InventoryException;

	/**
	 * Returns the same Device type as getDeviceType and getChilds, but as a map, so each Long key
	 * maps to at most one Device.
	 */
	public Map<Long, Device> getIdToDevice(InventoryContext context) throws InventoryException;

	public List<Zone> getFabricZonesByZoneId(InventoryContext context, Long id) throws InventoryException;

	public List<Port> getDevicePortsByPortId(InventoryContext context, Long id) throws InventoryException;

	
	/**
	 * Returns a plain array, unlike the other collection results here, which are Lists, Maps or
	 * Sets.
	 */
	public String[] getApplicationNames(InventoryContext context) throws InventoryException;

	/**
	 * Each Long key maps to a Set, so the ids under one key hold no duplicates, and the type
	 * promises no order.
	 */
	public Map<Long, Set<Long>> getChassisIdToVsanIds(InventoryContext context) throws InventoryException;

	public List<ZoneMember> getZoneMembers(InventoryContext context, Long id) throws InventoryException;

	/**
	 * Takes no id, unlike getActiveZones, so only the context bounds the result.
	 */
	public List<Zone> getAllActiveZones(InventoryContext context) throws InventoryException;

	public List<ZoneMember> getAllActiveZoneMembers(InventoryContext context) throws InventoryException;

	/**
	 * The only method here that returns a single Port rather than a collection, and it is keyed by
	 * a String instead of a Long id.
	 */
	public Port findPortByWwn(InventoryContext context, String wwn) throws InventoryException;
	/**
	 * Unlike every other method here, this takes no context and declares no InventoryException.
	 */
	public void resetInventory();


	
}
