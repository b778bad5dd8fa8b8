/*
 * Builds in-memory indexes at construction time. The indexes link ports, devices, fabrics and
 * logical switches to active zone ids and active IVR zone ids. They draw on two SQL queries run
 * through the given connection and on zone data the zone inventory already holds. WWN zone members
 * become port ids through the device inventory, and a device WWN is spread to every port of that
 * device. After construction the query methods only read these maps, and the device-level lookups
 * merge the per-port sets.
 */
package com.soltevo.ci.foundation.encoding.inventory;

import com.soltevo.ci.foundation.encoding.DeviceEncoding;
import com.soltevo.ci.foundation.encoding.PortEncoding;
import com.soltevo.oci.platform.common.table.PreparedStatementWrapper;
import com.soltevo.oci.platform.common.table.TableException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZoneMemberInventory {
    private DeviceInventory deviceInventory;
    /**
     * Maps a port id to the ids of active zones whose WWN member resolved to that port or to the
     * port's device.
     */
    private Map<Long, Set<Long>> nodePortIdToActiveZoneIds;
    private Map<Long, Set<Long>> portIdToIvrZoneIds;
    private Map<Long, String> logicalSwitchIdToChassisWwn;
    private Map<Long, List<Long>> fabricIdToZoneIds;
    private Map<Long, Set<Long>> ivrPhysicalFabricIdToIvrZoneIds;
    /**
     * Filled by the same IVR query. The key is the raw chassis WWN column text, so a row with
     * identical text overwrites the fabric id stored earlier.
     */
    private Map<String, Long> wwnToPhysicalFabricId;

    /**
     * deviceInventory must already be loaded, because every WWN is resolved through it here and in
     * later lookups. zoneInventory is read only during construction and is not kept.
     */
    public ZoneMemberInventory(Connection conn, DeviceInventory deviceInventory, ZoneInventory zoneInventory)
        throws TableException {
        this.deviceInventory = deviceInventory;

        this.logicalSwitchIdToChassisWwn = new HashMap<>();
        // Reads the chassis WWN attribute of each logical switch object id, limited to rows with
        // the fixed originId and endtime values. A later row for the same objid replaces the
        // earlier one.
        PreparedStatementWrapper.create(conn,
            " SELECT " +
                "  objid, " +
                "  value" +
                " FROM " +
                "  sanscreen.attribute" +
                " WHERE " +
                "  originId=-1" +
                "   AND endtime=5000000000000" +
                "   AND name='ChassisWWN'",
            rs -> {
                while (rs.next()) {
                    Long objid = rs.getLong(1);
                    String chassisWwn = rs.getString(2);
                    this.logicalSwitchIdToChassisWwn.put(objid, chassisWwn);
                }
                return null;
            }
        ).executeQueryEx();

        // Groups active zones by fabric id in the order getActiveZoneDatas returns them. The value
        // is a list, so a zone id listed twice appears twice.
        this.fabricIdToZoneIds = new HashMap<>();
        for (ZoneData zoneData : zoneInventory.getActiveZoneDatas()) {
            this.fabricIdToZoneIds.computeIfAbsent(zoneData.getFabricId(), k -> new ArrayList<>())
                .add(zoneData.getObjid());
        }

        this.ivrPhysicalFabricIdToIvrZoneIds = new HashMap<>();
        this.wwnToPhysicalFabricId = new HashMap<>();
        // Reads only IVR zones that belong to an active IVR zone set. Each row adds its zone to
        // its physical fabric's set and records that fabric's chassis WWN text, so a fabric with
        // many zones writes the same key once per zone.
        PreparedStatementWrapper.create(conn,
            " SELECT " +
                "  z.objid AS ivrZoneId, " +
                "  pf.objid AS physicalFabricId, " +
                "  pf.ivrChassisWwns" +
                " FROM " +
                "  sanscreen.ivr_zone_current z" +
                " JOIN " +
                "  sanscreen.ivr_zone_set_current zs ON" +
                "   z.ivrZoneSetId=zs.objid" +
                "   AND zs.active=1" +
                " JOIN " +
                "  sanscreen.ivr_physical_fabric_current pf ON" +
                "   zs.ivrPhysicalFabricId=pf.objid",
            rs -> {
                while (rs.next()) {
                    Long ivrZoneId = rs.getLong(1);
                    Long physicalFabricId = rs.getLong(2);
                    String chassisWwn = rs.getString(3);
                    this.ivrPhysicalFabricIdToIvrZoneIds.computeIfAbsent(physicalFabricId, k -> new HashSet<>())
                        .add(ivrZoneId);
                    this.wwnToPhysicalFabricId.put(chassisWwn, physicalFabricId);
                }

                return null;
            }
        ).executeQueryEx();

        this.nodePortIdToActiveZoneIds = new HashMap<>();
        for (ZoneMemberData zoneMemberData : zoneInventory.getActiveZoneMembers()) {
            // Non-WWN members are skipped, and a WWN is tried as a device first. For example, a
            // device WWN whose device has three ports adds the zone id to all three port entries.
            // A WWN that matches only a port adds it to that one port, and a WWN that matches
            // neither is dropped.
            if (zoneMemberData.isWwnType()) {
                String wwn = zoneMemberData.getWwn();

                DeviceEncoding deviceEncoding = deviceInventory.findDeviceByWwn(wwn);
                if (deviceEncoding != null) {
                    for (PortEncoding portEncoding : deviceInventory
                        .getPorts(deviceEncoding.getObjid())) {
                        this.nodePortIdToActiveZoneIds
                            .computeIfAbsent(portEncoding.getObjid(), k -> new HashSet<>())
                            .add(zoneMemberData.getZoneId());
                    }
                } else {
                    PortEncoding portEncoding = deviceInventory.findPortByWwn(wwn);
                    if (portEncoding != null) {
                        this.nodePortIdToActiveZoneIds
                            .computeIfAbsent(portEncoding.getObjid(), k -> new HashSet<>())
                            .add(zoneMemberData.getZoneId());
                    }
                }
            }
        }

        this.portIdToIvrZoneIds = new HashMap<>();
        for (Map.Entry<Long, List<IvrZoneMemberData>> entry : zoneInventory
            .getIvrZoneIdToIvrZoneMembers().entrySet()) {
            Long ivrZoneId = entry.getKey();
            for (IvrZoneMemberData ivrZoneMemberData : entry.getValue()) {
                String wwn = ivrZoneMemberData.getWwn();
                // IVR members try the port WWN first and fall back to the device WWN, the reverse
                // of the order used for active zone members above.
                PortEncoding memberPortEncoding = deviceInventory.findPortByWwn(wwn);
                if (memberPortEncoding != null) {
                    this.portIdToIvrZoneIds
                        .computeIfAbsent(memberPortEncoding.getObjid(), k -> new HashSet<>())
                        .add(ivrZoneId);
                } else {
                    DeviceEncoding memberNodeEncoding = deviceInventory.findDeviceByWwn(wwn);
                    if (memberNodeEncoding != null) {
                        for (PortEncoding portEncoding : deviceInventory
                            .getPorts(memberNodeEncoding.getObjid())) {
                            this.portIdToIvrZoneIds
                                .computeIfAbsent(portEncoding.getObjid(), k -> new HashSet<>())
                                .add(ivrZoneId);
                        }
                    }
                }
            }
        }
    }

    /**
     * chassisId must not be null, since equals is called on it. Each call walks every logical
     * switch and does one WWN lookup per switch. A switch whose chassis WWN matches no switch is
     * left out.
     */
    public List<DeviceEncoding> getLogicalSwitchs(Long chassisId) {
        List<DeviceEncoding> logicalSwitchs = new ArrayList<>();

        // Every logical switch whose chassis WWN resolves to this chassis is returned, so
        // logical switches sharing one chassis WWN are all found.
        for (DeviceEncoding logicalSwitchEncoding : deviceInventory.getLogicalSwitches()) {
            String chassisWwn = this.logicalSwitchIdToChassisWwn.get(logicalSwitchEncoding.getObjid());
            DeviceEncoding chassisEncoding = deviceInventory.findSwitchByWwn(chassisWwn);
            if (chassisEncoding != null && chassisId.equals(chassisEncoding.getObjid())) {
                logicalSwitchs.add(logicalSwitchEncoding);
            }
        }

        return logicalSwitchs;
    }

    /**
     * Returns the stored list itself for a known fabric, or an immutable empty list for an unknown
     * one.
     */
    public List<Long> getZoneIdsByFabricId(Long fabricId) {
        List<Long> encodings = this.fabricIdToZoneIds.get(fabricId);
        return encodings == null ? Collections.emptyList() : encodings;
    }

    public Set<Long> getIvrZoneIdsByWwn(String wwn) {
        // keys hold the physical fabric's IVR chassis WWN list
        for (String ivrChassisWwns : this.wwnToPhysicalFabricId.keySet()) {
            if (ivrChassisWwns.contains(wwn)) {
                Long physicalFabricId = this.wwnToPhysicalFabricId.get(ivrChassisWwns);
                Set<Long> ivrZoneIds = this.ivrPhysicalFabricIdToIvrZoneIds.get(physicalFabricId);
                return ivrZoneIds == null ? Collections.emptySet() : ivrZoneIds;
            }
        }

        return Collections.emptySet();
    }

    /**
     * Merges the zone ids of the device's ports into a new set on each call. For example, ports in
     * zones {1,2} and {2,3} give {1,2,3}.
     */
    public Set<Long> getZoneIdsByDevice(Long deviceId) {
        Set<Long> res = new HashSet<>();
        for (PortEncoding portEncoding : deviceInventory.getPorts(deviceId)) {
            res.addAll(getZoneIdsByPort(portEncoding.getObjid()));
        }

        return res;
    }

    public Set<Long> getIvrZoneIdsByDevice(Long deviceId) {
        Set<Long> res = new HashSet<>();
        for (PortEncoding portEncoding : deviceInventory.getPorts(deviceId)) {
            res.addAll(getIvrZoneIdsByPort(portEncoding.getObjid()));
        }

        return res;
    }

    /**
     * A port with no zones gets an immutable empty set. Otherwise the stored set itself is
     * returned.
     */
    public Set<Long> getZoneIdsByPort(Long portId) {
        Set<Long> zoneIds = this.nodePortIdToActiveZoneIds.get(portId);
        if (zoneIds == null) {
            return Collections.emptySet();
        }

        return zoneIds;
    }

    private Set<Long> getIvrZoneIdsByPort(Long portId) {
        Set<Long> ivrZoneIds = this.portIdToIvrZoneIds.get(portId);
        if (ivrZoneIds == null) {
            return Collections.emptySet();
        }

        return ivrZoneIds;
    }
}
