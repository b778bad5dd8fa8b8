/*
 * Reads the fabric layout of one switch over SNMP into its model: the VSANs, the domain manager of
 * each VSAN, the name server entries, the default zone behaviour, and the active and inactive zone
 * sets, zones, aliases and zone members. build calls the query methods in a fixed order. The VSAN
 * query runs first and yields the index list that later table reads are filtered by. Zoning reads
 * go top-down, from zone sets to zones to aliases to members. Each level gathers bit-list
 * positions into SNMP index tuples for the next read, and keeps pairs of parent and bit list so
 * parents can be linked once the children exist. Zone member identifiers become WWNs through the
 * name server entries, the domain managers, the interfaces and the device aliases loaded earlier.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

import com.seldania.sanscreen.acquisition.collect.IndexedSet;
import com.seldania.sanscreen.acquisition.collect.Tuple;
import com.seldania.sanscreen.acquisition.common.ArrayComparator;
import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.common.IpUtil;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoDataSource;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoActiveZoneSet;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoDeviceAlias;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoDomainManager;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIf;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIfsByWwn;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoInactiveZoneSet;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoNameServerEntry;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoSwitch;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoVsan;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoVsans;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZone;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZoneAlias;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZoneMember;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZoneMemberType;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZoneMembers;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoZoneSet;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.ConfigDomainIdType;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.ConnectedHba;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.DefaultZoneBehavior;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.NameServerPortType;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.VsanAdminState;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.VsanOperationalState;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnection;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpTable;
import com.seldania.sanscreen.acquisition.snmp.SnmpUtils;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;
import com.seldania.sanscreen.acquisition.util.nameserver.NameserverHBAParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Builder that fills a CiscoSwitch with VSAN-level data. The only shared state it uses is the
 * configuration inherited from BaseBuilder and the switch model passed to each call.
 */
public class VsanBuilder extends BaseBuilder {

    private static final PrefixLogger logger = PrefixLogger.getLogger(VsanBuilder.class);

    public VsanBuilder(CiscoDataSource ciscoDataSource) {
        super(ciscoDataSource);
    }

    /**
     * Entry point for one switch. The order matters: the VSAN table fixes which VSANs exist, and
     * every later query looks records up in that collection. Domain managers must be loaded before
     * zoning, because checkIsLocalDomain reads their domain ID. Name server entries must be loaded
     * before zoning, because FCADDR members are resolved through them.
     */
    public void build(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection) throws SchemaException,
            DataSourceErrorException {
        // With assertions enabled, this method must not be reached for a switch in NPV mode.
        assert !ciscoSwitch.isNpvEnabled();
        // Each element is a one-element array holding a VSAN index string. readTableWithIndexes
        // takes it as the row index for the domain manager, default zone and enforced zone set
        // tables.
        List<String[]> vsanIndexes = queryVsanTable(ciscoSwitch, snmpConnection);
        queryDomainManagersTable(ciscoSwitch, snmpConnection, vsanIndexes);
        // The name server table is read in full, not by VSAN index, so its rows for unknown VSANs
        // are filtered inside queryNameServer.
        queryNameServer(ciscoSwitch, snmpConnection);
        queryDefaultZoneBehaviorTable(ciscoSwitch, snmpConnection, vsanIndexes);
        // The active zone set is skipped only when discovery is on, the switch is not principal,
        // and SANTap is off. See skipActiveZoning.
        if (!skipActiveZoning(ciscoSwitch)) {
            queryActiveZoneSets(ciscoSwitch, snmpConnection, vsanIndexes);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("Skipping active zone set");
            }
        }
        // Inactive zone sets are skipped under the same discovery and principal-switch condition,
        // regardless of SANTap.
        if (!skipInactiveZoning(ciscoSwitch)) {
            queryInactiveZoneSets(ciscoSwitch, snmpConnection);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("Skipping inactive zone sets");
            }
        }
    }

    /**
     * Returns the index rows of the operational VSANs only. Every VSAN that is not skipped still
     * goes through createVsan and gets its name and states set, but the up check below decides
     * whether it joins the switch's VSAN collection.
     */
    private List<String[]> queryVsanTable(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection)
            throws DataSourceErrorException {
        SnmpTable vsanTable = snmpConnection.readTable("vsanTable", new String[]{"vsanName", "vsanAdminState",
            "vsanLoadBalancingType", "vsanOperState"});
        // LinkedList because the list is only appended to here and then iterated by the
        // SnmpConnection read methods.
        List<String[]> vsanIndexes = new LinkedList<String[]>();
        CiscoVsans vsans = ciscoSwitch.getVsans();
        for (SnmpRecord vsanRecord : vsanTable.getTable()) {
            String vsanIndexStr = vsanRecord.getIndices().get("vsanIndex");
            // Integer.parseInt throws NumberFormatException on a non-numeric index, which aborts
            // the whole build.
            int vsanIndex = Integer.parseInt(vsanIndexStr);
            // these VSAN indexes are skipped
            switch (vsanIndex) {
                // These three index values never produce a VSAN model entry.
                case 0:
                case 4094:
                case 4095:
                    continue;
            }
            // createVsan is called before the state check, so a down VSAN is still built but never
            // added to vsans below.
            CiscoVsan vsan = ciscoSwitch.createVsan(vsanIndex);
            vsan.setName(vsanRecord.getRecord().get("vsanName"));
            vsan.setOperState(VsanOperationalState.valueOf(Integer.parseInt(vsanRecord.getRecord().get(
                    "vsanOperState"))));
            vsan.setAdminState(VsanAdminState.valueOf(Integer.parseInt(vsanRecord.getRecord().get("vsanAdminState"))));
            // Any operational state other than up leaves the VSAN out of both the collection and
            // the index list, so no later table is queried for it.
            if (vsan.getOperState() != VsanOperationalState.up) {
                continue;
            }
            // Later queries find VSANs through vsans.get(index), so a VSAN missing here makes
            // their records for it log and skip.
            vsans.add(vsan);
            // The original string is kept, not the parsed int, so the index matches the device's
            // own form when it is passed back to readTableWithIndexes.
            vsanIndexes.add(new String[]{vsanIndexStr});
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + vsans.size() + " active VSANs from table " + vsanTable.getTableName());
        }
        return vsanIndexes;
    }

    /**
     * Sets the default zone behaviour on each known VSAN. A record whose behaviour value is
     * missing is logged as an error and skipped, which leaves that VSAN's setting untouched.
     */
    private void queryDefaultZoneBehaviorTable(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection,
            List<String[]> vsanIndexes) throws DataSourceErrorException {
        // Only the behaviour column is requested, read for the up VSANs collected by
        // queryVsanTable.
        SnmpTable defaultZoneBehaviorTable = snmpConnection.readTableWithIndexes("zoneDefaultZoneTable",
                new String[]{"zoneDefaultZoneBehaviour",}, vsanIndexes);
        CiscoVsans vsans = ciscoSwitch.getVsans();
        int count = 0;
        for (SnmpRecord record : defaultZoneBehaviorTable.getTable()) {
            int vsanIndex = Integer.parseInt(record.getIndices().get("vsanIndex"));
            CiscoVsan vsan = vsans.get(vsanIndex);
            // Rows can still name a VSAN absent from the collection, so each row is checked before
            // use.
            if (vsan == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Skipping default zone behavior entry for unknown VSAN: " + vsanIndex);
                }
                continue;
            }
            String defZB = record.getRecord().get("zoneDefaultZoneBehaviour");
            if (defZB == null) {
                logger.error("defaultZoneBehavior is NULL for VSAN: " + vsanIndex);
                continue;
            }
            // A non-numeric value throws NumberFormatException out of build. Mapping the number to
            // a constant is left to DefaultZoneBehavior.valueOf.
            DefaultZoneBehavior dzb = DefaultZoneBehavior.valueOf(Integer.parseInt(defZB));
            vsan.setDefaultZoneBehavior(dzb);
            count++;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + count + " default zone behavior entries from table "
                    + defaultZoneBehaviorTable.getTableName());
        }
    }

    /**
     * Builds one CiscoDomainManager per known VSAN from dmTable and attaches it to the VSAN.
     * checkIsLocalDomain later compares zone member domain IDs against the dmDomainId stored here.
     */
    private void queryDomainManagersTable(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection,
            List<String[]> vsanIndexes) throws DataSourceErrorException {
        // The WWN columns come as raw byte strings and go through SnmpUtils.translateBytesToWWN.
        // The integer columns are parsed with Integer.parseInt, so a missing or non-numeric value
        // throws.
        SnmpTable dmTable = snmpConnection.readTableWithIndexes("dmTable", new String[]{"dmConfigDomainId",
            "dmConfigDomainIdType", "dmEnable", "dmPriority", "dmFabricName", "dmPrincipalSwitchWwn",
            "dmLocalSwitchWwn", "dmDomainId"}, vsanIndexes);
        int domainManagerCount = 0;
        CiscoVsans vsans = ciscoSwitch.getVsans();
        Iterator<SnmpRecord> iter = dmTable.getTable().iterator();
        while (iter.hasNext()) {
            SnmpRecord record = iter.next();
            // Empty records carry no columns and are skipped before any index parsing.
            if (record.isEmpty()) {
                continue;
            }
            int vsanIndex = Integer.parseInt(record.getIndices().get("vsanIndex"));
            CiscoVsan vsan = vsans.get(vsanIndex);
            if (vsan == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Skipping domain manager for unknown vsan: " + vsanIndex);
                }
                continue;
            }
            CiscoDomainManager domainManager = vsan.createCiscoDomainManager();
            domainManager.setConfigDomainId(record.getRecord().get("dmConfigDomainId"));
            domainManager.setConfigDomainIdType(ConfigDomainIdType.valueOf(Integer.parseInt(record.getRecord().get(
                    "dmConfigDomainIdType"))));
            // Boolean.parseBoolean yields true only for the text "true", ignoring case; any other
            // value, such as "1", sets enabled to false.
            domainManager.setEnabled(Boolean.parseBoolean(record.getRecord().get("dmEnable")));
            domainManager.setPriority(Integer.parseInt(record.getRecord().get("dmPriority")));
            domainManager.setFabricName(SnmpUtils.translateBytesToWWN(record.getRecord().get("dmFabricName")));
            domainManager.setPrincipalSwitchWwn(SnmpUtils.translateBytesToWWN(record.getRecord().get(
                    "dmPrincipalSwitchWwn")));
            domainManager.setLocalSwitchWwn(SnmpUtils.translateBytesToWWN(record.getRecord().get("dmLocalSwitchWwn")));
            domainManager.setDomainId(Integer.parseInt(record.getRecord().get("dmDomainId")));
            // The manager is created through the VSAN and then set on it explicitly;
            // domainManagerCount counts only the ones attached this way.
            vsan.setDomainManager(domainManager);
            domainManagerCount++;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + domainManagerCount + " domain managers from table " + dmTable.getTableName());
        }

    }

    /**
     * Turns every fcNameServerTable row for a known VSAN into a CiscoNameServerEntry keyed by its
     * FCID. It collects HBA data from each entry, then runs fixNameServerEntries once over all
     * VSANs.
     */
    private void queryNameServer(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection)
            throws DataSourceErrorException {
        // The table is read without VSAN filtering. Several of the requested columns are never
        // read below.
        SnmpTable nameServerTable = snmpConnection.readTable("fcNameServerTable", new String[]{"fcNameServerPortName",
            "fcNameServerNodeName", "fcNameServerClassOfSvc", "fcNameServerNodeIpAddress", "fcNameServerProcAssoc",
            "fcNameServerFC4Type", "fcNameServerPortType", "fcNameServerPortIpAddress", "fcNameServerFabricPortName",
            "fcNameServerHardAddress", "fcNameServerSymbolicPortName", "fcNameServerSymbolicNodeName",
            "fcNameServerFC4Features", "fcNameServerPermanentPortName"});
        CiscoVsans vsans = ciscoSwitch.getVsans();
        int count = 0;
        for (SnmpRecord record : nameServerTable.getTable()) {
            // The port identifier index is in dotted decimal and is parsed by Fcid.createFcid with
            // Fcid.Format.DOTTED_DECIMAL. FCADDR zone members later look entries up through this
            // FCID.
            String portIdentifier = record.getIndices().get("fcNameServerPortIdentifier");
            int vsanIndex = Integer.parseInt(record.getIndices().get("vsanIndex"));
            CiscoVsan vsan = vsans.get(vsanIndex);
            if (vsan == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("VSAN with index: " + vsanIndex + " not found for name server entry: " + portIdentifier);
                }
                continue;
            }
            // The entry is keyed by FCID within its VSAN, so FCADDR zone members can find it by
            // the FCID they carry.
            CiscoNameServerEntry nameServerEntry = vsan.createNameServerEntry(Fcid.createFcid(portIdentifier,
                    Fcid.Format.DOTTED_DECIMAL));
            nameServerEntry.setPortName(SnmpUtils.translateBytesToWWN(record.getRecord().get("fcNameServerPortName")));
            nameServerEntry.setServerNodeName(SnmpUtils.translateBytesToWWN(record.getRecord()
                    .get("fcNameServerNodeName")));
            nameServerEntry.setNodeIpAddress(SnmpUtils.translateBytesToIP(record.getRecord().get(
                    "fcNameServerNodeIpAddress")));
            nameServerEntry.setPortType(NameServerPortType.valueOf(Integer.parseInt(record.getRecord().get(
                    "fcNameServerPortType"))));
            nameServerEntry.setPortIpAddress(SnmpUtils.translateBytesToIP(record.getRecord().get(
                    "fcNameServerPortIpAddress")));
            nameServerEntry.setFabricPortName(SnmpUtils.translateBytesToWWN(record.getRecord().get(
                    "fcNameServerFabricPortName")));
            nameServerEntry.setHardAddress(SnmpUtils.translateBytesToFcid(record.getRecord()
                    .get("fcNameServerHardAddress")));
            nameServerEntry.setSymbolicPortName(record.getRecord().get("fcNameServerSymbolicPortName"));
            nameServerEntry.setSymbolicNodeName(record.getRecord().get("fcNameServerSymbolicNodeName"));
            String permanentPortName = record.getRecord().get("fcNameServerPermanentPortName");
            // The permanent port name is translated only when present. Otherwise the entry keeps
            // whatever permanent port name it had, and findPhysicalNameServerEntry's equality test
            // will not match it.
            if (StringUtils.isNotEmpty(permanentPortName)) {
                nameServerEntry.setPermanentPortName(SnmpUtils.translateBytesToWWN(permanentPortName));
            }
            vsan.getNameServerEntries().add(nameServerEntry);
            count++;
            // Runs per entry, so a node WWN seen on several entries updates the same ConnectedHba
            // more than once.
            extractHbaData(ciscoSwitch, nameServerEntry);
        }
        // Must run after the loop, because it groups entries from every VSAN by the switch
        // interface they log into.
        fixNameServerEntries(ciscoSwitch);
        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + count + " name server entries from table " + nameServerTable.getTableName());
        }

    }

    /**
     * Some name server entries have an incorrect PermanentPortName This causes some extra ports to land on a single
     * physical port(ifs).
     * 
     * <pre>
     * NameServer
     * PortName  	... 	FabricPortName         	... 	PermanentPortName        
     * 20:01:00:1b:22:2a:9d:af	... 	20:c8:00:05:9b:76:ef:00	... 	20:01:00:1b:22:2a:9d:af    [correct]
     * 20:04:00:1b:22:2a:9d:af	... 	20:c8:00:05:9b:76:ef:00	... 	20:01:00:1b:22:2a:9d:af    [incorrect]
     * </pre>
     * 
     * The goal of this method is to find the correct port and to fix the incorrect name server entries in order to
     * guarantee the uniqueness of the connected port WWN.
     */
    private void fixNameServerEntries(CiscoSwitch ciscoSwitch) {
        // Only fabric port names that resolve to a known FC interface of this switch are grouped.
        // Others are skipped at the null check below.
        CiscoIfsByWwn fcIfsByWwn = ciscoSwitch.getFcIfsByWwn();
        // The map holds at most one list per FC interface, so its initial capacity is the
        // interface count.
        Map<String, List<CiscoNameServerEntry>> nameServerEntriesByFcIfsWwn = new HashMap<String, List<CiscoNameServerEntry>>(
                fcIfsByWwn.size());
        for (CiscoVsan vsan : ciscoSwitch.getVsans()) {
            for (CiscoNameServerEntry nameServerEntry : vsan.getNameServerEntries()) {
                // Invalid entries are left out of grouping and are never given a corrected
                // permanent port name.
                if (!nameServerEntry.isValid()) {
                    continue;
                }
                String fcIfWwn = nameServerEntry.getFabricPortName();
                CiscoIf fcIf = fcIfsByWwn.get(fcIfWwn);
                if (fcIf == null) { // not an fcIf
                    continue;
                }
                List<CiscoNameServerEntry> nameServerEntries = nameServerEntriesByFcIfsWwn.get(fcIfWwn);
                if (nameServerEntries == null) {
                    nameServerEntries = new ArrayList<CiscoNameServerEntry>(2);
                    nameServerEntriesByFcIfsWwn.put(fcIfWwn, nameServerEntries);
                }
                nameServerEntries.add(nameServerEntry);
            }
        }
        for (Entry<String, List<CiscoNameServerEntry>> e : nameServerEntriesByFcIfsWwn.entrySet()) {
            List<CiscoNameServerEntry> nameServerEntries = e.getValue();
            // A single login on an interface needs no correction, so only groups of two or more
            // are searched.
            if (nameServerEntries.size() <= 1) {
                continue;
            }
            String fcIfWwn = e.getKey();
            CiscoNameServerEntry physicalNameServerEntry = findPhysicalNameServerEntry(ciscoSwitch, nameServerEntries,
                    fcIfWwn);
            if (physicalNameServerEntry == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Unable to identify the physical port logged into interface " + fcIfWwn);
                }
                continue;
            }
            String physicalPortName = physicalNameServerEntry.getPortName();
            if (logger.isDebugEnabled()) {
                logger.debug("Identified physical port " + physicalPortName + " logged into interface " + fcIfWwn);
            }
            // Every entry in the group gets the chosen port name, the physical entry included.
            // Entries of one interface then share a single permanent port name. Example: entries A
            // (physical) and B (virtual) on one interface both get A's port name.
            for (CiscoNameServerEntry nameServerEntry : nameServerEntries) {
                nameServerEntry.setCorrectedPermanentPortName(physicalPortName);
            }
        }
    }

    /**
     * If an Interface has multiple Name Server entries, we need to figure out which entry is the physical port and
     * which entry is virtual.
     * 
     * <pre>
     * PortName  	        	... 	FabricPortName     						... 	PermanentPortName  						... 	SymbolicPortName        ... NodeIpAddress
     * 20:17:2c:6b:85:8d:37:00  ... 	20:4e:01:80:88:66:b5:00 	NON-ZERO IP 	IP_ADDRESS
     * 50:00:20:11:00:37:30:72  ... 	20:4e:01:80:88:66:b5:00 	[has SymbolicPortName]	[zero IP]
    
     * </pre>
     * 
     * Example 2:
     * 
     * <pre>
     * PortName  			... 	FabricPortName         	... 	PermanentPortName  						... 	SymbolicNodeName
     * 21:00:00:1b:23:ab:48:6c  ... 	20:00:00:1b:23:ab:48:6c
     * 21:00:00:1b:23:ab:48:6c	... 	20:11:00:80:88:66:b5:00 ... 	21:00:00:1b:23:ab:48:6c [IS PHYSICAL PORT]      ... vserver0 NetApp Vserver vfc0
     * 50:00:20:11:00:37:71:72 	... 	20:11:00:80:88:66:b5:00 ... 	21:00:00:1b:23:ab:48:6c [IS NPIV PORT]      	... vserver1 NetApp Vserver vfc0
     * 
     *  
     *  
     * </pre>
     */
    private CiscoNameServerEntry findPhysicalNameServerEntry(CiscoSwitch ciscoSwitch,
            List<CiscoNameServerEntry> nameServerEntries, String fcIfWwn) {
        // Tries three tests in turn and returns the first entry that a test picks alone. When no
        // test yields exactly one candidate it returns null, and the caller leaves the group
        // unchanged.
        int matchCount = 0;
        CiscoNameServerEntry physicalNameServerEntry = null;

        // Try check if there's only one candidate for the attached device's IP address : it should have a non-zero IP address
        for (CiscoNameServerEntry nameServerEntry : nameServerEntries) {
            // First test: a non-empty symbolic port name together with a node IP address that
            // IpUtil.isNonZeroIp accepts. Example: of two entries only one has both, so it is
            // returned at once.
            if ((StringUtils.isNotEmpty(nameServerEntry.getSymbolicPortName()))
                    && IpUtil.isNonZeroIp(nameServerEntry.getNodeIpAddress())) {
                physicalNameServerEntry = nameServerEntry;
                matchCount++;
            }
        }
        // Two or more matches only log a warning and fall through to the next test; they never
        // pick an entry.
        if (matchCount == 1) {
            return physicalNameServerEntry;
        } else if (matchCount > 1) {
            logger.warn("" + matchCount + " ports detected as NPV physical ports on switch port " + fcIfWwn);
        }

        // Pick up the physical port : it should have its PermanentPortName identical to its PortName
        matchCount = 0;
        // Reset so that a candidate from the first pass cannot leak into the second test's result.
        physicalNameServerEntry = null;
        // Second test: the port name equals the permanent port name and also appears in the
        // switch's known ports. A port name equal to its permanent name but not among the known
        // ports is only warned about and not counted.
        for (CiscoNameServerEntry nameServerEntry : nameServerEntries) {
            if (StringUtils.equals(nameServerEntry.getPortName(), nameServerEntry.getPermanentPortName())) {
                // ensure also that portName is in ciscoSwitch.getKnownPorts()
                if (ciscoSwitch.getKnownPorts().contains(nameServerEntry.getPortName())) {
                    physicalNameServerEntry = nameServerEntry;
                    matchCount++;
                } else {
                    // we found an entry with matching PortName/permanentPortName but not in knownPort
                    // we emit a simple warning since we want to continue the search and try to be 100% sure if later
                    // we find a nameServerEntry if
                    logger.warn("Port " + nameServerEntry.getPortName()
                            + " has matching PermanentPortName  but does not have a FlogiEntry");
                }
            }
        }
        // As before, exactly one match returns; several only warn and go on to the third test.
        if (matchCount == 1) {
            return physicalNameServerEntry;
        } else if (matchCount > 1) {
            logger.warn("" + matchCount + " ports detected as NPIV physical ports on switch port " + fcIfWwn);
        }
        // Cleared so that the third test starts with no candidate carried over.
        physicalNameServerEntry = null;

        // Try check if there is a single FAS node, other entries should be vserver
        int vserverPortCount = 0;
        // Third test: every entry's symbolic node name must contain the common marker string.
        // Reaching an entry without it stops the scan, which leaves the count short so the test
        // fails.
        for (CiscoNameServerEntry nameServerEntry : nameServerEntries) {
            String symbolicNodeName = nameServerEntry.getSymbolicNodeName();
            // A null symbolic node name also ends the scan, so one unnamed entry defeats this test
            // for the whole group.
            if (symbolicNodeName == null || (!symbolicNodeName.contains("NetApp"))) {
                break;
            } else if (symbolicNodeName.contains("NetApp Vserver")) {
                vserverPortCount++;
            } else if (symbolicNodeName.contains("NetApp FAS")) {
                // The virtual-port marker is checked first, so a name containing both markers
                // counts as virtual. If several entries carry the physical marker, the last one
                // seen is kept.
                physicalNameServerEntry = nameServerEntry;
            } else {
                break;
            }
        }
        // Succeeds only when every other entry counted as virtual. Example: three entries with one
        // physical and two virtual give a count of 2 = 3 - 1, so the physical entry is returned.
        // Two physical markers give a count of 1, so null is returned.
        if (physicalNameServerEntry != null && vserverPortCount == (nameServerEntries.size() - 1)) {
            return physicalNameServerEntry;
        }
        return null;
    }

    /**
     * Adds parsed HBA details to a ConnectedHba keyed by node WWN. It creates and registers the
     * HBA on the switch the first time that WWN is seen.
     */
    private void extractHbaData(CiscoSwitch ciscoSwitch, CiscoNameServerEntry nameServerEntry) {
        String nodeWwn = nameServerEntry.getServerNodeName();
        if (!WwnUtil.isValidWWN(nodeWwn)) {
            return;
        }
        // The parser works on the symbolic node name; a null result means nothing usable was
        // found, and the entry adds no HBA.
        NameserverHBAParser.HBAData hbaData = NameserverHBAParser.parseHBAData(nameServerEntry.getSymbolicNodeName());
        if (hbaData == null) {
            return;
        }
        // Lookup before create keeps one ConnectedHba per node WWN when several ports of the same
        // node log in.
        ConnectedHba connectedHba = ciscoSwitch.getConnectedHbas().get(nodeWwn);
        if (connectedHba == null) {
            connectedHba = ciscoSwitch.createConnectedHba(nodeWwn);
            ciscoSwitch.getConnectedHbas().add(connectedHba);
        }
        // Both new and existing HBAs pass through update, so repeated entries add their data to
        // the same object.
        connectedHba.update(hbaData);
    }

    /**
     * True only when discovery is on, the switch is not principal, and SANTap is not enabled; any
     * one of these false means active zoning is read.
     */
    private boolean skipActiveZoning(CiscoSwitch ciscoSwitch) {
        return configuration.isPerformDiscovery() && !ciscoSwitch.isPrincipalSwitch() && !configuration.isSANTapEnabled();
    }

    /**
     * Unlike skipActiveZoning, this ignores the SANTap setting.
     */
    private boolean skipInactiveZoning(CiscoSwitch ciscoSwitch) {
        return configuration.isPerformDiscovery() && !ciscoSwitch.isPrincipalSwitch();
    }

    /**
     * Reads the enforced zone set of each up VSAN and builds its zone bit list from the base
     * column plus optional extension columns. It collects (VSAN, zone) index pairs for the zones
     * whose bits are set, loads those zones, and then links each zone set to its zones.
     */
    private void queryActiveZoneSets(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection, List<String[]> vsanIndexes)
            throws DataSourceErrorException {
        // This table is required: an exception here propagates out of build, unlike the optional
        // extension table below.
        SnmpTable enforcedZoneSetTable = snmpConnection.readTableWithIndexes("zoneEnforcedZoneSetTable", new String[]{
            "zoneEnforcedZoneSetName", "zoneEnforcedZoneSetZoneList", "zoneEnforcedZoneSetActivateTime",}, vsanIndexes);
        // The extension table is optional; null below means only the base zone list column is
        // used.
        SnmpTable zoneSetEnforcedZoneListTable = null;
        try {
            zoneSetEnforcedZoneListTable = snmpConnection.readTableWithIndexes("zoneSetEnforcedZoneListTable",
                new String[]{"zoneSetEnforcedZoneListBmap4k", "zoneSetEnforcedZoneListBmap6k",
                        "zoneSetEnforcedZoneListBmap8k",}, vsanIndexes);

            // Rows of the two tables are paired by position in the loop below, so equal sizes
            // guarantee that get(i) on the extension table stays in range.
            if (zoneSetEnforcedZoneListTable.getTable().size() != enforcedZoneSetTable.getTable().size()) {
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA,
                        "Inconsistent size of enforced zone set tables",
                        "Table zoneEnforcedZoneSetTable size : " + enforcedZoneSetTable.getTable().size()
                                + " but Table zoneSetEnforcedZoneListTable size : "
                                + zoneSetEnforcedZoneListTable.getTable().size());
            }
        } catch (Exception e) {
            // Any failure, including the size mismatch thrown just above, lands here. The build
            // then continues with the base zone lists alone.
            zoneSetEnforcedZoneListTable = null;
            logger.warn("zoneSetEnforcedZoneListTable is null"
                    + "zoneSetEnforcedZoneListBmap4k not supported ");
        }
        // Rows are walked by position because the extension table, when present, is paired with
        // this one row by row.
        int size = enforcedZoneSetTable.getTable().size();
        // Each zone set is kept with its bit list so the zones can be linked only after
        // queryActiveZones has created them.
        List<Pair<CiscoActiveZoneSet, CiscoBitList>> zoneMembership = new ArrayList<Pair<CiscoActiveZoneSet, CiscoBitList>>(
                size);
        List<String[]> activeZoneIndexes = new LinkedList<String[]>();
        CiscoVsans vsans = ciscoSwitch.getVsans();
        for (int i = 0; i < size; i++) {
            SnmpRecord record = enforcedZoneSetTable.getTable().get(i);
            // The extension record at the same position is assumed to belong to the same VSAN; the
            // code checks only the sizes, not the indices.
            SnmpRecord enforcedZoneSetListRecord = zoneSetEnforcedZoneListTable == null ? null
                    : zoneSetEnforcedZoneListTable.getTable().get(i);
                // Empty records are skipped but still use up their position, so the pairing with
                // the extension table stays aligned.
                if (!record.isEmpty()) {
                    String vsanIndexStr = record.getIndices().get("vsanIndex");
                    int vsanIndex = Integer.parseInt(vsanIndexStr);
                    String zoneSetName = record.getRecord().get("zoneEnforcedZoneSetName");
                    CiscoVsan vsan = vsans.get(vsanIndex);
                    if (vsan == null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("VSAN with index: " + vsanIndex + " not found for active zone set: " + zoneSetName);
                        }
                        continue;
                    }
                    CiscoActiveZoneSet zoneSet = vsan.createActiveZoneSet();
                    zoneSet.setName(zoneSetName);
                    vsan.setActiveZoneSet(zoneSet);
                    // The bitmaps are joined in column order into one string, so bit positions
                    // past the end of the base list continue into the extension columns.
                    StringBuilder zoneBitListStr = new StringBuilder(record.getRecord().get("zoneEnforcedZoneSetZoneList"));
                    String additionalZoneSetList = enforcedZoneSetListRecord == null ? null
                            : enforcedZoneSetListRecord.getRecord().get("zoneSetEnforcedZoneListBmap4k");
                    // Each further column is appended only if the one before it was non-empty. An
                    // empty 4k column therefore drops the 6k and 8k columns even if they hold
                    // data.
                    if (StringUtils.isNotEmpty(additionalZoneSetList)) {
                        zoneBitListStr.append(additionalZoneSetList);
                        additionalZoneSetList = enforcedZoneSetListRecord.getRecord().get("zoneSetEnforcedZoneListBmap6k");
                        if (StringUtils.isNotEmpty(additionalZoneSetList)) {
                            zoneBitListStr.append(additionalZoneSetList);
                            additionalZoneSetList = enforcedZoneSetListRecord.getRecord().get("zoneSetEnforcedZoneListBmap8k");
                            if (StringUtils.isNotEmpty(additionalZoneSetList)) {
                                zoneBitListStr.append(additionalZoneSetList);
                            }
                        }
                    }
                    String zoneSetEnforcedZoneListStr = zoneBitListStr.toString();
                    // One CiscoBitList over the joined string. Bit j stands for zone index j + 1.
                    CiscoBitList zoneBitList = new CiscoBitList(zoneSetEnforcedZoneListStr);
                    // Stored before the zones exist; initZoneMembership later resolves these bits
                    // against the zones loaded.
                    zoneMembership.add(ImmutablePair.of(zoneSet, zoneBitList));
                    int len = zoneBitList.length();
                    for (int j = 0; j < len; j++) {
                        if (!zoneBitList.get(j)) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Skipping EnforcedZone index " + j + " from vsan " + vsanIndex
                                        + " because zoneSet list marks it as false");
                            }
                            continue;
                        }
                        // Bit positions are zero-based and zone indexes one-based. Example: bits 0
                        // and 2 set give zone indexes 1 and 3 for this VSAN.
                        int zoneIndex = j + 1;
                        activeZoneIndexes.add(new String[]{vsanIndexStr, Integer.toString(zoneIndex)});
                    }
                }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + zoneMembership.size() + " active zone sets from tables "
                    + enforcedZoneSetTable.getTableName() + " and " + (zoneSetEnforcedZoneListTable == null ? "" : zoneSetEnforcedZoneListTable.getTableName()));
        }
        // Shared collection keyed by (zone index, VSAN index). queryActiveZones fills it and
        // initZoneMembership reads it.
        AllZones activeZones = new AllZones();
        // Must run before the membership loop below; otherwise every lookup in initZoneMembership
        // would miss.
        queryActiveZones(ciscoSwitch, snmpConnection, activeZoneIndexes, activeZones);
        for (Pair<CiscoActiveZoneSet, CiscoBitList> pair : zoneMembership) {
            initZoneMembership(pair.getLeft(), pair.getRight(), activeZones);
        }
    }

    /**
     * Creates the active zones for the gathered index pairs and queues member index tuples for
     * each zone. It then loads the aliases those zones use, links zones to aliases, and finally
     * reads the members of zones and aliases together.
     */
    private void queryActiveZones(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection,
            List<String[]> zoneIndexValues, AllZones activeZones) throws DataSourceErrorException {
        // Rows are fetched only for the (VSAN, zone) pairs that had a set bit in some enforced
        // zone set.
        SnmpTable zoneTable = snmpConnection.readTableWithIndexes("zoneEnforcedZoneTable", new String[]{
            "zoneEnforcedZoneName", "zoneEnforcedZoneMemberList", "zoneEnforcedZoneAliasList",}, zoneIndexValues);
        // Zones are paired with their alias bit lists because the aliases are read only after this
        // loop.
        List<Pair<CiscoZone, CiscoBitList>> aliasMembership = new ArrayList<Pair<CiscoZone, CiscoBitList>>(zoneTable
                .getTable().size());
        List<String[]> zoneMemberIndexValues = new LinkedList<String[]>();
        List<String[]> zoneAliasIndexValues = new LinkedList<String[]>();
        CiscoVsans vsans = ciscoSwitch.getVsans();
        int activeZoneCount = 0;
        for (SnmpRecord zoneRecord : zoneTable.getTable()) {
            String vsanIndexStr = zoneRecord.getIndices().get("vsanIndex");
            int vsanIndex = Integer.parseInt(vsanIndexStr);
            String zoneName = zoneRecord.getRecord().get("zoneEnforcedZoneName");
            CiscoVsan vsan = vsans.get(vsanIndex);
            if (vsan == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Could not find VSAN: " + vsanIndex + " for active zone: " + zoneName);
                }
                continue;
            }
            String zoneIndexStr = zoneRecord.getIndices().get("zoneIndex");
            // The zone index comes from the row index, not from the bit position, so it matches
            // the key AllZones uses for lookups.
            CiscoZone zone = vsan.createZone(Integer.parseInt(zoneIndexStr));
            zone.setName(zoneName);
            zone.setActive(true);
            activeZones.add(zone);
            activeZoneCount++;
            // Bit i of the member list stands for member index i + 1 under this zone.
            CiscoBitList memberBitList = new CiscoBitList(zoneRecord.getRecord().get("zoneEnforcedZoneMemberList"));
            CiscoBitList aliasBitList = new CiscoBitList(zoneRecord.getRecord().get("zoneEnforcedZoneAliasList"));
            // Held until queryActiveZoneAliases has filled activeZoneAliases; initAliasMembership
            // throws if an alias is missing.
            aliasMembership.add(ImmutablePair.of(zone, aliasBitList));
            int len = memberBitList.length();
            for (int i = 0; i < len; i++) {
                if (memberBitList.get(i)) {
                    int memberIndex = i + 1;
                    // Member row index is (VSAN, type, parent, member). The type value "1" goes
                    // with a zone index as parent, while alias members use "2"; queryZoneMembers
                    // reads it back through ZoneMemberIndexType.
                    zoneMemberIndexValues.add(new String[]{vsanIndexStr, "1", zoneIndexStr,
                            Integer.toString(memberIndex),});
                }
            }
            len = aliasBitList.length();
            for (int i = 0; i < len; i++) {
                if (aliasBitList.get(i)) {
                    int aliasIndex = i + 1;
                    // Alias rows are indexed by (VSAN, alias index). Each set bit i means alias
                    // index i + 1.
                    zoneAliasIndexValues.add(new String[]{vsan.getIndex().toString(), Integer.toString(aliasIndex),});
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + activeZoneCount + " active zones from table " + zoneTable.getTableName());
        }
        // Filled by queryActiveZoneAliases and read by initAliasMembership and queryZoneMembers.
        AllZoneAliases activeZoneAliases = new AllZoneAliases();
        // Also appends alias member tuples to zoneMemberIndexValues, so the single member read
        // below covers both zone members and alias members.
        queryActiveZoneAliases(ciscoSwitch, snmpConnection, zoneAliasIndexValues, zoneMemberIndexValues,
                activeZoneAliases);
        // Runs after the aliases are loaded, since initAliasMembership throws when a set bit has
        // no loaded alias.
        for (Pair<CiscoZone, CiscoBitList> pair : aliasMembership) {
            initAliasMembership(pair.getLeft(), pair.getRight(), activeZoneAliases);
        }
        // Must come last: alias-parented rows need activeZoneAliases, and zone-parented rows need
        // activeZones.
        queryActiveZoneMembers(ciscoSwitch, snmpConnection, zoneMemberIndexValues, activeZones, activeZoneAliases);
    }

    /**
     * Loads the enforced aliases for the requested (VSAN, alias) pairs. It adds them to
     * activeZoneAliases and appends a (VSAN, "2", alias, member) tuple to the caller's list for
     * each set member bit.
     */
    private void queryActiveZoneAliases(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection,
            List<String[]> zoneAliasIndexValues, List<String[]> zoneMemberIndexValues,
            AllZoneAliases activeZoneAliases) throws DataSourceErrorException {
        // Index values may repeat when several zones use the same alias; the list is passed to
        // readTableWithIndexes as is.
        SnmpTable zoneAliasTable = snmpConnection.readTableWithIndexes("zoneEnforcedZoneAliasTable", new String[]{
            "zoneEnforcedZoneAliasName", "zoneEnforcedZoneAliasMemberList",}, zoneAliasIndexValues);
        CiscoVsans vsans = ciscoSwitch.getVsans();
        int activeZoneAliasCount = 0;
        for (SnmpRecord zoneAliasRecord : zoneAliasTable.getTable()) {
            String vsanIndexStr = zoneAliasRecord.getIndices().get("vsanIndex");
            int vsanIndex = Integer.parseInt(vsanIndexStr);
            String zoneAliasIndexStr = zoneAliasRecord.getIndices().get("zoneAliasIndex");
            int zoneAliasIndex = Integer.parseInt(zoneAliasIndexStr);
            CiscoVsan vsan = vsans.get(vsanIndex);
            if (vsan == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Unknown VSAN: " + vsanIndex + " for zone alias: " + zoneAliasIndex);
                }
                continue;
            }
            // Aliases are created per VSAN, so the same alias index in two VSANs gives two
            // distinct objects, told apart by the VSAN part of the AllZoneAliases key.
            CiscoZoneAlias zoneAlias = vsan.createZoneAlias(zoneAliasIndex);
            zoneAlias.setName(zoneAliasRecord.getRecord().get("zoneEnforcedZoneAliasName"));
            activeZoneAliases.add(zoneAlias);
            activeZoneAliasCount++;
            CiscoBitList memberList = new CiscoBitList(zoneAliasRecord.getRecord()
                    .get("zoneEnforcedZoneAliasMemberList"));
            int len = memberList.length();
            for (int i = 0; i < len; i++) {
                if (memberList.get(i)) {
                    int memberIndex = i + 1;
                    // Type "2" goes with an alias index as parent, so queryZoneMembers attaches
                    // these members to the alias, not to a zone.
                    zoneMemberIndexValues.add(new String[]{vsanIndexStr, "2", zoneAliasIndexStr,
                            Integer.toString(memberIndex),});
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + activeZoneAliasCount + " active zone aliases from table "
                    + zoneAliasTable.getTableName());
        }
    }

    /**
     * Reads the enforced member table for the gathered tuples and hands it to queryZoneMembers
     * with the active column names selected.
     */
    private void queryActiveZoneMembers(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection,
            List<String[]> zoneMemberIndexValues, AllZones activeZones, AllZoneAliases activeZoneAliases)
            throws DataSourceErrorException {
        SnmpTable zoneMemberTable = snmpConnection.readTableWithIndexes("zoneEnforcedZoneMemberTable", new String[]{
            "zoneEnforcedZoneMemberFormat", "zoneEnforcedZoneMemberID",}, zoneMemberIndexValues);
        // true selects the zoneEnforcedZoneMember column names inside queryZoneMembers.
        queryZoneMembers(ciscoSwitch, zoneMemberTable, true, activeZones, activeZoneAliases);
    }

    /**
     * Inactive counterpart of queryActiveZoneSets. It reads every configured zone set of the known
     * VSANs and collects each (VSAN, zone) pair once, even when several zone sets share a zone. It
     * then loads those zones and links each set to them.
     */
    private void queryInactiveZoneSets(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection)
            throws DataSourceErrorException {
        List<String[]> inactiveZoneIndexes = new LinkedList<String[]>();
        // uniqueIndexes decides duplicates with ArrayComparator. Only pairs it accepts as new go
        // into inactiveZoneIndexes, which keeps first-seen order.
        Set<String[]> uniqueIndexes = new TreeSet<String[]>(new ArrayComparator());
        // Read without VSAN filtering, so rows for unknown VSANs are dropped below.
        SnmpTable zoneSetTable = snmpConnection.readTable("zoneSetTable", new String[]{"zoneSetName", "zoneSetZoneList"});
        List<Pair<CiscoInactiveZoneSet, CiscoBitList>> zoneMembership = new ArrayList<Pair<CiscoInactiveZoneSet, CiscoBitList>>(
                zoneSetTable.getTable().size());
        CiscoVsans vsans = ciscoSwitch.getVsans();
        // Zone sets of one VSAN often list the same zones. Without the dedupe below, the same zone
        // row would be requested once per zone set.
        for (SnmpRecord record : zoneSetTable.getTable()) {
            String vsanIndexStr = record.getIndices().get("vsanIndex");
            int vsanIndex = Integer.parseInt(vsanIndexStr);
            String zoneSetName = record.getRecord().get("zoneSetName");
            CiscoVsan vsan = vsans.get(vsanIndex);
            if (vsan == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Skipping inactive zone set: " + zoneSetName + " with unknown VSAN: " + vsanIndex);
                }
                continue;
            }
            int zoneSetIndex = Integer.parseInt(record.getIndices().get("zoneSetIndex"));
            CiscoInactiveZoneSet zoneSet = vsan.createInactiveZoneSet(zoneSetIndex);
            zoneSet.setName(zoneSetName);
            vsan.getInactiveZoneSets().add(zoneSet);
            CiscoBitList zoneBitList = new CiscoBitList(record.getRecord().get("zoneSetZoneList"));
            zoneMembership.add(ImmutablePair.of(zoneSet, zoneBitList));
            int len = zoneBitList.length();
            for (int i = 0; i < len; i++) {
                if (zoneBitList.get(i)) {
                    String[] zoneIndex = {vsanIndexStr, Integer.toString(i + 1),};
                    // TreeSet.add returns false for a pair already present, so a zone shared by
                    // two zone sets is queued only once.
                    if (uniqueIndexes.add(zoneIndex)) {
                        inactiveZoneIndexes.add(zoneIndex);
                    }

                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + zoneMembership.size() + " inactive zone sets from table "
                    + zoneSetTable.getTableName());
        }
        // Separate from the active collection, so inactive zones with the same (zone, VSAN) key do
        // not collide with active ones.
        AllZones inactiveZones = new AllZones();
        // Zones must exist before the membership loop, since initZoneMembership only logs and
        // skips indexes it cannot find.
        queryInactiveZones(ciscoSwitch, snmpConnection, inactiveZoneIndexes, inactiveZones);
        for (Pair<CiscoInactiveZoneSet, CiscoBitList> pair : zoneMembership) {
            initZoneMembership(pair.getLeft(), pair.getRight(), inactiveZones);
        }

    }

    /**
     * Loads the inactive aliases first, then the zones for the given pairs. Each zone is linked to
     * its aliases as it is read, and finally the members of aliases and zones are read together.
     */
    private void queryInactiveZones(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection,
            List<String[]> inactiveZoneIndexValues, AllZones inactiveZones) throws DataSourceErrorException {
        AllZoneAliases inactiveZoneAliases = new AllZoneAliases();
        List<String[]> zoneMemberIndexValues = new LinkedList<String[]>();
        // Runs before the zone loop because initAliasMembership is called inside that loop. It
        // also seeds zoneMemberIndexValues with alias member tuples.
        queryInactiveZoneAliases(ciscoSwitch, snmpConnection, zoneMemberIndexValues, inactiveZoneAliases);
        // Rows are requested only for the deduplicated (VSAN, zone) pairs from
        // queryInactiveZoneSets.
        SnmpTable zoneTable = snmpConnection.readTableWithIndexes("zoneTable", new String[]{"zoneName",
            "zoneMemberList", "zoneAliasList",}, inactiveZoneIndexValues);
        CiscoVsans vsans = ciscoSwitch.getVsans();
        int inactiveZoneCount = 0;
        for (SnmpRecord record : zoneTable.getTable()) {
            String vsanIndexStr = record.getIndices().get("vsanIndex");
            int vsanIndex = Integer.parseInt(vsanIndexStr);
            CiscoVsan vsan = vsans.get(vsanIndex);
            String zoneName = record.getRecord().get("zoneName");
            if (vsan == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("VSAN with index: " + vsanIndex + " not found for zone: " + zoneName);
                }
                continue;
            }
            String zoneIndexStr = record.getIndices().get("zoneIndex");
            int zoneIndex = Integer.parseInt(zoneIndexStr);
            CiscoZone zone = vsan.createZone(zoneIndex);
            zone.setName(zoneName);
            zone.setActive(false);
            inactiveZones.add(zone);
            inactiveZoneCount++;
            CiscoBitList zoneMemberBitList = new CiscoBitList(record.getRecord().get("zoneMemberList"));
            int len = zoneMemberBitList.length();
            for (int i = 0; i < len; i++) {
                if (zoneMemberBitList.get(i)) {
                    int memberIndex = i + 1;
                    zoneMemberIndexValues.add(new String[]{vsanIndexStr, "1", zoneIndexStr,
                            Integer.toString(memberIndex),});
                }
            }
            CiscoBitList zoneAliasBitList = new CiscoBitList(record.getRecord().get("zoneAliasList"));
            // Linked right away, unlike the active path, because all active aliases were already
            // loaded above. A set bit with no loaded alias throws and aborts the build.
            initAliasMembership(zone, zoneAliasBitList, inactiveZoneAliases);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + inactiveZoneCount + " inactive zones from table " + zoneTable.getTableName());
        }
        // Reads members for both alias tuples and zone tuples in one table read.
        queryInactiveZoneMembers(ciscoSwitch, snmpConnection, zoneMemberIndexValues, inactiveZones, inactiveZoneAliases);
    }

    /**
     * Reads the whole alias table. It keeps only rows whose row status is 1 and whose VSAN is
     * known, and queues their member tuples with type "2".
     */
    private void queryInactiveZoneAliases(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection,
            List<String[]> zoneMemberIndexValues, AllZoneAliases inactiveZoneAliases)
            throws DataSourceErrorException {
        // The row status column is requested so that the filter below can drop the other row
        // states.
        SnmpTable zoneAliasTable = snmpConnection.readTable("zoneAliasTable", new String[]{"zoneAliasName",
            "zoneAliasMemberList", "zoneAliasRowStatus",});
        CiscoVsans vsans = ciscoSwitch.getVsans();
        int inactiveZoneAliasCount = 0;
        for (SnmpRecord zoneAliasRecord : zoneAliasTable.getTable()) {
            // ZoneAliasRowStatus
            // This object can have these values:
            // 1: active
            // 2: notInService
            // 3: notReady
            int active = Integer.parseInt(zoneAliasRecord.getRecord().get("zoneAliasRowStatus"));
            // Rows with any other status are ignored entirely. A zone whose alias bit points at
            // such a row then makes initAliasMembership throw.
            if (active == 1) {
                String vsanIndexStr = zoneAliasRecord.getIndices().get("vsanIndex");
                int vsanIndex = Integer.parseInt(vsanIndexStr);
                String zoneAliasName = zoneAliasRecord.getRecord().get("zoneAliasName");
                CiscoVsan vsan = vsans.get(vsanIndex);
                if (vsan == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("VSAN with index: " + vsanIndex + " not found for zone alias: " + zoneAliasName);
                    }
                    continue;
                }
                String zoneAliasIndexStr = zoneAliasRecord.getIndices().get("zoneAliasIndex");
                int zoneAliasIndex = Integer.parseInt(zoneAliasIndexStr);
                CiscoZoneAlias zoneAlias = vsan.createZoneAlias(zoneAliasIndex);
                zoneAlias.setName(zoneAliasName);
                inactiveZoneAliases.add(zoneAlias);
                inactiveZoneAliasCount++;
                CiscoBitList memberList = new CiscoBitList(zoneAliasRecord.getRecord().get("zoneAliasMemberList"));
                int len = memberList.length();
                for (int i = 0; i < len; i++) {
                    if (memberList.get(i)) {
                        int memberIndex = i + 1;
                        zoneMemberIndexValues.add(new String[]{vsanIndexStr, "2", zoneAliasIndexStr,
                                Integer.toString(memberIndex),});
                    }
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + inactiveZoneAliasCount + " inactive zone aliases from table "
                    + zoneAliasTable.getTableName());
        }
    }

    /**
     * Reads the configured member table for the gathered tuples and hands it to queryZoneMembers
     * with the inactive column names selected.
     */
    private void queryInactiveZoneMembers(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection,
            List<String[]> zoneMemberIndexValues, AllZones inactiveZones, AllZoneAliases inactiveZoneAliases)
            throws DataSourceErrorException {
        SnmpTable zoneMemberTable = snmpConnection.readTableWithIndexes("zoneMemberTable", new String[]{
            "zoneMemberFormat", "zoneMemberID",}, zoneMemberIndexValues);
        queryZoneMembers(ciscoSwitch, zoneMemberTable, false, inactiveZones, inactiveZoneAliases);
    }

    /**
     * Shared by both zoning paths. Each member row is attached to its parent alias or zone, its
     * format is decoded, and its identifier is turned into a WWN. Only members with a resolved WWN
     * are added to the parent and counted.
     */
    private void queryZoneMembers(CiscoSwitch ciscoSwitch, SnmpTable zoneMemberTable, boolean activeZone,
            AllZones zones, AllZoneAliases zoneAliases) throws DataSourceErrorException {
        // The two member tables name the same data differently, so the column names are chosen
        // once by the activeZone flag.
        String formatAttributeName = activeZone ? "zoneEnforcedZoneMemberFormat" : "zoneMemberFormat";
        String memberIdAttributeName = activeZone ? "zoneEnforcedZoneMemberID" : "zoneMemberID";
        int zoneMemberCount = 0;
        for (SnmpRecord record : zoneMemberTable.getTable()) {
            int vsanIndex = Integer.parseInt(record.getIndices().get("vsanIndex"));
            CiscoVsan vsan = ciscoSwitch.getVsans().get(vsanIndex);
            if (vsan == null) {
                logger.warn("Skipping zone member with unknown vsan: " + vsanIndex);
                continue;
            }
            // The type index decides whether parentIndex refers to a zone or to an alias. A
            // non-numeric value throws NumberFormatException.
            ZoneMemberIndexType typeIndex = ZoneMemberIndexType.valueOf(Integer.parseInt(record.getIndices().get(
                    "zoneMemberTypeIndex")));
            int parentIndex = Integer.parseInt(record.getIndices().get("zoneMemberParentIndex"));
            int zoneMemberIndex = Integer.parseInt(record.getIndices().get("zoneMemberIndex"));
            CiscoZoneMember zoneMember;
            CiscoZoneMembers zoneMembers;
            switch (typeIndex) {
                case alias:
                    // Aliases are looked up by (alias index, VSAN index), matching the key
                    // AllZoneAliases.createKey builds from each loaded alias.
                    CiscoZoneAlias zoneAlias = zoneAliases.get(parentIndex, vsanIndex);
                    if (zoneAlias == null) {
                        throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, null,
                                "Could not find alias: " + parentIndex + " referred to by zone member: " + zoneMemberIndex
                                        + " on VSAN: " + vsanIndex);
                    }
                    zoneMember = zoneAlias.createZoneMember(zoneMemberIndex);
                    zoneMembers = zoneAlias.getZoneMembers();
                    break;
                case zone:
                    CiscoZone zone = zones.get(parentIndex, vsanIndex);
                    // A missing alias throws above, but a missing zone is only logged and the row
                    // is skipped.
                    if (zone == null) {
                        logger.error("Could not find zone " + parentIndex + " referred to by zone member "
                                + zoneMemberIndex + " on VSAN " + vsanIndex);
                        continue;
                    }
                    zoneMember = zone.createZoneMember(zoneMemberIndex);
                    zoneMembers = zone.getZoneMembers();
                    break;
                default:
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                            "Unidentified zone member type index: " + typeIndex, null);
            }
            // createZoneMember has already run, but a row without a format continues before add,
            // so that member never joins zoneMembers.
            String format = record.getRecord().get(formatAttributeName);
            if (StringUtils.isEmpty(format)) {
                continue;
            }
            zoneMember.setFormat(CiscoZoneMemberType.valueOf(Integer.parseInt(format)));
            String zoneMemberId = record.getRecord().get(memberIdAttributeName);
            // A null WWN means the member lies outside this switch or has no name server entry, or
            // its format is not mapped; the member is then dropped.
            String wwn = figureOutZoneMemberWwn(ciscoSwitch, zoneMember, zoneMemberId);
            if (wwn == null) {
                continue;
            }
            zoneMember.setMemberId(wwn);
            zoneMembers.add(zoneMember);
            zoneMemberCount++;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + zoneMemberCount + " " + (activeZone ? "active" : "inactive")
                    + " zone members from table " + zoneMemberTable.getTableName());
        }

    }

    /**
     * Adds to the zone set every zone whose bit is set. Bit i maps to zone index i + 1 in the zone
     * set's own VSAN. Example: bits 1 and 4 add zones 2 and 5 of that VSAN.
     */
    private void initZoneMembership(CiscoZoneSet zoneSet, CiscoBitList zoneBitList, AllZones zones) {
        int vsanIndex = zoneSet.getParent().getIndex();
        int len = zoneBitList.length();
        for (int i = 0; i < len; i++) {
            if (zoneBitList.get(i)) {
                int zoneIndex = i + 1;
                // Lookup uses the VSAN of the zone set's parent, so a bit can only link a zone
                // from the same VSAN.
                CiscoZone zone = zones.get(zoneIndex, vsanIndex);
                if (zone == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Could not find zone with index: " + zoneIndex + " for zone set: " + zoneSet);
                    }
                    continue;
                }
                zoneSet.getZones().add(zone);
            }
        }
    }

    /**
     * Links a zone to every alias whose bit is set, looked up in the zone's own VSAN. Any set bit
     * without a loaded alias throws UNEXPECTED_DATA_FROM_DEVICE instead of being skipped.
     */
    private void initAliasMembership(CiscoZone zone, CiscoBitList zoneAliasBitList, AllZoneAliases zoneAliases)
            throws DataSourceErrorException {
        int vsanIndex = zone.getParent().getIndex();
        int len = zoneAliasBitList.length();
        for (int i = 0; i < len; i++) {
            if (zoneAliasBitList.get(i)) {
                int zoneAliasIndex = i + 1;
                CiscoZoneAlias zoneAlias = zoneAliases.get(zoneAliasIndex, vsanIndex);
                if (zoneAlias == null) {
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                            "Could not find zone alias with index: " + zoneAliasIndex + " for zone: " + zone, null);
                }
                zone.getZoneAliases().add(zoneAlias);
            }
        }
    }

    /**
     * Turns a raw zone member identifier into the WWN stored as member ID. The decoding depends on
     * the format. A null return tells queryZoneMembers to drop the member; formats that cannot be
     * resolved either return null or throw.
     */
    private String figureOutZoneMemberWwn(CiscoSwitch ciscoSwitch, CiscoZoneMember zoneMember, String zoneMemberId)
            throws DataSourceErrorException {
        switch (zoneMember.getFormat()) {
            case FWWN:
            case WWN: {
                // Both WWN formats carry the WWN bytes directly, so they share the translation.
                return SnmpUtils.translateBytesToWWN(zoneMemberId);
            }
            case FCADDR: {
                // The first character's code is the domain ID. Only the local domain is resolved,
                // because the FCID lookup below uses this switch's name server entries.
                int domainId = zoneMemberId.charAt(0);
                boolean isForLocalDomain = checkIsLocalDomain(zoneMember, domainId);
                if (!isForLocalDomain) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Ignoring port zoning for domain ID (" + domainId + ")");
                    }
                    return null;
                }
                CiscoVsan vsan = zoneMember.getParent();
                // The whole identifier is read as a raw-byte FCID, domain byte included, to match
                // the key used by createNameServerEntry.
                Fcid fcid = Fcid.createFcid(zoneMemberId, Fcid.Format.RAW_BYTES);
                CiscoNameServerEntry nameServerEntry = vsan.getNameServerEntries().get(fcid);
                if (nameServerEntry == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Ignoring port zoning for " + fcid + " - no name server entry.");
                    }
                    return null;
                }
                return nameServerEntry.getPortName();
            }
            case IPADDR:
            case IPADDRV6: {
                return translateBytesToIP(zoneMemberId);
            }
            case INTF: {
                // Layout: characters 0 to 3 hold the interface ID, and the WWN starts at character
                // 4. A WWN different from this switch's means the member belongs to another switch
                // and is dropped.
                String chassisWWNFromZoneMemberID = extractWwn(zoneMemberId, 4);
                if (!StringUtils.equals(chassisWWNFromZoneMemberID, ciscoSwitch.getWwn())) {
                    // interface belongs to another switch
                    return null;
                }
                // The interface ID indexes this switch's interface map. Only FC interfaces give a
                // WWN; otherwise null is returned.
                long ifIndex = extractInterfaceId(zoneMemberId, 0);
                CiscoIf ciscoIf = ciscoSwitch.getIfs().get(ifIndex);
                if (CiscoIf.isFc(ciscoIf)) {
                    return ciscoIf.getWwn();
                }
                return null;
            }
            case DOMAININTF: {
                // The first character is the domain ID. The interface ID follows in the next four
                // characters.
                int domainId = zoneMemberId.charAt(0);
                boolean isForLocalDomain = checkIsLocalDomain(zoneMember, domainId);
                if (!isForLocalDomain) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Ignoring zone member for domain ID: " + domainId);
                    }
                    return null;
                }
                // skip the domain ID byte
                long ifIndex = extractInterfaceId(zoneMemberId, 1);
                // A missing or non-FC interface yields null, so the member is dropped quietly.
                CiscoIf ciscoIf = ciscoSwitch.getIfs().get(ifIndex);
                if (CiscoIf.isFc(ciscoIf)) {
                    return ciscoIf.getWwn();
                }
                return null;
            }
            case DEVICEALIAS: {
                // The identifier is used as the alias key as is. An unknown alias logs a warning
                // and drops the member instead of failing.
                CiscoDeviceAlias deviceAlias = ciscoSwitch.getDeviceAliases().get(zoneMemberId);
                if (deviceAlias == null) {
                    logger.warn("Device alias not found: " + zoneMemberId + " Skipping zone member");
                    return null;
                }
                return deviceAlias.getDeviceId();
            }
            case SYMNODENAME: {
                // Members given by symbolic node name are never resolved and are always dropped.
                return null;
            }
            case DOMAINPORT: {
                // The first character is the domain ID, and the second, read only for logging, is
                // the port number.
                int domain = zoneMemberId.charAt(0);
                boolean isForLocalDomain = checkIsLocalDomain(zoneMember, domain);
                // A local-domain member throws unless the configuration says to ignore this
                // format. Members of other domains, or all of them when ignoring is on, are
                // dropped.
                if (isForLocalDomain && !configuration.isIgnoreDomainPortZoneMemeber()) {
                    throw DataSourceErrorException.createWithoutEnhanced(
                            DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                            "DomainPort zone member format is not supported", null);
                }
                if (logger.isDebugEnabled()) {
                    int portNumber = zoneMemberId.charAt(1);
                    logger.debug("Skipping domainPort zone member. Domain = " + domain + " port = " + portNumber);
                }
                return null;
            }
            default:
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                        "Unidentified zone member type " + zoneMember.getFormat().getType(), null);
        }
    }

    /**
     * True only when the VSAN is not down and the given domain ID equals the domain ID of the
     * VSAN's domain manager. Example: a member domain byte of 12 on a VSAN whose manager reports
     * 12 is local.
     */
    private boolean checkIsLocalDomain(CiscoZoneMember zoneMember, int domainId) {
        CiscoVsan vsan = zoneMember.getParent();
        // Only the down state is rejected here. VSANs from queryVsanTable are all up, so this
        // guards models that reach here some other way.
        if (vsan.getOperState() == VsanOperationalState.down) {
            if (logger.isDebugEnabled()) {
                logger.debug("Ignoring disabled VSAN (" + vsan.getIndex() + ") zone member");
            }
            return false;
        }
        CiscoDomainManager domainManager = vsan.getDomainManager();
        // Reads the manager set by queryDomainManagersTable, so that query must have run for this
        // VSAN before any zone member is resolved.
        int localDomainId = domainManager.getDomainId();
        return domainId == localDomainId;
    }

    private static String translateBytesToIP(String bytes) {
        // Lengths that are not a multiple of four are rejected with IllegalArgumentException.
        if ((bytes.length() % 4) != 0) {
            throw new IllegalArgumentException("IP's should have base 4 number of bytes");
        }
        StringBuilder ip = new StringBuilder(10);
        String separator = "";
        // The separator is empty before the first number, so there is no leading dot.
        for (int i = 0; i < 4; i++) {
            ip.append(separator);
            ip.append((int) bytes.charAt(i));
            separator = ".";
        }
        return ip.toString();

    }

    /**
     * Translates the bytes from startPos to the end into a WWN. It throws INTERNAL_ERROR when
     * fewer than eight characters remain or when the translation gives an empty string.
     */
    private static String extractWwn(String data, int startPos) throws DataSourceErrorException {
        // A WWN takes eight bytes, so at least startPos + 8 characters are needed. Example:
        // startPos 4 needs a length of 12 or more.
        if (data.length() < (startPos + 8)) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR,
                    "Invalid parameters for WWN extraction. String: " + data + " startPos: " + startPos, null);
        }
        // All characters from startPos on are passed along, not only eight; the length of the
        // result is left to translateBytesToWWN.
        String wwn = SnmpUtils.translateBytesToWWN(data.substring(startPos));
        if (StringUtils.isEmpty(wwn)) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR,
                    "Unable to extract WWN. String: " + data + " startPos: " + startPos, null);
        }
        return wwn;
    }

    /**
     * Reads four characters from startPos as a big-endian unsigned 32-bit number held in a long.
     * It throws INTERNAL_ERROR when fewer than four characters remain.
     */
    private static long extractInterfaceId(String data, int startPos) throws DataSourceErrorException {
        // Four bytes are needed from startPos. Example: startPos 1 needs a length of at least 5.
        if (data.length() < (startPos + 4)) {
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR,
                    "Invalid parameters for InterfaceID extraction. String: " + data + " startPos: " + startPos, null);
        }
        long value = 0;
        // Each step shifts the value left one byte and ORs in the low eight bits of the next
        // character. Example: codes 0x00, 0x01, 0x02, 0x03 give 0x00010203 = 66051.
        for (int i = 0; i < 4; i++) {
            value <<= 8;
            value |= (data.charAt(startPos + i) & 0xFF);
        }
        assert value > 0 : value;
        return value;
    }

    /**
     * Index of zones keyed by (zone index, VSAN index), since the same zone index can occur in
     * several VSANs. Active and inactive loads each use their own instance.
     */
    private static class AllZones extends IndexedSet<CiscoZone> {

        /**
         * Builds the same Tuple shape that createKey makes from a zone, so lookups match entries
         * keyed by createKey; an unknown pair returns null.
         */
        public CiscoZone get(int zoneIndex, int vsanIndex) {
            return map.get(new Tuple(zoneIndex, vsanIndex));
        }

        @Override
        protected Tuple createKey(CiscoZone zone) {
            return new Tuple(zone.getIndex(), zone.getParent().getIndex());
        }

    }

    /**
     * Same keying for aliases: (alias index, VSAN index), so aliases with equal indexes in
     * different VSANs stay apart.
     */
    private static class AllZoneAliases extends IndexedSet<CiscoZoneAlias> {

        /**
         * Returns null for an unknown pair; initAliasMembership turns that into an exception, and
         * queryZoneMembers does too for alias-parented rows.
         */
        public CiscoZoneAlias get(int zoneAliasIndex, int vsanIndex) {
            return map.get(new Tuple(zoneAliasIndex, vsanIndex));
        }

        @Override
        protected Tuple createKey(CiscoZoneAlias zoneAlias) {
            return new Tuple(zoneAlias.getIndex(), zoneAlias.getParent().getIndex());
        }

    }
}
