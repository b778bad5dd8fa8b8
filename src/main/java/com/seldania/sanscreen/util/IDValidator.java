/*
 * Checks that the stored inventory at the current time has no dangling id references, in one run
 * driven by validateIds. Each private check loads objects from the origin or history repository
 * for the same timestamp and builds an id lookup of the referenced side. It then appends
 * HTML-formatted progress and error text to a shared StringBuilder. The checks are chained with &&
 * in a fixed order, so the first failing check ends the run. validatePortIds must run before
 * validatePaths because it fills the device map that validatePaths reads, and both repositories
 * share one connection that is closed when validateIds returns.
 */
package com.seldania.sanscreen.util;

import com.soltevo.oci.platform.common.ServerConstant;
import com.soltevo.oci.platform.common.table.ConnectionHelper;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMap;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMask;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Zone;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneCapabilities;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneMember;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.historyobject.path.FcLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.dataobject.repository.HistoryRepository;
import com.seldania.sanscreen.server.dataobject.repository.HistoryRepositoryInterface;
import com.seldania.sanscreen.server.dataobject.repository.OriginRepository;
import com.seldania.sanscreen.server.dataobject.repository.OriginRepositoryInterface;
import com.seldania.sanscreen.types.ObjectType;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class IDValidator {

  /**
   * Used only to log the status text, with the cause, when a TableException aborts validateIds.
   */
  final static transient Logger logger = Logger.getLogger("com.seldania.sanscreen.util");

  /**
   * Checks that every zone-capabilities record at date points at an existing FABRIC device;
   * returns false at the first record whose fabric id is not among them, after appending its
   * origin id, fabric id and the record.
   */
  static private boolean validateZoneCapId(StringBuilder status,
      OriginRepositoryInterface originRepositoryInterface, long date) throws TableException {
    status.append("Validate ZoneCapId<br><br>\n");
    status.append("Validate ZoneCapabilities -  get All fabrics<br><br>\n");
    Collection<Device> fabrics = originRepositoryInterface.getAllTypeByTime(
        ObjectType.FABRIC, date);
    status.append("Validate ZoneCapabilities -  get All Zone cap<br><br>\n");
    Collection<ZoneCapabilities> zoneCaps =
        originRepositoryInterface.getAllByTime(ZoneCapabilities.class, date);
    // With no zone capabilities there is nothing to check, so the loaded fabrics are not needed.
    if (zoneCaps.size() == 0) {
      return true;
    }
    // Used only as a set: key and value are both the fabric id, and a null get means the id is
    // absent. For example, with fabrics 10 and 11, a record whose fabric id is 12 fails below.
    Map<Long, Long> fabricsMap = new HashMap<Long, Long>();
    for (Device fabric : fabrics) {
      fabricsMap.put(fabric.getId(), fabric.getId());
    }
    for (ZoneCapabilities zc : zoneCaps) {
      // Returns at the first dangling reference, so later bad records stay unreported until this
      // one is resolved.
      if (fabricsMap.get(zc.getFabricId()) == null) {
        status.append("<br><br>\nERROR: id's error by Originator:").append(zc.getOriginId())
            .append("<br><br>\nfabricId = ")
            .append(zc.getFabricId()).append(" does not exist !<br><br>\nZoneCapabilities ")
            .append(zc);
        status.append("<br><br>\n");
        return false;
      }
    }
    return true;
  }

  /**
   * Checks that every zone refers to a zone-capabilities record present at date; despite its name,
   * the map below holds capability ids.
   */
  static private boolean validateZoneId(StringBuilder status,
      OriginRepositoryInterface originRepositoryInterface, long date) throws TableException {

    status.append("Validate Zone -  get All Zone cap<br><br>\n");
    Collection<ZoneCapabilities> zoneCaps =
        originRepositoryInterface.getAllByTime(ZoneCapabilities.class, date);
    status.append("Validate Zone -  get All Zone<br><br>\n");
    Collection<Zone> zones = originRepositoryInterface.getAllByTime(Zone.class, date);
    // No zones means nothing can dangle, so the lookup is not built.
    if (zones.size() == 0) {
      return true;
    }
    Map<Long, Long> fabricsMap = new HashMap<Long, Long>();
    for (ZoneCapabilities zoneCap : zoneCaps) {
      fabricsMap.put(zoneCap.getId(), zoneCap.getId());
    }
    for (Zone z : zones) {
      if (fabricsMap.get(z.getZoneCapabilitiesId()) == null) {
        status.append("<br><br>\nERROR: id's error by Originator:").append(z.getOriginId())
            .append("<br><br>\nZoneCapabilitiesId = ")
            .append(z.getZoneCapabilitiesId()).append(" does not exist !<br><br>\nZone ").append(z);
        status.append("<br><br>\n");
        return false;
      }
    }
    return true;
  }

  /**
   * Checks each zone member: its zone id must be a zone at date, and a member whose isWwnType is
   * false must carry a wwn equal to some port's wwn. Returns false at the first member that fails
   * either test.
   */
  static private boolean validatePortZoninigId(StringBuilder status,
      OriginRepositoryInterface originRepositoryInterface, long date) throws TableException {

    status.append("Validate portZoninig -  get All port<br><br>\n");
    Collection<Port> ports = originRepositoryInterface.getAllByTime(Port.class, date);
    status.append("Validate portZoninig -  get All Zone<br><br>\n");
    Collection<Zone> zones = originRepositoryInterface.getAllByTime(Zone.class, date);
    status.append("Validate portZoninig -  get All Port Zoning<br><br>\n");
    Collection<ZoneMember> portZonings = originRepositoryInterface.getAllByTime(
        ZoneMember.class, date);
    if (portZonings.size() == 0) {
      return true;
    }
    Map<Long, Long> zonesMap = new HashMap<Long, Long>();
    for (Zone z : zones) {
      zonesMap.put(z.getId(), z.getId());
    }
    // Keyed by port wwn, so members are matched to ports by wwn rather than by port id; ports
    // sharing a wwn collapse into one key, which does not matter since only key presence is
    // tested.
    Map<String, Long> portsMap = new HashMap<String, Long>();
    for (Port p : ports) {
      portsMap.put(p.getWwn(), p.getId());
    }
    for (ZoneMember pz : portZonings) {
      if (zonesMap.get(pz.getZoneId()) == null) {
        status.append("<br><br>\nERROR: id's error by Originator:").append(pz.getOriginId())
            .append("<br><br>\nZoneId = ")
            .append(pz.getZoneId()).append(" does not exist !<br><br>\nZoneMembersData ")
            .append(pz);
        status.append("<br><br>\n");
        return false;
      }
      // Members whose isWwnType is true skip the port lookup; only their zone reference is
      // checked.
      if (!pz.isWwnType()) {
        if (portsMap.get(pz.getWwn()) == null) {
          status.append("<br><br>\nERROR: id's error by Originator:").append(pz.getOriginId())
              .append("<br><br>\nPortId = ")
              .append(pz.getZoneId()).append(" does not exist !<br><br>\nZoneMembersData ")
              .append(pz);
          status.append("<br><br>\n");
          return false;
        }
      }

    }
    return true;
  }

  /**
   * Checks only the zone reference of every zone member, without the wwn-to-port test.
   */
  static private boolean validateWWNZoninigId(StringBuilder status,
      OriginRepositoryInterface originRepositoryInterface, long date) throws TableException {

    status.append("Validate wwnZoninig -  get All Zone<br><br>\n");
    Collection<Zone> zones = originRepositoryInterface.getAllByTime(Zone.class, date);
    status.append("Validate wwnZoninig -  get All Port Zoning<br><br>\n");
    Collection<ZoneMember> wwnZonings = originRepositoryInterface.getAllByTime(
        ZoneMember.class, date);
    if (wwnZonings.size() == 0) {
      return true;
    }
    Map<Long, Long> zonesMap = new HashMap<Long, Long>();
    for (Zone z : zones) {
      zonesMap.put(z.getId(), z.getId());
    }
    for (ZoneMember pz : wwnZonings) {

      if (zonesMap.get(pz.getZoneId()) == null) {
        status.append("<br><br>\nERROR: id's error by Originator:");
        status.append(pz.getOriginId());
        status.append("<br><br>\nZoneId = ");
        status.append(pz.getZoneId());
        status.append(" does not exist !<br><br>\nWWNZoning ");
        status.append(pz);
        status.append("<br><br>\n");
        return false;
      }

    }
    return true;
  }

  /**
   * For each volume at date, requires at least one VolumeMap and at least one VolumeMask whose
   * volume id equals the volume's id; stops at the first volume that lacks either. It appends no
   * progress line and runs two repository queries per volume.
   */
  static private boolean validateVolumeMapMask(StringBuilder status,
      OriginRepositoryInterface originRepositoryInterface, long date) throws TableException {

    Collection<Volume> volumes = originRepositoryInterface.getAllByTime(Volume.class, date);

    for (Volume volume : volumes) {
      // validate VolumeMap
      Long originId = volume.getOriginId();
      // Only maps of the volume's own originator are searched, so a map stored under another
      // originator does not count as a match.
      Collection<VolumeMap> volumesMap = originRepositoryInterface.getAllByOriginId(
          VolumeMap.class, originId, date);
      boolean idMatchFound = false;
      for (VolumeMap volumeMap : volumesMap) {
        if (volumeMap.getVolumeId().equals(volume.getId())) {
          idMatchFound = true;
          break;
        }
      }
      if (!idMatchFound) {
        status.append("<br><br>\nERROR: Failed to match volume Id: ").append(volume.getId())
            .append(" in {VolumesMap}: ").append(volumesMap).append("<br><br>\n");
        return false;
      }

      // validate VolumeMask
      Collection<VolumeMask> volumesMask = originRepositoryInterface.getAllByOriginId(
          VolumeMask.class, originId, date);
      idMatchFound = false;
      // Unlike the map loop this one does not break, but the outcome is the same: any single match
      // sets the flag.
      for (VolumeMask volumeMask : volumesMask) {
        if (volumeMask.getVolumeId().equals(volume.getId())) {
          idMatchFound = true;
        }
      }

      if (!idMatchFound) {
        status.append("<br><br>\nERROR: Failed to match volume Id: ").append(volume.getId())
            .append(" in {VolumesMap}: ").append(volumesMask).append("<br><br>\n");
        return false;
      }

    }
    return true;

  }

  /**
   * Checks every logical path, approved path and violation from the history repository against the
   * device map filled by validatePortIds and the ids of merged volumes. Unlike the other checks it
   * does not stop at the first error: every dangling host, storage or volume reference is
   * reported, and result turns false.
   */
  static private boolean validatePaths(StringBuilder status, Map<Long, Device> devicesMap,
      OriginRepositoryInterface originRepositoryInterface,
      HistoryRepositoryInterface historyRepositoryInterface, long date) throws TableException {

    boolean result = true;
    status.append("Validate Paths<br><br>\n");
    // Only volumes of the merge originator are collected, so a path whose volume exists only under
    // another originator is reported as missing.
    Collection<Volume> volumes = originRepositoryInterface.getAllByOriginId(Volume.class,
        ServerConstant.MERGE_ORIGINATOR, date);
    Set<Long> volumeIdSet = buildVolumeIdSet(volumes);

    Collection<FcLogicalPath> fcLogicalPaths = historyRepositoryInterface.getAllByTime(
        FcLogicalPath.class, date);
    for (FcLogicalPath path : fcLogicalPaths) {
      // devicesMap is keyed by device id across all originators; if validatePortIds had not filled
      // it, every path would be flagged here.
      if (devicesMap.get(path.getHostId()) == null) {
        status.append("LogicalPath Error: Failed to get device by hostId:").append(path.getHostId())
            .append(" id:")
            .append(path.getId()).append("<br><br>\n");
        result = false;
      }
      // The looked-up device is used only for this null test.
      Device storage = devicesMap.get(path.getStorageId());
      if (storage == null) {
        status.append("LogicalPath Error: Failed to get device by storageId:")
            .append(path.getStorageId()).append(" id:").append(path.getId());
        status.append("<br><br>\n");
        result = false;
      }
      if (!volumeIdSet.contains(path.getVolumeId())) {
        status.append("LogicalPath Error: Failed to find path's 'volume Id': ")
            .append(path.getVolumeId())
            .append(" in 'VolumesId' set: ").append(volumeIdSet).append("<br><br>\n");
        result = false;
      }
    }

    Collection<Approve> approvePaths = historyRepositoryInterface.getAllByTime(Approve.class, date);
    for (Approve path : approvePaths) {
      if (devicesMap.get(path.getHostId()) == null) {
        status.append("ApprovePath Error: Failed to get device by hostId:")
            .append(path.getHostId()).append(" id:").append(path.getId()).append("<br><br>\n");
        result = false;
      }
      Device storage = devicesMap.get(path.getStorageId());
      if (storage == null) {
        status.append("ApprovePath Error: Failed to get device by storageId:")
            .append(path.getStorageId())
            .append(" id:").append(path.getId());
        status.append("<br><br>\n");
        result = false;
      }
      if (!volumeIdSet.contains(path.getVolumeId())) {
        status.append("LogicalPath Error: Failed to find path's 'volume Id': ")
            .append(path.getVolumeId())
            .append(" in 'VolumesId' set: ").append(volumeIdSet).append("<br><br>\n");
        result = false;
      }
    }

    Collection<Violation> violations = historyRepositoryInterface.getAllByTime(Violation.class,
        date);
    for (Violation violation : violations) {
      if (devicesMap.get(violation.getHostId()) == null) {
        status.append("ViolationData Error: Failed to get device by hostId:")
            .append(violation.getHostId())
            .append(" id:")
            .append(violation.getId());
        status.append("<br><br>\n");
        result = false;
      }
      Device storage = devicesMap.get(violation.getStorageId());
      if (storage == null) {
        status.append("ViolationData Error: Failed to get device by storageId:")
            .append(violation.getStorageId()).append(" id:").append(violation.getId());
        status.append("<br><br>\n");
        result = false;
      }
      if (!volumeIdSet.contains(violation.getVolumeId())) {
        status.append("LogicalPath Error: Failed to find violation's 'volume Id': ")
            .append(violation.getVolumeId()).append(" in 'VolumesId' set: ").append(volumeIdSet)
            .append("<br><br>\n");
        result = false;
      }
    }
    return result;

  }

  /**
   * A HashSet gives constant-time lookups for the volume check made once per path, approval and
   * violation.
   */
  private static Set<Long> buildVolumeIdSet(final Collection<Volume> volumes) {
    Set<Long> volumeIdSet = new HashSet<Long>();
    for (Volume volume : volumes) {
      volumeIdSet.add(volume.getId());
    }
    return volumeIdSet;
  }

  /**
   * Applies the id and root rules to one device. Its id must not be the null-id constant, and a
   * node container must have the null id as its root. Any other device needs a real root id that
   * resolves through getDeviceWithAtrributes as a merged device at date.
   */
  static private boolean validateDeviceId(StringBuilder status, Device device,
      OriginRepositoryInterface originRepositoryInterface, long date) {

    if (ServerConstant.LONG_NULL_ID.equals(device.getId())) {
      status.append("<br><br>\nERROR: id's error by Originator:").append(device.getOriginId())
          .append("<br><br>\nin Device ")
          .append(device.getObjectType()).append("<br><br>\nId = -1<br><br>\nDevice ").append(
              device);
      status.append("<br><br>\n");
      return false;
    }
    if (ObjectType.isNodeContainer(device.getObjectType())) {
      if (!ServerConstant.LONG_NULL_ID.equals(device.getRootId())) {
        status.append("<br><br>\nERROR: root id's not -1 error by Originator:")
            .append(device.getOriginId())
            .append("<br><br>\nin Device ").append(device.getObjectType())
            .append("<br><br>\nId = ").append(device.getId()).append("<br><br>\nRoot Id Id = ")
            .append(device.getRootId()).append("<br><br>\nDevice ").append(device);
        status.append("<br><br>\n");
        return false;
      }
    } else {
      if (ServerConstant.LONG_NULL_ID.equals(device.getRootId())) {
        status.append("<br><br>\nERROR: root id's  -1 error by Originator:")
            .append(device.getOriginId()).append("<br><br>\nin Device ")
            .append(device.getObjectType()).append("<br><br>\nId = ").append(device.getId())
            .append("<br><br>\nRoot Id Id = ").append(device.getRootId())
            .append("<br><br>\nDevice ").append(device).append("<br><br>\n");
        return false;
      }

      // The fetched root is discarded; any exception from the lookup, not only a TableException,
      // counts as a missing root and is reported instead of thrown.
      try {
        originRepositoryInterface.getDeviceWithAtrributes(device.getRootId(),
            ServerConstant.MERGE_ORIGINATOR, date);

      } catch (Exception e) {
        status.append("<br><br>\nERROR: Failed to get root by id error by Originator:")
            .append(device.getOriginId()).append("<br><br>\nin Device ")
            .append(device.getObjectType()).append("<br><br>\nId = ").append(device.getId())
            .append("<br><br>\nRoot Id Id = ").append(device.getRootId())
            .append("<br><br>\nDevice ").append(device);

        status.append("<br><br>\n");
        return false;
      }
    }

    return true;
  }

  /**
   * Returns true for any id other than the null-id constant; otherwise appends the device's origin
   * id, type and contents and returns false.
   */
  static private boolean validateIdNotNull(StringBuilder status, Device device, Long id) {

    if (!ServerConstant.LONG_NULL_ID.equals(id)) {
      return true;
    }

    status.append("<br><br>\nERROR: id's error by Originator:").append(device.getOriginId())
        .append("<br><br>\nin Device ").append(
            device.getObjectType()).append("<br><br>\nId = -1<br><br>\nDevice ").append(device);
    status.append("<br><br>\n");
    return false;
  }

  /**
   * Runs both id checks on every device at date and returns whether all passed.
   */
  static private boolean validateDevicesIds(StringBuilder status,
      OriginRepositoryInterface originRepositoryInterface, long date) throws TableException {

    boolean ok = true;
    status.append("Check Host and Adapter Ids<br><br>\n");

    Collection<Device> c = originRepositoryInterface.getAllByTime(Device.class, date);
    for (Device device : c) {
      // Because of the && short circuit, once one device fails the loop keeps iterating but calls
      // neither check, so only the first bad device is reported.
      ok = ok && validateIdNotNull(status, device, device.getId());
      ok = ok && validateDeviceId(status, device, originRepositoryInterface, date);
    }

    return ok;
  }

  /**
   * Fills the caller-owned devicesMap with every device at date, keyed by id, then checks that
   * each port's device id resolves. The map is filled before any port is checked, so it is
   * complete even when this returns false.
   */
  static private boolean validatePortIds(StringBuilder status, Map<Long, Device> devicesMap,
      OriginRepositoryInterface originRepositoryInterface, long date) throws TableException {

    status.append("Validate port ids, get All devices<br><br>\n");
    Collection<Device> devices = originRepositoryInterface.getAllByTime(Device.class, date);
    status.append("Validate port ids, get All ports<br><br>\n");
    Collection<Port> ports = originRepositoryInterface.getAllByTime(Port.class, date);

    for (Device device : devices) {
      devicesMap.put(device.getId(), device);
    }

    for (Port port : ports) {
      // Ports whose device id is the null-id constant belong to no device and are skipped, not
      // reported.
      if (!ServerConstant.LONG_NULL_ID.equals(port.getDeviceId()) &&
          devicesMap.get(port.getDeviceId()) == null) {
        status.append("<br><br>\nERROR: id's error by Originator:").append(port.getOriginId())
            .append("<br><br>\nFail find Device from port.deviceId:").append(port.getDeviceId())
            .append("<br><br>\nPort:").append(port);
        status.append("<br><br>\n");
        return false;
      }
    }

    return true;
  }

  /**
   * Runs all checks against one snapshot of the current time and returns true only if each one
   * passes; progress and errors are appended to status.
   */
  public static boolean validateIds(StringBuilder status) {
    Connection connection = null;

    try {
      // A null argument is replaced by a local builder so the appends below do not throw; the
      // caller then cannot read that text.
      if (status == null) {
        status = new StringBuilder();
      }

      connection = ConnectionHelper.newConnectionNoEjb();
      // Both repositories share this one connection, which the finally block closes.
      OriginRepositoryInterface originRepositoryInterface = new OriginRepository(connection);
      HistoryRepositoryInterface historyRepositoryInterface = new HistoryRepository(connection);

      // One timestamp is passed to every check so that all of them read the same point in time.
      long time = System.currentTimeMillis();

      Map<Long, Device> devicesMap = new HashMap<Long, Device>();

      boolean ok = validateDevicesIds(status, originRepositoryInterface, time);
      ok = ok && validateDevicesIds(status, originRepositoryInterface, time);
      // Must come before validatePaths because it fills devicesMap, which validatePaths reads.
      // Each && skips all later checks once one has failed.
      ok = ok && validatePortIds(status, devicesMap, originRepositoryInterface, time);
      ok = ok && validateZoneCapId(status, originRepositoryInterface, time);
      ok = ok && validateZoneId(status, originRepositoryInterface, time);
      ok = ok && validatePortZoninigId(status, originRepositoryInterface, time);
      ok = ok && validateWWNZoninigId(status, originRepositoryInterface, time);
      ok = ok && validateVolumeMapMask(status, originRepositoryInterface, time);
      ok = ok && validatePaths(status, devicesMap, originRepositoryInterface,
          historyRepositoryInterface, time);
      return ok;
    } catch (TableException e) {
      status.append(e.getMessage());
      logger.error(status, e);
      return false;
    } finally {
      ConnectionHelper.close(connection);
    }
  }

}
