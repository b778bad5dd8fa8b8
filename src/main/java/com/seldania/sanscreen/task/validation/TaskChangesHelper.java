/*
 * Answers ChangesHelper lookups from an in-memory Inventory instead of building change data from
 * the database. The constructor gives the superclass a null first argument and the inventory's
 * time as both start and end, and build does nothing. Each getter finds an object in the inventory
 * and wraps it in the matching repository data type, returning null when the object is absent.
 * Only getVolumeData uses the stored connection. Incremental rebuilds of the start or end time
 * always throw UnsupportedOperationException.
 */
package com.seldania.sanscreen.task.validation;

import com.seldania.sanscreen.server.changes.ChangeException;
import com.seldania.sanscreen.server.changes.helper.ChangesHelper;
import com.seldania.sanscreen.server.changes.helper.DeviceChangesRepository;
import com.seldania.sanscreen.server.changes.helper.FabricPropertiesChangesRepository;
import com.seldania.sanscreen.server.changes.helper.PepChangesRepository;
import com.seldania.sanscreen.server.changes.helper.PortChangesRepository;
import com.seldania.sanscreen.server.changes.helper.VolumeChangesRepository;
import com.seldania.sanscreen.server.changes.helper.VolumeStorageSyncChangesRepository;
import com.seldania.sanscreen.server.changes.helper.ZoneCapChangesRepository;
import com.seldania.sanscreen.server.changes.helper.ZoneChangesRepository;
import com.seldania.sanscreen.server.dataobject.historyobject.application.Application;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ProtocolEndPoint;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeStorageSynchronization;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Zone;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneCapabilities;
import com.seldania.sanscreen.server.inventory.Inventory;

import java.io.Serializable;
import java.sql.Connection;

public class TaskChangesHelper extends ChangesHelper implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Source of every lookup; its time at construction sets both ends of the superclass time
	 * window.
	 */
	private Inventory inventory;
	/**
	 * Used only by getVolumeData; the superclass is given null instead.
	 */
	private Connection connection;

	public TaskChangesHelper(Inventory inventory, Connection conn) throws ChangeException {
		// The inventory must not be null, because getTime is called on it before any field is set.
		super(null, inventory.getTime(), inventory.getTime());
		this.inventory = inventory;
		this.connection = conn;
	}

	protected void build(Connection conn, long starttime, long endtime) throws ChangeException {
		// Do nothing, inventory is created up front
	}

	@Override
	protected void initChangeRepositoryList(Connection conn) {
		super.initChangeRepositoryList(conn);
	}

	/**
	 * Falls back to the given event time when the device is not in the inventory; for example, an
	 * unknown id with eventtime 1000 returns 1000.
	 */
	public long findDeviceStarttime(Long deviceid, long eventtime) {
		Device device = inventory.findDevice(deviceid);
		if (device == null) {
			return eventtime;
		}
		return device.getStartTime();
	}

	public String getApplicationName(Long objid) {
		Application application = inventory.findApplication(objid);
		if (application == null) {
			return null;
		}
		return application.getName();
	}

	/**
	 * The time argument is ignored, here and in the other lookups below that take one, because
	 * every answer comes from the single inventory snapshot.
	 */
	public DeviceChangesRepository.DeviceData getDeviceData(Long objid, long tyime) throws ChangeException {
		Device device = inventory.findDevice(objid);
		if (device == null) {
			return null;
		}

		return new DeviceChangesRepository.DeviceData(device);
	}

	@Override
	public DeviceChangesRepository.DeviceData getDeviceDataByIp(String ip, long time) {
		Device device = inventory.findDeviceByIp(ip);
		if (device == null) {
			return null;
		}
		return new DeviceChangesRepository.DeviceData(device);
	}

	public DeviceChangesRepository.DeviceData getDeviceDataByWwn(String wwn, long time) throws ChangeException {
		Device device = inventory.findDeviceByWwn(wwn);
		if (device == null) {
			return null;
		}

		return new DeviceChangesRepository.DeviceData(device);
	}


	@Override
	public long getEndtime() {
		return super.getEndtime();
	}

	@Override
	public FabricPropertiesChangesRepository.FabricProperties getFabricProperties(Long fabricid, long time) {
		// The fabric is looked up as a device by id, and only its principal switch alias, VSAN
		// flag and VSAN id are copied.
		Device fabric = inventory.findDevice(fabricid);
		if (fabric == null) {
			return null;
		}

		return new FabricPropertiesChangesRepository.FabricProperties(fabric.getPrincipalSwitchAlias(),
				fabric.isVsanEnabled(), fabric.getVsanId());
	}

	public PepChangesRepository.PepData getPepData(Long objid) {
		ProtocolEndPoint pep = inventory.findPep(objid);
		if (pep == null) {
			return null;
		}
		return new PepChangesRepository.PepData(pep);
	}

	public PortChangesRepository.PortData getPortData(Long objid, long time) throws ChangeException {
		Port port = inventory.findPort(objid);
		if (port == null) {
			return null;
		}
		// Only the port's id, name, WWN and device id are copied.
		return new PortChangesRepository.PortData(port.getId(),
				port.getName(), port.getWwn(), port.getDeviceId());
	}

	public PortChangesRepository.PortData getPortDataByWwn(String wwn, long time) throws ChangeException {
		Port port = inventory.findPortByWwn(wwn);
		if (port == null) {
			return null;
		}
		return new PortChangesRepository.PortData(port.getId(),
				port.getName(), port.getWwn(), port.getDeviceId());
	}

	@Override
	public long getStarttime() {
		return super.getStarttime();
	}

	public VolumeStorageSyncChangesRepository.VolumeStorageSyncData getStorageSyncData(Long objid) {
		VolumeStorageSynchronization sync = inventory.findSync(objid);
		if (sync == null) {
			return null;
		}

		return new VolumeStorageSyncChangesRepository.VolumeStorageSyncData(sync.getId(),
				sync.getStorageId(),
				sync.getSourceStorageIdentifier(),
				sync.getSourceVolume(),
				sync.getTargetStorageIdentifier(),
				sync.getTargetVolume());
	}

	public VolumeChangesRepository.VolumeData getVolumeData(Long objid) throws ChangeException {
		// This is the only lookup that receives the stored connection, which is passed on to the
		// inventory's volume search.
		Volume volume = inventory.findAnyVolume(connection, objid);
		if (volume != null) {
			return new VolumeChangesRepository.VolumeData(volume);
		}
		return null;
	}

	public ZoneCapChangesRepository.ZoneCapabilitiesData getZoneCapData(Long objid, long time) throws ChangeException {
		ZoneCapabilities zoneCap = inventory.findZoneCapabilities(objid);
		if (zoneCap == null) {
			return null;
		}
		return new ZoneCapChangesRepository.ZoneCapabilitiesData(zoneCap.getId(),
				zoneCap.getFabricId(), zoneCap.isActive());
	}

	public ZoneChangesRepository.ZoneData getZoneData(Long objid, long time) throws ChangeException {
		Zone zone = inventory.findZone(objid);
		if (zone == null) {
			return null;
		}
		return new ZoneChangesRepository.ZoneData(zone.getId(), zone.getZoneCapabilitiesId(), zone.getName());
	}

	/**
	 * The time window is fixed at construction, so incremental extension in either direction is
	 * refused with UnsupportedOperationException.
	 */
	public void incrementalBuildNewEndtime(Connection conn, long newEndtime) throws ChangeException {
		throw new UnsupportedOperationException("Method unsupported");
	}

	public void incrementalBuildNewStarttime(Connection conn, long newStarttime) throws ChangeException {
		throw new UnsupportedOperationException("Method unsupported");
	}
}
