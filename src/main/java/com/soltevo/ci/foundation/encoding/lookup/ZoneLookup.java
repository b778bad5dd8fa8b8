/*
 * Answers zone and zone-member queries against a database connection and returns either zone and
 * member encodings or flat String-keyed maps for search. Each public method builds its own
 * DeviceInventory and ZoneInventory from the connection, plus a ZoneMemberInventory where
 * membership by device or fabric is needed, reads from them and then drops them, so nothing is
 * kept between calls. Active zones and IVR routing zones sit in separate inventory maps, and every
 * method checks the active side first and then falls back to or appends the IVR side. A null id
 * list is treated as an empty one. The private converters at the end turn inventory data objects
 * into the search maps.
 */
package com.soltevo.ci.foundation.encoding.lookup;

import com.soltevo.ci.foundation.encoding.DeviceEncoding;
import com.soltevo.ci.foundation.encoding.ZoneEncoding;
import com.soltevo.ci.foundation.encoding.ZoneMemberEncoding;
import com.soltevo.ci.foundation.encoding.inventory.DeviceInventory;
import com.soltevo.ci.foundation.encoding.inventory.IvrZoneData;
import com.soltevo.ci.foundation.encoding.inventory.IvrZoneMemberData;
import com.soltevo.ci.foundation.encoding.inventory.ZoneData;
import com.soltevo.ci.foundation.encoding.inventory.ZoneInventory;
import com.soltevo.ci.foundation.encoding.inventory.ZoneMemberData;
import com.soltevo.ci.foundation.encoding.inventory.ZoneMemberInventory;
import com.soltevo.oci.metadata.interfaces.data.enums.ZoneMemberDeviceType;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMemberType;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.ZoneStatusType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Has only static methods and no fields, so instances would hold no state.
 */
public class ZoneLookup {

    /**
     * Returns zones for the given ids, or every active zone followed by every IVR zone when the
     * list is null or empty. When ids are given, the result follows input order: an id found among
     * active zones gives that encoding, otherwise an IVR match is used, and an id matching neither
     * is skipped. Duplicate ids give duplicate entries; for example [7, 9, 7], where 7 is active
     * and 9 is unknown, gives [zone7, zone7].
     */
    public static List<ZoneEncoding> getAllZones(Connection con, List<Long> zoneIds) throws TableException {

        List<Long> zoneObjIds = zoneIds == null ? Collections.emptyList() : zoneIds;
        DeviceInventory deviceInventory = new DeviceInventory(con);
        // Both maps read below come from this one inventory, which is given the same id list that
        // drives the ordered loop.
        ZoneInventory zoneInventory = new ZoneInventory(con, deviceInventory, zoneObjIds);
        Map<Long, ZoneEncoding> idToZones = zoneInventory.getActiveZones();
        Map<Long, ZoneEncoding> idToIvrZones = zoneInventory.getIVRZones();
        if (zoneObjIds
            .isEmpty()) { // no specific zone id provided, we will return all available zones.
            // The capacity is zero because the list is empty here; the list grows as active zones
            // and then IVR zones are appended in that order.
            List<ZoneEncoding> zoneEncodings = new ArrayList<>(zoneObjIds.size());
            zoneEncodings.addAll(idToZones.values());
            zoneEncodings.addAll(idToIvrZones.values());
            return zoneEncodings;
        }

        List<ZoneEncoding> orderedZoneList = new ArrayList<>();
        for (Long id : zoneObjIds) {
            ZoneEncoding zoneEncoding = idToZones.get(id);
            ZoneEncoding ivrZoneEncoding = idToIvrZones.get(id); //IVR could be null.
            if (zoneEncoding != null) {
                orderedZoneList.add(zoneEncoding);
            } else if (ivrZoneEncoding != null) {
                orderedZoneList.add(ivrZoneEncoding);
            }
        }

        return orderedZoneList;
    }

    /**
     * Builds one search map per active zone and then one per IVR zone, working from the
     * inventory's raw data objects and not from encodings. Unlike getAllZones, the id list only
     * reaches the ZoneInventory constructor, and this method does no per-id filtering or
     * reordering.
     */
    public static List<Map<String, Object>> getAllZonesForSearch(Connection con,
                                                                 List<Long> zoneIds)
        throws TableException {

        // retrieve zones and ivr zones
        List<Long> zoneObjIds = zoneIds == null ? Collections.emptyList() : zoneIds;
        DeviceInventory deviceInventory = new DeviceInventory(con);
        ZoneInventory zoneInventory = new ZoneInventory(con, deviceInventory, zoneObjIds);
        // From zone inventory, get zone data objects (do not encode).
        Collection<ZoneData> zoneDatas = zoneInventory.getActiveZoneDatas();
        Collection<IvrZoneData> ivrZoneDatas = zoneInventory.getIvrZoneDatas();

        // convert zone and ivr zone for search
        List<Map<String, Object>> zoneSearchObjects
            = new ArrayList<>();

        // Active zones are converted first and IVR zones after, so callers get the two kinds in
        // that order in one list.
        for (ZoneData zoneData : zoneDatas) {
            zoneSearchObjects.add(convertZoneForSearch(zoneInventory, zoneData));
        }
        for (IvrZoneData ivrZoneData : ivrZoneDatas) {
            zoneSearchObjects.add(convertIvrZoneForSearch(zoneInventory, ivrZoneData));
        }

        return zoneSearchObjects;
    }

    /**
     * Get the active zones of the given fabrics, organized by fabric id.
     *
     * @param con     Database connection.
     * @param fabrics Obj ids of the fabrics that you want the zones for. Null is treated as an
     *                empty list.
     * @return Map with a key for each fabric obj id in the fabrics list (and no others), whose
     * values are Lists of active zone encodings for the corresponding fabric.
     */
    public static Map<Long, List<ZoneEncoding>> getZoneByFabricIds(Connection con,
                                                                   List<Long> fabrics)
        throws TableException {

        DeviceInventory deviceInventory = new DeviceInventory(con);
        // An empty id list is passed so that the inventory is not narrowed by zone id; the
        // filtering by fabric happens afterwards in memory.
        ZoneInventory zoneInventory = new ZoneInventory(con, deviceInventory,
                                                        Collections.emptyList());
        Map<Long, List<ZoneEncoding>> fabricIdToZoneEncodings = new HashMap<>();
        List<Long> fabricList = fabrics == null ? Collections.emptyList() : fabrics;
        // Adding an empty list for each requested fabric first makes every requested fabric a key
        // even when it has no zones, and a repeated fabric id collapses to one key.
        for (Long fabricId : fabricList) {
            fabricIdToZoneEncodings.put(fabricId, new ArrayList<ZoneEncoding>());
        }
        // Each active zone is placed by its fabric id; a zone whose fabric was not requested finds
        // no list and is dropped. For example, fabrics [10] with zones on fabrics 10, 10 and 20
        // give {10: [two zones]}. IVR zones are never read here.
        zoneInventory.getActiveZones().values().forEach(zone -> {
            List<ZoneEncoding> encodings = fabricIdToZoneEncodings.get(zone.getFabricId());
            if (encodings != null) {
                encodings.add(zone);
            }
        });
        return fabricIdToZoneEncodings;
    }

    /**
     * Maps each requested device id to the active and IVR zones it belongs to, using
     * ZoneMemberInventory for membership and the two zone maps for encodings. processedIds is
     * shared across all devices, so a zone appears only under the first device in input order that
     * belongs to it; devices [1, 2] both in zone 5 give {1: [zone5], 2: []}.
     */
    public static Map<Long, List<ZoneEncoding>> getAllZonesByDeviceIds(Connection con,
                                                                       List<Long> devices)
        throws TableException {

        DeviceInventory deviceInventory = new DeviceInventory(con);
        ZoneInventory zoneInventory = new ZoneInventory(con, deviceInventory,
                                                        Collections.emptyList());
        ZoneMemberInventory zoneMemberInventory =
            new ZoneMemberInventory(con, deviceInventory, zoneInventory);
        //get all zones and ivr zones
        Map<Long, ZoneEncoding> idToZoneEncoding = zoneInventory.getActiveZones();
        Map<Long, ZoneEncoding> idToIvrZoneEncoding = zoneInventory.getIVRZones();
        Set<Long> processedIds = new HashSet<>();
        Map<Long, List<ZoneEncoding>> deviceIdToZoneEncodings = new HashMap<>();

        // find zones and routing zones the device is a member of
        List<Long> deviceList = devices == null ? Collections.emptyList() : devices;
        for (Long id : deviceList) {
            Set<Long> currentDeviceZoneIds = zoneMemberInventory.getZoneIdsByDevice(id);
            // The empty list is stored before it is filled, so every requested device gets a key.
            // A repeated device id gets a fresh list, and because its zones are already in
            // processedIds it stays empty.
            deviceIdToZoneEncodings.put(id, new ArrayList<ZoneEncoding>());
            List<ZoneEncoding> zoneEncodings = deviceIdToZoneEncodings.get(id);
            //filter result by device
            for (Long zoneId : currentDeviceZoneIds) {
                if (!processedIds.contains(zoneId)) {
                    ZoneEncoding zoneEncoding = idToZoneEncoding.get(zoneId);
                    zoneEncodings.add(zoneEncoding);
                    processedIds.add(zoneId);
                }
            }
            //filter ivr zone for each device
            Set<Long> currentDeviceIvrZoneIds = zoneMemberInventory.getIvrZoneIdsByDevice(id);
            for (Long ivrZoneId : currentDeviceIvrZoneIds) {
                if (!processedIds.contains(ivrZoneId)) {
                    ZoneEncoding zoneEncoding = idToIvrZoneEncoding.get(ivrZoneId);
                    zoneEncodings.add(zoneEncoding);
                    processedIds.add(ivrZoneId);
                }
            }
        }

        return deviceIdToZoneEncodings;
    }

    /**
     * Maps each requested switch id to the zones reachable from it. A VSAN-enabled switch gathers
     * the zones of each of its logical switches' root fabrics plus the IVR zones tied to its WWN;
     * any other switch gathers the zones of its own root fabric. As with devices, processedIds is
     * shared across switches, so a zone is listed only under the first switch in input order that
     * reaches it.
     */
    public static Map<Long, List<ZoneEncoding>> getAllZonesBySwitchIds(Connection con,
                                                                       List<Long> switchs)
        throws TableException {

        DeviceInventory deviceInventory = new DeviceInventory(con);
        ZoneInventory zoneInventory = new ZoneInventory(con, deviceInventory, Collections.emptyList());
        ZoneMemberInventory zoneMemberInventory = new ZoneMemberInventory(con, deviceInventory, zoneInventory);
        Set<Long> processedIds = new HashSet<>();
        Map<Long, List<ZoneEncoding>> switchIdToZoneEncodings = new HashMap<>();
        // find all zones are members of the switches and their vsans.
        List<Long> switchIdList = switchs == null ? Collections.emptyList() : switchs;
        for (Long id : switchIdList) {
            switchIdToZoneEncodings.put(id, new ArrayList<ZoneEncoding>());
            // An id that matches no device keeps its key, mapped to an empty list.
            DeviceEncoding swtch = deviceInventory.findDevice(id);
            if (swtch != null) {
                if (swtch.isVsanEnabled()) { //vsan enabled
                    //get encodings for all the vsans
                    for (DeviceEncoding logicalSwitch : zoneMemberInventory.getLogicalSwitchs(id)) {
                        for (Long zoneId : zoneMemberInventory
                            .getZoneIdsByFabricId(logicalSwitch.getRootId())) {
                            if (!processedIds.contains(zoneId)) {
                                switchIdToZoneEncodings.get(id)
                                    .add(zoneInventory.getZone(zoneId));
                                processedIds.add(zoneId);
                            }
                        }
                    }
                } else { // non vsan enabled
                    // find switch's encoding for it's Root (logical switch)
                    // using this encoding find all zones which are member of it's logical switch
                    for (Long zoneId : zoneMemberInventory
                        .getZoneIdsByFabricId(swtch.getRootId())) {
                        if (!processedIds.contains(zoneId)) {
                            switchIdToZoneEncodings.get(id).add(zoneInventory.getZone(zoneId));
                            processedIds.add(zoneId);
                        }
                    }
                }

                // IVR zones are added only for VSAN-enabled switches, and they are matched by the
                // physical switch's WWN, not by fabric.
                if (swtch.isVsanEnabled()) {
                    //get ivr zones (routing zones) for the switch.
                    for (Long ivrZoneId : zoneMemberInventory
                        .getIvrZoneIdsByWwn(swtch.getWwn())) {
                        if (!processedIds.contains(ivrZoneId)) {
                            switchIdToZoneEncodings.get(id)
                                .add(zoneInventory.getIvrZone(ivrZoneId));
                            processedIds.add(ivrZoneId);
                        }
                    }
                }

            }

        }
        return switchIdToZoneEncodings;
    }

    /**
     * Builds search maps for the given member ids, or for every active member and then every IVR
     * member when the list is null or empty. Each id is tried first as an active member and then
     * as an IVR member, and an id matching neither is skipped; output follows the order of the
     * resolved id list.
     */
    public static List<Map<String, Object>> getZoneMembersForSearch(Connection con,
                                                                    List<Long> zoneMemberIds)
        throws TableException {

        // retrieve zone members and ivr zone members for all zones
        DeviceInventory deviceInventory = new DeviceInventory(con);

        // The inventory is built with no zone ids, since the members asked for may belong to any
        // zone.
        ZoneInventory zoneInventory = new ZoneInventory(con, deviceInventory,
                                                        Collections.emptyList());
        List<Map<String, Object>> zoneMemberSearchObjects = new ArrayList<>();
        List<Long> allZoneMemberIds = getZoneMemberIds(zoneMemberIds, zoneInventory);
        for (Long id : allZoneMemberIds) {
            ZoneMemberData zoneMemberData = zoneInventory.findActiveZoneMember(id);
            if (zoneMemberData != null) {
                zoneMemberSearchObjects.add(
                    convertZoneMemberForSearch(zoneMemberData, deviceInventory, zoneInventory));
            } else {
                IvrZoneMemberData ivrZoneMemberData = zoneInventory.findIvrZoneMember(id);
                if (ivrZoneMemberData != null) {
                    zoneMemberSearchObjects.add(convertIvrZoneMemberForSearch(ivrZoneMemberData,
                                                                              deviceInventory,
                                                                              zoneInventory));
                }
            }

        }
        return zoneMemberSearchObjects;
    }

    /**
     * Resolves member ids in the same way as getZoneMembersForSearch, active first and then IVR,
     * but returns encodings from the inventory instead of search maps.
     */
    public static List<ZoneMemberEncoding> getZoneMembersByIds(Connection con,
                                                               List<Long> zoneMemberIds)
        throws TableException {

        DeviceInventory deviceInventory = new DeviceInventory(con);
        ZoneInventory zoneInventory = new ZoneInventory(con, deviceInventory,
                                                        Collections.emptyList());
        List<ZoneMemberEncoding> zoneMemberEncodings =
            new ArrayList<>();
        List<Long> allZoneMemberIds = getZoneMemberIds(zoneMemberIds, zoneInventory);
        for (Long id : allZoneMemberIds) {
            ZoneMemberData zoneMemberData = zoneInventory.findActiveZoneMember(id);
            if (zoneMemberData != null) {
                zoneMemberEncodings.add(zoneInventory.encodeZoneMember(zoneMemberData));
            } else {
                IvrZoneMemberData ivrZoneMemberData = zoneInventory.findIvrZoneMember(id);
                if (ivrZoneMemberData != null) {
                    zoneMemberEncodings.add(zoneInventory.encodeIvrZoneMember(ivrZoneMemberData));
                }
            }
        }

        return zoneMemberEncodings;
    }

    /**
     * Maps each zone id to its member encodings. An id found among active zones uses active member
     * data, otherwise it is tried as an IVR zone, and an id matching neither keeps an empty list.
     * The id list is iterated directly here and also handed to the inventory.
     */
    public static Map<Long, List<ZoneMemberEncoding>> getZoneMembersByZoneIds(Connection con,
                                                                              List<Long> zoneIds)
        throws TableException {

        DeviceInventory deviceInventory = new DeviceInventory(con);
        ZoneInventory zoneInventory = new ZoneInventory(con, deviceInventory, zoneIds);
        Map<Long, List<ZoneMemberEncoding>> zoneIdToZoneMembers = new HashMap<>();
        for (Long id : zoneIds) {
            zoneIdToZoneMembers.put(id, new ArrayList<ZoneMemberEncoding>());
            // Whether the id is an active zone only picks which member source is used; the zone
            // encoding itself is not placed in the result.
            ZoneEncoding zoneEncoding = zoneInventory.getActiveZones().get(id);
            if (zoneEncoding != null) {
                List<ZoneMemberData> zoneMemberList = zoneInventory.getZoneMembersByZoneId(id);
                for (ZoneMemberData zoneMemberData : zoneMemberList) {
                    zoneIdToZoneMembers.get(id)
                        .add(zoneInventory.encodeZoneMember(zoneMemberData));
                }
            } else {
                IvrZoneData ivrZoneData = zoneInventory.findIvrZone(id);
                if (ivrZoneData != null) {
                    List<IvrZoneMemberData> ivrZoneMembers = zoneInventory.getIvrZoneMembers(id);
                    for (IvrZoneMemberData ivrZoneMemberData : ivrZoneMembers) {
                        zoneIdToZoneMembers.get(id)
                            .add(zoneInventory.encodeIvrZoneMember(ivrZoneMemberData));
                    }
                }
            }
        }
        return zoneIdToZoneMembers;
    }

    /**
     * Copies the caller's list into a new ArrayList so that the addAll calls never change the
     * caller's list. A null or empty input expands to all active member ids followed by all IVR
     * member ids, and the returned list is mutable.
     */
    private static List<Long> getZoneMemberIds(List<Long> zoneMemberIds,
                                               ZoneInventory zoneInventory) {
        List<Long> allZoneMemberIds = new ArrayList<>(
            zoneMemberIds == null ? Collections.emptyList() : zoneMemberIds);
        if (allZoneMemberIds.isEmpty()) { // get all zone and ivr zone members
            allZoneMemberIds.addAll(zoneInventory.getActiveZoneMemberIds());
            allZoneMemberIds.addAll(zoneInventory.getIvrZoneMemberIds());
        }
        return allZoneMemberIds;
    }

    //------------------------------- Model converters... -----------------------------------------

    private static Map<String, Object> convertZoneForSearch(ZoneInventory zoneInventory,
                                                            ZoneData zoneData) {

        // The returned list is read by position: index 0 becomes "initiators" and index 1 becomes
        // "targets" in the map below.
        List<Integer> sourceAndTarget = zoneInventory.addSourceAndTargetSize(
            zoneData);
        Map<String, Object> searchData = new HashMap<>();
        searchData.put("id", zoneData.getObjid());
        searchData.put("name", zoneData.getName());
        searchData.put("type", zoneData.getType());
        searchData.put("fabricId", zoneData.getFabricId());
        searchData.put("fabricName", zoneData.getFabricName());
        searchData.put("wwn", zoneData.getCapabilitiesWwn());
        // Integer.MIN_VALUE is reported as 0, so both it and a real vsan id of 0 reach search as
        // 0.
        searchData.put("vsanId", zoneData.getVsanId() != Integer.MIN_VALUE
                                 ? zoneData.getVsanId()
                                 : 0);
        searchData.put("isVsanEnabled", zoneData.isVsanEnabled());
        searchData.put("initiators", sourceAndTarget.get(0));
        searchData.put("targets", sourceAndTarget.get(1));
        return searchData;
    }

    /**
     * Produces the same keys as convertZoneForSearch, so IVR and active zones can share one result
     * list. Keys an IVR zone does not fill get fixed values: type "Routing Zone", fabricId from
     * the IVR physical fabric, null fabricName and wwn, vsanId 0 and isVsanEnabled false.
     */
    private static Map<String, Object> convertIvrZoneForSearch(ZoneInventory zoneInventory,
                                                               IvrZoneData ivrZoneData) {

        List<Integer> sourceAndTarget = zoneInventory.addSourceAndTargetSize(
            ivrZoneData);
        Map<String, Object> searchData = new HashMap<>();
        searchData.put("id", ivrZoneData.getObjid());
        searchData.put("name", ivrZoneData.getName());
        searchData.put("type", "Routing Zone");
        searchData.put("fabricId", ivrZoneData.getIvrPhysicalFabricId());
        searchData.put("fabricName", null);
        searchData.put("wwn", null);
        searchData.put("vsanId", 0);
        searchData.put("isVsanEnabled", false);
        searchData.put("initiators", sourceAndTarget.get(0));
        searchData.put("targets", sourceAndTarget.get(1));
        return searchData;
    }

    /**
     * Uses the member's zone for fabric and zone names and its resolved root device for the device
     * fields. The member type is computed once and reused both for the description and for the
     * "zoneMemberType" entry.
     */
    private static Map<String, Object> convertZoneMemberForSearch(
        ZoneMemberData zoneMemberData, DeviceInventory deviceInventory, ZoneInventory zoneInventory) {

        ZoneData zoneData = zoneInventory.getZoneData(zoneMemberData.getZoneId());
        DeviceEncoding deviceEncoding = zoneInventory.findRootByZoneMember(
            zoneMemberData, deviceInventory);
        // The fabric device is looked up by the zone's fabric id and then passed with the zone
        // data to build the fabric description.
        DeviceEncoding fabricEncoding = deviceInventory.findDevice(zoneData.getFabricId());
        ZoneMemberType zoneMemberType = zoneInventory.getZoneMemberType(zoneMemberData);
        String memberDescription = zoneInventory
            .getZoneMemberDescription(zoneMemberData, zoneMemberType);
        Map<String, Object> searchData = new HashMap<>();
        searchData.put("id", zoneMemberData.getObjid());
        searchData.put("fabricDescription",
                       zoneInventory.getFabricDescription(fabricEncoding, zoneData));
        searchData.put("zoneId", zoneMemberData.getZoneId());
        searchData.put("wwn", zoneMemberData.getWwn());
        // When no root device is found, all three device keys are still present with null values,
        // so the map's key set does not change.
        if (deviceEncoding == null) {
            searchData.put("deviceId", null);
            searchData.put("deviceType", null);
            searchData.put("deviceAlias", null);
        } else {
            searchData.put("deviceId", deviceEncoding.getObjid());
            searchData.put("deviceType",
                           zoneMemberDeviceTypeRestValueOf(deviceEncoding.getObjectType()));
            searchData.put("deviceAlias", deviceEncoding.getAlias());
        }
        searchData.put("fabricName", zoneData.getFabricName());
        searchData.put("zoneName", zoneData.getName());
        searchData.put("zoneStatus", zoneInventory.getStatus(zoneMemberData));
        searchData.put("zoneMemberType", zoneMemberType);
        searchData.put("memberDesc", memberDescription);
        // requiredFabric is null in both member converters; the key is kept so active and IVR
        // member maps match.
        searchData.put("requiredFabric", null);
        return searchData;
    }

    /**
     * Builds the same keys as convertZoneMemberForSearch for an IVR member, with the member type
     * fixed to ROUTING. The status comes from the member's WWN and the zone's physical fabric, and
     * the device comes from the root found by WWN. Unlike active members, wwn and fabricName are
     * always null, and deviceId is -1 instead of null when no root is found.
     */
    private static Map<String, Object> convertIvrZoneMemberForSearch(
        IvrZoneMemberData ivrZoneMemberData, DeviceInventory deviceInventory, ZoneInventory zoneInventory) {

        // create zone member search object
        IvrZoneData ivrZoneData = zoneInventory.findIvrZone(ivrZoneMemberData.getIvrZoneId());
        DeviceEncoding rootEncoding = deviceInventory.findRootByWwn(ivrZoneMemberData.getWwn());
        ZoneMemberType zoneMemberType = ZoneMemberType.ROUTING;
        ZoneStatusType zoneStatusType = zoneInventory.getWwnZoneMemberStatus(
            ivrZoneMemberData.getWwn(), ivrZoneData.getIvrPhysicalFabricId(), true);
        // The object type stays null when there is no root; both the description call and
        // zoneMemberDeviceTypeRestValueOf are given that null.
        ObjectType rootObjectType =
            rootEncoding == null ? null : rootEncoding.getObjectType();
        String memberDescription = zoneInventory
            .calcWwnZoneMemberDesc(ivrZoneMemberData.getWwn(), zoneMemberType, rootObjectType);
        Map<String, Object> searchData = new HashMap<>();
        searchData.put("id", ivrZoneMemberData.getObjid());
        searchData.put("fabricDescription",
                       zoneInventory.getIvrPhysicalFabricDescription(ivrZoneData.getIvrPhysicalFabricId()));
        searchData.put("zoneId", ivrZoneMemberData.getIvrZoneId());
        searchData.put("wwn", null);
        searchData.put("deviceId", rootEncoding == null ? -1L : rootEncoding.getObjid().longValue());
        searchData.put("deviceType", zoneMemberDeviceTypeRestValueOf(rootObjectType));
        searchData.put("deviceAlias", rootEncoding == null ? null : rootEncoding.getAlias());
        searchData.put("fabricName", null);
        searchData.put("zoneName", ivrZoneData.getName());
        searchData.put("zoneStatus", zoneStatusType);
        searchData.put("zoneMemberType", zoneMemberType);
        searchData.put("memberDesc", memberDescription);
        searchData.put("requiredFabric", null);
        return searchData;
    }

    /**
     * Maps a platform ObjectType to the ZoneMemberDeviceType placed under "deviceType" in search
     * maps. HOST, STORAGE and TAPE map to the matching constants and UNKNOWN maps to GENERIC; null
     * returns null before the switch.
     */
    private static ZoneMemberDeviceType zoneMemberDeviceTypeRestValueOf(ObjectType objectType) {
        if (objectType == null) {
            return null;
        }
        switch (objectType) {
            case HOST:
                return ZoneMemberDeviceType.HOST;
            case STORAGE:
                return ZoneMemberDeviceType.STORAGE;
            case TAPE:
                return ZoneMemberDeviceType.TAPE;
            case UNKNOWN:
                return ZoneMemberDeviceType.GENERIC;
        }
        // Any ObjectType without a case above falls through to here and also maps to null.
        return null;
    }
}
