/*
 * Loads an in-memory snapshot of current devices and ports from the sanscreen schema and answers
 * lookups by id, WWN, device and root device. The constructor runs the device query first, filling
 * the id, WWN, root and domain-id maps, and then the port query, filling the port maps. No method
 * writes to any map after that, so every lookup sees the state as of construction. WWN lookups try
 * ports before devices, and a device's root is resolved through idToDevice using its rootId.
 */
package com.soltevo.ci.foundation.encoding.inventory;

import com.soltevo.ci.foundation.encoding.DeviceEncoding;
import com.soltevo.ci.foundation.encoding.PortEncoding;
import com.soltevo.oci.common.CommonConstant;
import com.soltevo.oci.platform.common.table.PreparedStatementWrapper;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.sanscreen.types.ObjectType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeviceInventory {
    private final static Logger logger = LogManager.getLogger();

    /**
     * Every device row with a non-null id, keyed by objid; findDevice, findRootDevice and the WWN
     * lookups all resolve into this map.
     */
    private final Map<Long, DeviceEncoding> idToDevice = new HashMap<>();
    /**
     * The three WWN maps split devices with a non-empty WWN by type: switches, logical switches,
     * and all others except fabrics, which appear in no WWN map. When two rows in one map share a
     * WWN, the later row replaces the earlier.
     */
    private final Map<String, DeviceEncoding> wwnToDevice = new HashMap<>();
    private final Map<String, DeviceEncoding> wwnToLogicalSwitch = new HashMap<>();
    private final Map<String, DeviceEncoding> wwnToSwitch = new HashMap<>();
    /**
     * Has entries only for switches that also have a non-empty WWN; the value is an empty string
     * when the DomainId attribute is absent.
     */
    private final Map<Long, String> idToDomainId = new HashMap<>();
    /**
     * idToPort and wwnToPort keep one entry per key, while deviceIdToPorts gets one entry per port
     * result row, filed under the port's deviceId.
     */
    private final Map<String, PortEncoding> wwnToPort;
    private final Map<Long, PortEncoding> idToPort;
    private final Map<Long, List<PortEncoding>> deviceIdToPorts;
    /**
     * Maps a root id to the ids of devices whose rootId points at it; getPorts(Long) uses it to
     * gather a root's child ports.
     */
    private final Map<Long, Set<Long>> rootIdToDevices = new HashMap<>();


    public DeviceInventory(Connection connection) throws TableException {
        logger.info("Device Inventory begin");

        // Missing attributes fall back to fixed values: vsanEnabled becomes 0 (false), vsanId
        // becomes Integer.MIN_VALUE, and domainId becomes an empty string. The WHERE clause keeps
        // only current device rows (originId -1 and the open end time).
        final String deviceQuery =  
                " SELECT " +
                        "  d.objid, " +
                        "  d.alias, " +
                        "  d.wwn, " +
                        "  d.objectType, " +
                        "  d.rootId, " +
                        "  d.isDead, " +
                        "  COALESCE(ae.value, 0) as vsanEnabled, " +
                        "  COALESCE(ai.value, -2147483648) as vsanId, " +
                        "  COALESCE(ad.value, '') as domainId" +
                        " FROM " +
                        "  sanscreen.device d" +
                        " LEFT JOIN " +
                        "  sanscreen.attribute ae" +
                        " ON " +
                        "  d.objid = ae.objid " +
                        "  AND d.originId=-1 " +
                        "  AND d.endtime=5000000000000 " +
                        "  AND ae.name = 'VSANEnabled' " +
                        "  AND ae.originid = -1 " +
                        "  AND ae.endtime = 5000000000000" +
                        " LEFT JOIN " +
                        "  sanscreen.attribute ai" +
                        " ON " +
                        "  d.objid = ai.objid " +
                        "  AND d.originId=-1 " +
                        "  AND d.endtime=5000000000000 " +
                        "  AND ai.name = 'VSANId' " +
                        "  AND ai.originid = -1 " +
                        "  AND ai.endtime = 5000000000000" +
                        " LEFT JOIN " +
                        "  sanscreen.attribute ad" +
                        " ON " +
                        "  d.objid = ad.objid " +
                        "  AND d.originId=-1 " +
                        "  AND d.endtime=5000000000000 " +
                        "  AND ad.name = 'DomainId' " +
                        "  AND ad.originid = -1 " +
                        "  AND ad.endtime = 5000000000000" +
                        " WHERE " +
                        "  d.originid=-1" +
                        "  AND d.endtime=5000000000000";

        PreparedStatementWrapper.create(
                connection,
                deviceQuery,
                ((ResultSet rs) -> {
                    while (rs.next()) {
                        // getLong returns 0 for SQL NULL, so wasNull is the only way to tell a
                        // missing id from id 0; such rows are skipped entirely.
                        Long objid = rs.getLong(1);
                        if (rs.wasNull()) {
                            continue;
                        }
                        ObjectType objectType = ObjectType.getByNameIgnoreCase(rs.getString("objectType"));
                        DeviceEncoding encoding = new DeviceEncoding(objid,
                                rs.getString("alias"),
                                rs.getString("wwn"),
                                objectType,
                                rs.getLong("rootId"),
                                rs.getBoolean("isDead"),
                                rs.getBoolean("vsanEnabled"),
                                rs.getInt("vsanId"));
                        idToDevice.put(encoding.getObjid(), encoding);
                        String domainId = rs.getString("domainId");
                        // A device is registered as a child only when its rootId differs from
                        // CommonConstant.LONG_NULL_ID; the HashSet stores a repeated id once.
                        if (!encoding.getRootId().equals(CommonConstant.LONG_NULL_ID)) {
                            Set<Long> devices = rootIdToDevices.computeIfAbsent(encoding.getRootId(), k -> new HashSet<>());
                            devices.add(encoding.getObjid());
                        }

                        // Devices with an empty WWN can be reached only by id, through idToDevice.
                        if (!encoding.getWwn().isEmpty()) {
                            if (ObjectType.SWITCH == objectType) {
                                wwnToSwitch.put(encoding.getWwn(), encoding);
                                idToDomainId.put(encoding.getObjid(), domainId);
                            }
                            else if (ObjectType.LOGICAL_SWITCH == objectType) {
                                wwnToLogicalSwitch.put(encoding.getWwn(), encoding);
                            } else if (ObjectType.FABRIC != objectType) {
                                wwnToDevice.put(encoding.getWwn(), encoding);
                            }
                        }
                    }
                    return null;
                })
        ).executeQueryEx();

        logger.info("Device Inventory Part-1 completed. idToDevice size {}", idToDevice.size());

        wwnToPort = new HashMap<>();
        idToPort = new HashMap<>();
        deviceIdToPorts = new HashMap<>();

        // DISTINCT removes identical joined rows, but a port with several connectivity links still
        // yields one row for each combination of links.
        final String portQuery = 
                " SELECT DISTINCT " +
                        "  p.objid, " +
                        "  p.wwn, " +
                        "  p.isDead, " +
                        "  p.isGenerated, " +
                        "  p.deviceId, " +
                        "  p.logicaldeviceid, " +
                        "  p.name, " +
                        "  sc.targetportid, " +
                        "  tc.sourceportid" +
                        " FROM " +
                        "  sanscreen.port_current p" +
                        " LEFT JOIN "+
                        "  sanscreen.connectivity sc ON " +
                        "  p.objid=sc.sourceportid" +
                        " AND sc.originId=-1" +
                        " LEFT JOIN "+
                        "  sanscreen.connectivity tc ON " +
                        "  p.objid=tc.targetportid" +
                        " AND tc.originId=-1";

        PreparedStatementWrapper.create(
                connection,
                portQuery,
                ((ResultSet rs) -> {
                    logger.info("Port-encoding: starting load from connectivity");

                    long count = 0L;
                    while (rs.next()) {
                        // With the post-increment, the first row logs at count 0 and then every
                        // 100000th row; count - 1 is the zero-based index of the current row, so
                        // the log shows 0, 100000, 200000 and so on.
                        if (count++ % 100000 == 0) {
                            logger.info("Port-encoding: load from connectivity, processing: " + (count - 1));
                        }
                        // Prefers the far end of a link where this port is the source, then of a
                        // link where it is the target; -1 means no link. For example, targetportid
                        // 9 gives 9, NULL with sourceportid 7 gives 7, and both NULL gives -1. A
                        // non-NULL targetportid of -1 keeps -1 without reading sourceportid.
                        Long connectedId = -1L;
                        Long targetId = rs.getLong("targetportid");
                        // wasNull refers to the most recent get call, so each check has to follow
                        // its own getLong directly.
                        if (rs.wasNull()) {
                            Long sourceId = rs.getLong("sourceportid");
                            if (!rs.wasNull() && !sourceId.equals(-1L)) {
                                connectedId = sourceId;
                            }
                        } else if (!targetId.equals(-1L)) {
                            connectedId = targetId;
                        }

                        // deviceId and logicaldeviceid read as 0 when NULL, so ports with no
                        // device are grouped under key 0.
                        PortEncoding encoding = new PortEncoding(
                                rs.getLong("objid"),
                                rs.getString("wwn"),
                                rs.getBoolean("isDead"),
                                rs.getBoolean("isGenerated"),
                                rs.getLong("deviceId"),
                                rs.getLong("logicaldeviceid"),
                                rs.getString("name"),
                                connectedId
                        );

                        wwnToPort.put(encoding.getWwn(), encoding);
                        idToPort.put(encoding.getObjid(), encoding);

                        deviceIdToPorts.computeIfAbsent(encoding.getDeviceId(), k -> new ArrayList<>())
                                .add(encoding);
                    }
                    logger.info("Port-encoding: completed load from connectivity");

                    return null;
                })
        ).executeQueryEx();
        logger.info("Device Inventory completed. idToPort size {}", idToPort.size());
    }

    /**
     * Resolves a WWN to a root device: a port WWN goes through the port's deviceId, and otherwise
     * a device WWN goes through that device's own id. It returns null for null or empty input and
     * for unknown WWNs.
     */
    public DeviceEncoding findRootByWwn(String wwn) {
        if (wwn == null || wwn.length() == 0) return null;

        PortEncoding port = findPortByWwn(wwn);
        if (port != null){
            return findRootDevice(port.getDeviceId());
        }

        DeviceEncoding node = findNodeByWwn(wwn);
        if (node != null) {
            return findRootDevice(node.getObjid());
        }

        return null;
    }

    public PortEncoding findPortByWwn(String wwn) {
        if(wwn == null){
            return null;
        }
        return wwnToPort.get(wwn);
    }

    public PortEncoding findPort(Long objid){
        return idToPort.get(objid);
    }

    /**
     * Returns the live values view of idToPort, with one encoding per port id.
     */
    public Collection<PortEncoding> getPorts(){
        return idToPort.values();
    }

    /**
     * Goes up only one level. A device whose type passes ObjectType.isRootType is returned as is;
     * otherwise the result is the device at its rootId, which is null when that id is not in
     * idToDevice.
     */
    public DeviceEncoding findRootDevice(Long deviceId) {

        DeviceEncoding device = findDevice(deviceId);
        if (device == null){
            return null;
        }
        if (ObjectType.isRootType(device.getObjectType())) {
            return device;
        }
        return findDevice(device.getRootId());
    }

    public DeviceEncoding findDevice(Long objId){
        return idToDevice.get(objId);
    }

    /**
     * Gives an empty string when the attribute was missing, and null for any id not recorded as a
     * switch that has a WWN.
     */
    public String getSwitchDomainId(Long switchId) {
        return idToDomainId.get(switchId);
    }

    /**
     * Unlike findRootByWwn, this returns the device that owns the port, or the device with the
     * WWN, without going up to the root.
     */
    private DeviceEncoding findNodeByWwn(String wwn) {
        if (wwn == null || wwn.length() == 0) return null;

        PortEncoding port = findPortByWwn(wwn);
        if (port != null) {
            return findDevice(port.getDeviceId());
        }

        return findDeviceByWwn(wwn);
    }

    /**
     * Searches plain devices, then logical switches, then switches, so a plain device wins when a
     * WWN is present in more than one map.
     */
    public DeviceEncoding findDeviceByWwn(String wwn) {
        if (wwn == null) {
            return null;
        }
        DeviceEncoding device = wwnToDevice.get(wwn);
        if (device == null) {
            device = findLogicalSwitchByWwn(wwn);
        }
        if (device == null) {
            device = findSwitchByWwn(wwn);
        }
        return device;
    }

    private DeviceEncoding findLogicalSwitchByWwn(String wwn) {
        return wwnToLogicalSwitch.get(wwn);
    }

    public DeviceEncoding findSwitchByWwn(String wwn) {
        return wwnToSwitch.get(wwn);
    }

    /**
     * Returns the internal list, or an immutable empty list when the device has no ports; only
     * ports whose deviceId matches directly are included.
     */
    public List<PortEncoding> getPortsByDevice(Long deviceId) {
        List<PortEncoding> portEncodings = deviceIdToPorts.get(deviceId);
        return portEncodings == null ? Collections.emptyList() : portEncodings;
    }

    /**
     * Builds a new list of the device's own ports followed by the ports of each child in
     * rootIdToDevices. For example, root 1 with ports A and B and child 5 with port C yields A, B,
     * C. The order among children follows HashSet iteration and is not fixed.
     */
    public List<PortEncoding> getPorts(Long deviceId) {
        List<PortEncoding> res = new LinkedList<>();
        List<PortEncoding> ports = deviceIdToPorts.get(deviceId);
        if (ports != null) {
            res.addAll(ports);
        }
        Set<Long> childIds = rootIdToDevices.get(deviceId);
        if (childIds != null) {
            for (Long childId : childIds) {
                ports = deviceIdToPorts.get(childId);
                if (ports != null) {
                    res.addAll(ports);
                }
            }
        }
        return res;
    }

    public Collection<DeviceEncoding> getLogicalSwitches(){
        return wwnToLogicalSwitch.values();
    }
}
