/*
 * Loads a snapshot of zoning data with five queries in the constructor, then answers lookups,
 * status checks and descriptions from it, using a DeviceInventory snapshot to resolve member WWNs
 * to ports and devices. Zones and their members are held in maps keyed by id, and members are also
 * grouped by zone id. IVR zones and their members are held the same way, along with a map from
 * each IVR physical fabric id to its lowest chassis WWN. Encoding methods turn zone data into
 * ZoneEncoding records with source and target counts. They turn member data into
 * ZoneMemberEncoding records with a description, a connection status and a root device id. All
 * maps are filled once in the constructor, and the class itself only reads them afterwards.
 */
package com.soltevo.ci.foundation.encoding.inventory;

import com.soltevo.ci.foundation.encoding.DeviceEncoding;
import com.soltevo.ci.foundation.encoding.PortEncoding;
import com.soltevo.ci.foundation.encoding.ZoneEncoding;
import com.soltevo.ci.foundation.encoding.ZoneMemberEncoding;
import com.soltevo.oci.common.CommonConstant;
import com.soltevo.oci.platform.common.table.PreparedStatementWrapper;
import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.sanscreen.server.inventory.InventoryException;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMemberType;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.ZoneStatusType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ZoneInventory {
    /**
     * Device snapshot supplied by the caller. Every WWN, port and root-device lookup goes through
     * it, so its contents decide each status, count and description computed here.
     */
    private DeviceInventory deviceInventory;
    /**
     * Zones with active capabilities, keyed by zone objid. WWN members also resolve their zone's
     * fabric id through this map.
     */
    private Map<Long, ZoneData> idToZones;
    /**
     * IVR zones keyed by objid, restricted by the same id list as regular zones when one is given.
     */
    private Map<Long, IvrZoneData> idToIvrZones;
    private Map<Long, ZoneMemberData> idToActiveZoneMember;
    /**
     * Holds the same member objects as idToActiveZoneMember, grouped by zone id. A list exists
     * only once a zone has at least one member.
     */
    private Map<Long, List<ZoneMemberData>> zoneIdToActiveZoneMember;
    /**
     * Holds every loaded IVR member grouped by IVR zone id, with no id filter applied, so it can
     * list members of IVR zones that idToIvrZones lacks.
     */
    private Map<Long, List<IvrZoneMemberData>> ivrZoneIdToIvrZoneMembers;
    private Map<Long, IvrZoneMemberData> idToIvrZoneMember;
    /**
     * Holds the lowest IVR chassis WWN for each IVR physical fabric, for all such fabrics. It is
     * read only when building IVR fabric descriptions.
     */
    private Map<Long, String> ivrPhysicalFabricIdToChassisWwn;

    /**
     * Constructs a snapshot of the zones
     * <p>
     * connection - the connection
     * deviceInventory - the device inventory snapshot retrieved earlier
     * ids - if not empty, restricts the zones loaded to these ids
     */
    public ZoneInventory(Connection connection, DeviceInventory deviceInventory, List<Long> ids) throws TableException {
        this.deviceInventory = deviceInventory;

        String joinReference = "";
        // An empty suffix means no filter. When ids are given, they are written to a temporary
        // table, and each query that appends joinReference inner-joins it on z.objid. Both the
        // regular and the IVR zone queries alias their zone table as z, so one id table filters
        // both.
        if (!ids.isEmpty()) {
            Table.createIdsTemporaryTableForJoin(connection, "staging.zonetemp", ids);
            joinReference = " JOIN staging.zonetemp t ON z.objid=t.objid";
        }

        // Retrieve the active zones with their fabric
        idToZones = new HashMap<>();

        // Each row pairs an active-capability zone with its fabric device row. The two left joins
        // fetch the optional VSANEnabled and VSANId attributes, and COALESCE turns missing ones
        // into 0 and Integer.MIN_VALUE, so a fabric without them still yields a row.
        PreparedStatementWrapper.create(connection,
            " SELECT" +
            "   z.objid," +
            "   z.zonename," +
            "   z.zonetype," +
            "   c.wwn as capWwn," +
            "   d.objid as fabricId," +
            "   d.alias as fabricName," +
            "   d.wwn as fabricWwn," +
            "   COALESCE(ae.value, 0) as vsanEnabled," +
            "   COALESCE(ai.value, -2147483648) as vsanId" +
            " FROM" +
            "   sanscreen.zone_current z" +
            " JOIN" +
            "   sanscreen.zone_capabilities_current c ON" +
            "   z.zonecapabilitiesid=c.objid" +
            "   AND c.active=1" +
            " JOIN" +
            "   sanscreen.device d ON" +
            "   c.fabricid = d.objid" +
            "   AND d.originid = -1" +
            "   AND d.endtime = 5000000000000" +
            " LEFT JOIN" +
            "   sanscreen.attribute ae ON" +
            "   d.objid = ae.objid" +
            "   AND ae.name = 'VSANEnabled'" +
            "   AND ae.originid = -1" +
            "   AND ae.endtime = 5000000000000" +
            " LEFT JOIN" +
            "   sanscreen.attribute ai ON" +
            "   d.objid = ai.objid" +
            "   AND ai.name = 'VSANId'" +
            "   AND ai.originid = -1" +
            "   AND ai.endtime = 5000000000000" +
            joinReference,
            resultSet -> {
                while ( resultSet.next() ) {
                    Long objid = resultSet.getLong(1);
                    // Skips a row with a null objid, because getLong reports SQL NULL as 0.
                    if ( resultSet.wasNull() ) {
                        continue;
                    }

                    ZoneData zoneData = new ZoneData(
                        objid,
                        resultSet.getString(2),
                        resultSet.getString(3),
                        resultSet.getString(4),
                        resultSet.getLong(5),
                        resultSet.getString(6),
                        resultSet.getString(7),
                        resultSet.getBoolean(8),
                        resultSet.getInt(9)
                    );
                    // A later row with the same objid replaces the earlier entry.
                    idToZones.put(objid, zoneData);
                }
                return null;
            })
            .executeQueryEx();

        // Retrieve the ivr zones
        idToIvrZones = new HashMap<>();

        // Each IVR zone takes the physical fabric id from its zone set row, so an IVR zone without
        // a matching zone set row is not loaded.
        PreparedStatementWrapper.create(connection,
            " SELECT" +
            "   z.objid," +
            "   z.ivrZoneName," +
            "   s.ivrPhysicalFabricId" +
            " FROM" +
            "   sanscreen.ivr_zone_current z" +
            " JOIN" +
            "   sanscreen.ivr_zone_set_current s ON" +
            "   z.ivrZoneSetId=s.objid" +
            joinReference,
            resultSet -> {
                while ( resultSet.next() ) {
                    Long objid = resultSet.getLong(1);
                    IvrZoneData ivrZoneData = new IvrZoneData(
                        objid,
                        resultSet.getString(2),
                        resultSet.getLong(3)
                    );
                    idToIvrZones.put(objid, ivrZoneData);
                }
                return null;
            })
            .executeQueryEx();

        // Retrieve the ivr physical fabrics with their lowest chassis wwn
        ivrPhysicalFabricIdToChassisWwn = new HashMap<>();

        PreparedStatementWrapper.create(connection,
            " SELECT" +
            "   objid," +
            "   lowestIvrChassisWwn" +
            " FROM" +
            "   sanscreen.ivr_physical_fabric_current",
            resultSet -> {
                while ( resultSet.next() ) {
                    Long objid = resultSet.getLong(1);
                    String lowestIvrChassisWwn = resultSet.getString(2);
                    ivrPhysicalFabricIdToChassisWwn.put(objid, lowestIvrChassisWwn);
                }
                return null;
            })
            .executeQueryEx();

        // Retrieve the zone members of active zones
        idToActiveZoneMember = new HashMap<>();
        zoneIdToActiveZoneMember = new HashMap<>();

        // Keeps members only when their zone's capabilities are active, and applies the same id
        // join. This query does not join the fabric device the way the zone query does.
        PreparedStatementWrapper.create(connection,
            " SELECT" +
            "   zm.objid," +
            "   zm.zoneid," +
            "   zm.wwn," +
            "   zm.wwnType" +
            " FROM" +
            "   sanscreen.zone_member_current zm" +
            " JOIN" +
            "   sanscreen.zone_current z ON" +
            "   z.objid=zm.zoneid" +
            " JOIN" +
            "   sanscreen.zone_capabilities_current c ON" +
            "   z.zonecapabilitiesid=c.objid" +
            "   AND c.active=1" +
            joinReference,
            resultSet -> {
                while ( resultSet.next() ) {
                    ZoneMemberData zoneMemberData = new ZoneMemberData(
                        resultSet.getLong(1),
                        resultSet.getLong(2),
                        resultSet.getString(3),
                        resultSet.getBoolean(4)
                    );
                    idToActiveZoneMember.put(zoneMemberData.getObjid(), zoneMemberData);
                    // Creates the list on the zone's first member, so each zone's members keep row
                    // order.
                    zoneIdToActiveZoneMember.computeIfAbsent(zoneMemberData.getZoneId(),
                        k -> new ArrayList<>())
                        .add(zoneMemberData);
                }
                return null;
            })
            .executeQueryEx();

        // Retrieve the ivr zone members of all ivr zones
        idToIvrZoneMember = new HashMap<>();
        ivrZoneIdToIvrZoneMembers = new HashMap<>();

        // This query has no id filter, so members of IVR zones excluded from idToIvrZones are
        // still indexed.
        PreparedStatementWrapper.create(connection,
            " SELECT" +
            "   objid," +
            "   wwn," +
            "   ivrZoneId" +
            " FROM" +
            "   sanscreen.ivr_zone_member_current",
            resultSet -> {
                while ( resultSet.next() ) {
                    IvrZoneMemberData ivrZoneMemberData = new IvrZoneMemberData(
                        resultSet.getLong(1),
                        resultSet.getString(2),
                        resultSet.getLong(3)
                    );
                    idToIvrZoneMember.put(ivrZoneMemberData.getObjid(), ivrZoneMemberData);
                    ivrZoneIdToIvrZoneMembers.computeIfAbsent(ivrZoneMemberData.getIvrZoneId(),
                        k -> new ArrayList<>())
                        .add(ivrZoneMemberData);
                }
                return null;
            })
            .executeQueryEx();
    }

    /**
     * Builds a new map on every call. Each zone is re-encoded, which reruns its source and target
     * count over all of its members.
     */
    public Map<Long, ZoneEncoding> getActiveZones() {
        return idToZones.values()
            .stream()
            .map(this::encodeZone)
            .collect(Collectors.toMap(ZoneEncoding::getObjid, Function.identity()));
    }

    /**
     * Returns a live view of the map's values, not a copy.
     */
    public Collection<ZoneData> getActiveZoneDatas() {
        return this.idToZones.values();
    }

    /**
     * Expects a loaded zone id, because encodeZone reads fields of the zone data it is given.
     */
    public ZoneEncoding getZone(Long zoneId) {
        return encodeZone(idToZones.get(zoneId));
    }

    public ZoneData getZoneData(Long zoneId) {
        return idToZones.get(zoneId);
    }

    public ZoneMemberData findActiveZoneMember(Long zoneMemberId) {
        return idToActiveZoneMember.get(zoneMemberId);
    }

    /**
     * Returns the live key set, so removing from it removes members from this snapshot.
     */
    public Set<Long> getActiveZoneMemberIds() {
        return idToActiveZoneMember.keySet();
    }

    public Map<Long, ZoneEncoding> getIVRZones() {
        return idToIvrZones.values()
            .stream()
            .map(this::encodeIvrZone)
            .collect(Collectors.toMap(ZoneEncoding::getObjid, Function.identity()));
    }

    public Collection<IvrZoneData> getIvrZoneDatas() {
        return idToIvrZones.values();
    }

    /**
     * Expects a loaded IVR zone id, because encodeIvrZone reads fields of its argument.
     */
    public ZoneEncoding getIvrZone(Long ivrZoneId) {
        return encodeIvrZone(idToIvrZones.get(ivrZoneId));
    }

    public IvrZoneData findIvrZone(Long ivrZoneId) {
        return idToIvrZones.get(ivrZoneId);
    }

    /**
     * Returns the internal map itself, so changes made by the caller alter this snapshot.
     */
    public Map<Long, List<IvrZoneMemberData>> getIvrZoneIdToIvrZoneMembers() {
        return ivrZoneIdToIvrZoneMembers;
    }

    /**
     * Returns null rather than an empty list for an IVR zone without members, unlike
     * getZoneMembersByZoneId.
     */
    public List<IvrZoneMemberData> getIvrZoneMembers(long ivrZoneId) {
        return ivrZoneIdToIvrZoneMembers.get(ivrZoneId);
    }

    public Set<Long> getIvrZoneMemberIds() {
        return idToIvrZoneMember.keySet();
    }

    public IvrZoneMemberData findIvrZoneMember(Long id) {
        return idToIvrZoneMember.get(id);
    }

    /**
     * Counts come back from addSourceAndTargetSize as [sources, targets]. The Integer.MIN_VALUE
     * sentinel, which the query uses when no VSANId attribute exists, becomes 0. For example, a
     * fabric without that attribute encodes vsanId 0 and keeps its VSANEnabled flag as read.
     */
    private ZoneEncoding encodeZone(ZoneData zoneData) {

        List<Integer> sourceAndTarget = addSourceAndTargetSize(zoneData);

        return new ZoneEncoding(
            zoneData.getObjid(),
            zoneData.getName(),
            zoneData.getType(),
            zoneData.getFabricId(),
            zoneData.getFabricName(),
            zoneData.isVsanEnabled(),
            zoneData.getVsanId() != Integer.MIN_VALUE ? zoneData.getVsanId() : 0,
            zoneData.getCapabilitiesWwn(),
            sourceAndTarget.get(0),
            sourceAndTarget.get(1));
    }

    /**
     * Sets the type to "Routing Zone" and puts the IVR physical fabric id in the fabric id slot.
     * Fabric name, VSAN data and capabilities WWN stay empty, because IVR zones load none of them.
     */
    private ZoneEncoding encodeIvrZone(IvrZoneData ivrZoneData) {

        List<Integer> sourceAndTarget = addSourceAndTargetSize(ivrZoneData);

        return new ZoneEncoding(
            ivrZoneData.getObjid(),
            ivrZoneData.getName(),
            "Routing Zone",
            ivrZoneData.getIvrPhysicalFabricId(),
            null,
            false,
            0,
            null,
            sourceAndTarget.get(0),
            sourceAndTarget.get(1));
    }

    /**
     * Passes the zone's fabric id as the fifth encoding argument, where encodeZoneMember passes a
     * root device id. The member's zone must be present in idToZones.
     */
    public ZoneMemberEncoding encodeIvrZoneMember(ZoneMemberData zoneMemberData) {
        ZoneData zoneData = idToZones.get(zoneMemberData.getZoneId());
        ZoneMemberType zoneMemberType = getZoneMemberType(zoneMemberData);
        ZoneStatusType zoneStatusType = getStatus(zoneMemberData);
        String memberDescription = getZoneMemberDescription(zoneMemberData, zoneMemberType);
        return new ZoneMemberEncoding(
            zoneMemberData.getObjid(),
            memberDescription,
            zoneMemberData.getZoneId(),
            zoneMemberData.getWwn(),
            zoneData.getFabricId(),
            zoneStatusType,
            zoneMemberType);
    }

    /**
     * Resolves the member to its root device and uses -1 when none is found. For example, a
     * switch-port member whose port has no known peer port gets -1.
     */
    public ZoneMemberEncoding encodeZoneMember(ZoneMemberData zoneMemberData) {
        ZoneMemberType zoneMemberType = getZoneMemberType(zoneMemberData);
        ZoneStatusType zoneStatusType = getStatus(zoneMemberData);
        DeviceEncoding rootEncoding = findRootByZoneMember(zoneMemberData, deviceInventory);
        long rootObjid = rootEncoding == null ? -1 : rootEncoding.getObjid();
        String memberDescription = getZoneMemberDescription(zoneMemberData, zoneMemberType);
        return new ZoneMemberEncoding(
            zoneMemberData.getObjid(),
            memberDescription,
            zoneMemberData.getZoneId(),
            zoneMemberData.getWwn(),
            rootObjid,
            zoneStatusType,
            zoneMemberType);
    }

    /**
     * The computed member type only shapes the description; the encoding's type is always ROUTING
     * and its WWN is null. The IVR zone need not be loaded; IVR members are read unfiltered
     * while IVR zones may be restricted by ids.
     */
    public ZoneMemberEncoding encodeIvrZoneMember(IvrZoneMemberData ivrZoneMemberData) {
        ZoneMemberType zoneMemberType = getZoneMemberType(ivrZoneMemberData);
        ZoneStatusType zoneStatusType = getStatus(ivrZoneMemberData);
        // Finds the root directly by WWN, since IVR members have no switch-port form here. The
        // root's type then decides whether a storage port name replaces the WWN in the
        // description.
        DeviceEncoding rootEncoding = deviceInventory.findRootByWwn(ivrZoneMemberData.getWwn());
        ObjectType rootObjectType = rootEncoding == null ? null : rootEncoding.getObjectType();
        long rootObjid = rootEncoding == null ? -1 : rootEncoding.getObjid();
        String memberDescription = getIvrZoneMemberDescription(ivrZoneMemberData.getWwn(), zoneMemberType, rootObjectType);
        return new ZoneMemberEncoding(
            ivrZoneMemberData.getObjid(),
            memberDescription,
            ivrZoneMemberData.getIvrZoneId(),
            null,
            rootObjid,
            zoneStatusType,
            ZoneMemberType.ROUTING);
    }

    public String getZoneMemberDescription(ZoneMemberData zoneMemberData, ZoneMemberType zoneMemberType) {
        // find the end device if any
        ObjectType deviceType = null;
        // For a WWN member, the end device is the root found by its WWN, and the type stays null
        // when no root exists.
        if ( zoneMemberData.isWwnType() ) {
            DeviceEncoding root = deviceInventory.findRootByWwn(zoneMemberData.getWwn());
            if ( root != null ) {
                deviceType = root.getObjectType();
            }
        }
        else {
            PortEncoding portEncoding = deviceInventory.findPortByWwn(zoneMemberData.getWwn());
            if ( portEncoding != null ) {
                PortEncoding connectedPort = deviceInventory.findPort(portEncoding.getConnectedPortId());
                if ( connectedPort != null ) {
                    DeviceEncoding root = deviceInventory.findRootDevice(connectedPort.getDeviceId());
                    deviceType = root.getObjectType();
                }
            }
        }

        // get the member description
        String memberDescription;
        // WWN members get WWN text with an (N) or (P) prefix. Switch-port members are described
        // from the switch port itself: domain, port and switch alias.
        if ( zoneMemberData.isWwnType() ) {
            memberDescription = calcWwnZoneMemberDesc(zoneMemberData.getWwn(), zoneMemberType, deviceType);
        }
        else {
            memberDescription = calcSwitchPortZoneMemberDesc(zoneMemberData);
        }
        return memberDescription;
    }

    /**
     * IVR members are always described in WWN form; there is no switch-port branch.
     */
    public String getIvrZoneMemberDescription(String memberWwn, ZoneMemberType zoneMemberType, ObjectType objectType) {
        // get the member description
        return calcWwnZoneMemberDesc(memberWwn, zoneMemberType, objectType);
    }

    /**
     * Counts distinct root devices among a zone's members. HOST and UNKNOWN roots are sources,
     * STORAGE and TAPE roots are targets, and any other type counts as neither. Ids are kept in
     * sets, so two HBA WWNs of host 7 plus one port of array 9 give [1, 1].
     */
    public List<Integer> addSourceAndTargetSize(ZoneData zoneData) throws InventoryException {
        Collection<ZoneMemberData> members = getZoneMembersByZoneId(zoneData.getObjid());

        Set<Long> sourceIds = new HashSet<>();
        Set<Long> targetIds = new HashSet<>();

        for ( ZoneMemberData zoneMember : members ) {
            // A switch-port member counts through the device plugged into its switch port. It is
            // skipped when either port is unknown or dead.
            if ( !zoneMember.isWwnType() ) {
                PortEncoding port = deviceInventory.findPortByWwn(zoneMember.getWwn());
                if ( port == null || port.isDead() ) {
                    continue;
                }
                PortEncoding connectedPort = deviceInventory.findPort(port.getConnectedPortId());
                if ( connectedPort == null || connectedPort.isDead() ) {
                    continue;
                }

                DeviceEncoding root = deviceInventory.findRootDevice(connectedPort.getDeviceId());
                if ( ObjectType.HOST.equals(root.getObjectType()) || ObjectType.UNKNOWN.equals(root.getObjectType()) ) {
                    sourceIds.add(root.getObjid());
                }
                else if ( ObjectType.STORAGE.equals(root.getObjectType()) || ObjectType.TAPE.equals(root.getObjectType()) ) {
                    targetIds.add(root.getObjid());
                }
            }
            else {
                // A WWN member counts only when its root exists and its status against the zone's
                // fabric is CONNECTED.
                DeviceEncoding root = deviceInventory.findRootByWwn(zoneMember.getWwn());
                if ( root == null || getZoneStatus(zoneMember) != ZoneStatusType.CONNECTED ) {
                    continue;
                }

                if ( ObjectType.HOST.equals(root.getObjectType()) || ObjectType.UNKNOWN.equals(root.getObjectType()) ) {
                    sourceIds.add(root.getObjid());
                }
                else if ( ObjectType.STORAGE.equals(root.getObjectType()) || ObjectType.TAPE.equals(root.getObjectType()) ) {
                    targetIds.add(root.getObjid());
                }
            }
        }

        // Index 0 is the source count and index 1 the target count, which is how encodeZone and
        // encodeIvrZone read them.
        return Arrays.asList(sourceIds.size(), targetIds.size());
    }

    /**
     * Applies the same classification to IVR members, whose status ignores any zone fabric. An IVR
     * zone without members gives [0, 0].
     */
    public List<Integer> addSourceAndTargetSize(IvrZoneData ivrZone) {
        List<IvrZoneMemberData> ivrZoneMembers = ivrZoneIdToIvrZoneMembers.get(ivrZone.getObjid());
        if ( ivrZoneMembers == null ) {
            ivrZoneMembers = Collections.emptyList();
        }

        Set<Long> sourceIds = new HashSet<>();
        Set<Long> targetIds = new HashSet<>();

        for ( IvrZoneMemberData ivrZoneMember : ivrZoneMembers ) {
            DeviceEncoding root = deviceInventory.findRootByWwn(ivrZoneMember.getWwn());
            if ( root == null || getStatus(ivrZoneMember) != ZoneStatusType.CONNECTED ) {
                continue;
            }

            if ( ObjectType.HOST.equals(root.getObjectType()) || ObjectType.UNKNOWN.equals(root.getObjectType()) ) {
                sourceIds.add(root.getObjid());
            }
            else if ( ObjectType.STORAGE.equals(root.getObjectType()) || ObjectType.TAPE.equals(root.getObjectType()) ) {
                targetIds.add(root.getObjid());
            }
        }

        return Arrays.asList(sourceIds.size(), targetIds.size());
    }

    /**
     * Uses the same dispatch on wwnType as the public getStatus(ZoneMemberData).
     */
    private ZoneStatusType getZoneStatus(ZoneMemberData zoneMemberData) {
        if ( !zoneMemberData.isWwnType() ) {
            // Switch port definition
            return getSwitchPortZoneMemberStatus(zoneMemberData);
        }
        return getWwnZoneMemberStatus(zoneMemberData);
    }

    private ZoneStatusType getStatus(IvrZoneMemberData ivrZoneMemberData) {
        // Passing isIvr true makes isPortConnectToZone ignore the LONG_NULL_ID fabric and accept
        // any fabric the device inventory knows.
        return getWwnZoneMemberStatus(ivrZoneMemberData.getWwn(), CommonConstant.LONG_NULL_ID, true);
    }

    /**
     * Get the connection status of a zone member
     *
     * @param zoneMemberData zone member data
     * @return the zone status
     */
    public ZoneStatusType getStatus(ZoneMemberData zoneMemberData) {
        if ( zoneMemberData.isWwnType() ) {
            // Normal wwn definition
            return getWwnZoneMemberStatus(zoneMemberData);
        }
        else {
            // Switch port definition
            return getSwitchPortZoneMemberStatus(zoneMemberData);
        }
    }

    /**
     * Returns the status of a non wwn member of a zone
     *
     * @param zoneMemberData zone member data
     * @return the zone member status
     */
    private ZoneStatusType getSwitchPortZoneMemberStatus(ZoneMemberData zoneMemberData) {
        // Decides in this order: an unknown switch port gives UNDEFINED_WWN; a missing or dead
        // port on either side gives NOT_CONNECTED; otherwise a SWITCH at the far end gives
        // PORT_CONNECTED_TO_ANOTHER_SWITCH and any other device gives CONNECTED.
        PortEncoding port = deviceInventory.findPortByWwn(zoneMemberData.getWwn());
        if ( port == null ) {
            return ZoneStatusType.UNDEFINED_WWN;
        }

        PortEncoding connectedPort = deviceInventory.findPort(port.getConnectedPortId());
        if ( connectedPort == null || port.isDead() || connectedPort.isDead() ) {
            return ZoneStatusType.NOT_CONNECTED;
        }

        DeviceEncoding root = deviceInventory.findRootDevice(connectedPort.getDeviceId());
        if ( ObjectType.SWITCH.equals(root.getObjectType()) ) {
            return ZoneStatusType.PORT_CONNECTED_TO_ANOTHER_SWITCH;
        }
        else {
            return ZoneStatusType.CONNECTED;
        }
    }

    /**
     * Checks a regular WWN member against its own zone's fabric, so that zone must be loaded.
     */
    private ZoneStatusType getWwnZoneMemberStatus(ZoneMemberData zoneMemberData) {
        ZoneData zoneData = idToZones.get(zoneMemberData.getZoneId());
        return getWwnZoneMemberStatus(zoneMemberData.getWwn(), zoneData.getFabricId(), false);
    }

    /**
     * Returns the status of a zone member represented by its memberWwn
     *
     * @param memberWwn - the member
     * @param zoneFabricId - the fabric id
     * @param isIvr - whether the member belongs to an ivr zone
     */
    public ZoneStatusType getWwnZoneMemberStatus(String memberWwn, Long zoneFabricId, boolean isIvr) {
        // Checks run in a fixed order and the first match wins: unknown WWN, switch WWN, dead
        // controller node, then the ports of a live node, then a lone port.
        DeviceEncoding root = deviceInventory.findRootByWwn(memberWwn);
        if ( root == null ) {
            return ZoneStatusType.UNDEFINED_WWN;
        }

        if ( ObjectType.SWITCH.equals(root.getObjectType()) ) {
            return ZoneStatusType.WWN_OF_SWITCH;
        }

        // The WWN may match a port, a node device or both. The node branch below takes precedence
        // over the port branch.
        PortEncoding port = deviceInventory.findPortByWwn(memberWwn);
        DeviceEncoding node = deviceInventory.findDeviceByWwn(memberWwn);
        // Only dead CONTROLLER nodes get their own status. Other dead nodes fall through to the
        // port branch, or to NOT_CONNECTED.
        if ( node != null && node.isDead() && node.getObjectType().equals(ObjectType.CONTROLLER) ) {
            return ZoneStatusType.WWN_OF_DEAD_NODE;
        }

        // This is the result when no check below finds anything better.
        ZoneStatusType status = ZoneStatusType.NOT_CONNECTED;

        // We found a live node
        if ( node != null && !node.isDead() ) {
            List<PortEncoding> nodePorts = deviceInventory.getPortsByDevice(node.getObjid());
            if ( nodePorts.isEmpty() ) {
                // A live node with no ports reports NODE_WITH_NO_PORTS before any fabric check.
                return ZoneStatusType.NODE_WITH_NO_PORTS;
            }
            // Any node port connected into the zone fabric returns CONNECTED at once. Otherwise
            // each port may overwrite the status, so the last one that sets it wins. For example,
            // ports A (non-VSAN) then B (connected elsewhere) give
            // WWN_DEFINED_IN_FABRIC_X_BUT_CONNECTED_TO_FABRIC_Y, while the reverse order gives
            // CONNECTED_SWITCH_PORT_NOT_IN_VSAN.
            for ( PortEncoding nodePort : nodePorts ) {
                // Connected?
                if ( isPortConnectToZone(nodePort, zoneFabricId, isIvr) ) {
                    return ZoneStatusType.CONNECTED;
                }

                // Belongs to a non vsan?
                if ( nonVsanPort(deviceInventory.findPort(nodePort.getConnectedPortId())) ) {
                    status = ZoneStatusType.CONNECTED_SWITCH_PORT_NOT_IN_VSAN;
                    continue; // Try to find another port
                }

                // Connected to a different fabric
                if ( !CommonConstant.LONG_NULL_ID.equals(nodePort.getConnectedPortId()) ) {
                    status = ZoneStatusType.WWN_DEFINED_IN_FABRIC_X_BUT_CONNECTED_TO_FABRIC_Y;
                }
            }
        }
        // We found a port
        else if ( port != null ) {
            // A lone port answers directly. A dead port, or a live one that matches nothing and
            // has LONG_NULL_ID as its peer, falls through to NOT_CONNECTED.
            if ( !port.isDead() ) {
                // Connected?
                if ( isPortConnectToZone(port, zoneFabricId, isIvr) ) {
                    return ZoneStatusType.CONNECTED;
                }

                // Belongs to a non vsan?
                if ( nonVsanPort(deviceInventory.findPort(port.getConnectedPortId())) ) {
                    return ZoneStatusType.CONNECTED_SWITCH_PORT_NOT_IN_VSAN;
                }
                // Connected to a different fabric
                else if ( !CommonConstant.LONG_NULL_ID.equals(port.getConnectedPortId()) ) {
                    return ZoneStatusType.WWN_DEFINED_IN_FABRIC_X_BUT_CONNECTED_TO_FABRIC_Y;
                }
            }
        }

        return status;
    }

    /**
     * Get the zone member type, or UNDEFINED_WWN when the wwn matches no known port or device
     */
    public ZoneMemberType getZoneMemberType(ZoneMemberData zoneMemberData) {
        // Switch-port members are typed without any lookup. A WWN that matches both a port and a
        // device is typed PORT_WWN, because the port check runs first.
        if ( !zoneMemberData.isWwnType() ) {
            return ZoneMemberType.SWITCH_PORT;
        }

        if ( deviceInventory.findPortByWwn(zoneMemberData.getWwn()) != null ) {
            return ZoneMemberType.PORT_WWN;
        }
        if ( deviceInventory.findDeviceByWwn(zoneMemberData.getWwn()) != null ) {
            return ZoneMemberType.NODE_WWN;
        }

        return ZoneMemberType.UNDEFINED_WWN;
    }

    /**
     * IVR members skip the switch-port case and use the same port-before-device order.
     */
    public ZoneMemberType getZoneMemberType(IvrZoneMemberData ivrZoneMemberData) {
        if ( deviceInventory.findPortByWwn(ivrZoneMemberData.getWwn()) != null ) {
            return ZoneMemberType.PORT_WWN;
        }
        if ( deviceInventory.findDeviceByWwn(ivrZoneMemberData.getWwn()) != null ) {
            return ZoneMemberType.NODE_WWN;
        }

        return ZoneMemberType.UNDEFINED_WWN;
    }

    /**
     * Starts from the fabric WWN and appends the alias in parentheses when it differs from the
     * WWN. Only when the alias equals the WWN and the fabric is VSAN-enabled is the zone's VSAN id
     * appended instead. For example, WWN W with alias core gives "W (core)", and alias W with VSAN
     * id 10 gives "W (VSAN 10)".
     */
    public String getFabricDescription(DeviceEncoding fabricEncoding, ZoneData zoneData) {
        if ( fabricEncoding == null ) {
            return null;
        }

        StringBuilder fabricDesc = new StringBuilder(fabricEncoding.getWwn());

        String fabricName = fabricEncoding.getAlias();

        // Fabric name could be its WWN
        if ( !fabricEncoding.getWwn().equals(fabricName) ) {
            fabricDesc.append(" (").append(fabricName).append(")");
        }
        else if ( fabricEncoding.isVsanEnabled() ) {
            fabricDesc.append(" (VSAN ").append(zoneData.getVsanId()).append(")");
        }

        return fabricDesc.toString();
    }

    public String getIvrPhysicalFabricDescription(Long ivrPhysicalFabricId) {
        StringBuilder str = new StringBuilder();
        // Uses the lowest chassis WWN loaded for the fabric. The chassis alias is added in
        // parentheses only when a device with that WWN exists and its alias differs from the WWN.
        String lowestIvrChassisWwn = ivrPhysicalFabricIdToChassisWwn.get(ivrPhysicalFabricId);

        DeviceEncoding chassis = deviceInventory.findDeviceByWwn(lowestIvrChassisWwn);
        str.append(lowestIvrChassisWwn);
        if ( chassis != null ) {
            String chassisName = chassis.getAlias();
            if ( !lowestIvrChassisWwn.equals(chassisName) ) {
                str.append(" (").append(chassisName).append(")");
            }
        }
        return str.toString();
    }

    /**
     * Calculate a description of the zone member
     *
     * @param memberWwn the member WWN
     * @param zoneMemberType the zone member type
     * @param endDeviceType the end device type
     * @return description of the zone member
     */
    public String calcWwnZoneMemberDesc(String memberWwn, ZoneMemberType zoneMemberType, ObjectType endDeviceType) {
        StringBuilder desc = new StringBuilder();

        // Node WWNs get the prefix (N) and port WWNs the prefix (P); other types get no prefix.
        if ( ZoneMemberType.NODE_WWN == zoneMemberType ) {
            desc.append("(N) ");
        }
        if ( ZoneMemberType.PORT_WWN == zoneMemberType ) {
            desc.append("(P) ");
        }

        // For storage we add port name
        if ( ObjectType.STORAGE.equals(endDeviceType) && ZoneMemberType.PORT_WWN.equals(zoneMemberType) ) {
            PortEncoding port = deviceInventory.findPortByWwn(memberWwn);
            if ( port != null ) {
                return port.getName() != null ? port.getName() : desc.append(port.getWwn()).toString();
            }
        }

        return desc.append(memberWwn).toString();
    }

    /**
     * Builds "domain,port (switch alias)" from the switch that owns the port. The port WWN is used
     * when the port has no name, and the domain part is left out when the switch has none. For
     * example, domain 12, port 1/4 and alias edge1 give "12,1/4 (edge1)". An unknown port gives an
     * empty string.
     */
    private String calcSwitchPortZoneMemberDesc(ZoneMemberData zoneMemberData) {
        PortEncoding portEncoding = deviceInventory.findPortByWwn(zoneMemberData.getWwn());

        if ( portEncoding == null ) {
            return "";
        }

        DeviceEncoding swch = deviceInventory.findDevice(portEncoding.getDeviceId());

        StringBuilder desc = new StringBuilder();
        String switchDomainId = deviceInventory.getSwitchDomainId(swch.getObjid());
        if ( switchDomainId != null && switchDomainId.length() > 0 ) {
            desc.append(switchDomainId).append(",");
        }

        if ( portEncoding.getName() != null ) {
            desc.append(portEncoding.getName());
        }
        else {
            desc.append(portEncoding.getWwn());
        }

        desc.append(" (").append(swch.getAlias()).append(")");

        return desc.toString();
    }

    /**
     * Check if endPort is connected to a live port belonging to the zone fabric,
     * or for IVR to a port of any known fabric.
     */
    private boolean isPortConnectToZone(PortEncoding endPort, Long zoneFabricId, boolean isIvr) {
        PortEncoding connectedPort = deviceInventory.findPort(endPort.getConnectedPortId());
        if ( connectedPort == null || connectedPort.isDead() ) {
            return false;
        }

        // root of the connected port's logical device is its fabric
        Long connectedPortFabricId = deviceInventory.findDevice(connectedPort.getLogicalDeviceId()).getRootId();
        // For IVR, any connected fabric the device inventory knows counts, and zoneFabricId is
        // ignored. Otherwise the ids must match: zone fabric 42 with root 42 gives true, and a
        // null zone fabric id gives false.
        if ( isIvr ) {
            DeviceEncoding connectedFabric = deviceInventory.findDevice(connectedPortFabricId);
            return connectedFabric != null;
        }
        else {
            return zoneFabricId != null && zoneFabricId.longValue() == connectedPortFabricId;
        }
    }

    // A port belongs to a non-VSAN when its switch is in VSAN mode
    // and the port doesn't belong to any specific VSAN
    private boolean nonVsanPort(PortEncoding port) {
        // A null port, which callers pass when the peer port lookup finds nothing, is not counted
        // as non-VSAN.
        if ( port == null ) {
            return false;
        }

        DeviceEncoding swtch = deviceInventory.findDevice(port.getDeviceId());
        if ( !ObjectType.SWITCH.equals(swtch.getObjectType()) ) {
            return false;
        }
        if ( !swtch.isVsanEnabled() ) {
            return false;
        }

        // A port whose logical device is still its physical switch has not been placed in a VSAN
        // device, and that is the non-VSAN test.
        return port.getDeviceId().equals(port.getLogicalDeviceId());
    }

    /**
     * Returns an empty list for a zone without loaded members; otherwise it returns the internal
     * list itself.
     */
    public List<ZoneMemberData> getZoneMembersByZoneId(Long zoneId) {
        List<ZoneMemberData> res = zoneIdToActiveZoneMember.get(zoneId);
        if ( res == null ) {
            return Collections.emptyList();
        }
        return res;
    }

    /**
     * Flattens every group into a new list. Order follows the map's iteration, with each zone's
     * members in row order.
     */
    public List<ZoneMemberData> getActiveZoneMembers() {
        return zoneIdToActiveZoneMember.values().stream()
            .flatMap(Collection::stream)
            .collect(Collectors.toList());
    }

    /**
     * Resolves a member the same way getZoneMemberDescription does: WWN members by WWN,
     * switch-port members through the peer port's device. It uses the inventory passed in rather
     * than the field, does not check whether ports are dead, and returns null when the port or its
     * peer is unknown.
     */
    public DeviceEncoding findRootByZoneMember(ZoneMemberData zoneMemberData, DeviceInventory deviceInventory) {
        if ( zoneMemberData.isWwnType() ) {
            return deviceInventory.findRootByWwn(zoneMemberData.getWwn());
        }
        else {
            PortEncoding port = deviceInventory.findPortByWwn(zoneMemberData.getWwn());
            if ( port != null ) {
                PortEncoding connectedPort = deviceInventory.findPort(port.getConnectedPortId());
                if ( connectedPort != null ) {
                    return deviceInventory.findRootDevice(connectedPort.getDeviceId());
                }
            }
            return null;
        }
    }
}
