/*
 * Builds a Cisco switch's interface model from SNMP tables, keeping everything in the switch's
 * shared CiscoIfs collection, keyed by ifIndex. The ifTable pass creates the interfaces. Later
 * passes look rows up by ifIndex and add speeds, aliases, virtual and port-channel bindings, FC
 * attributes, licensing flags, VSANs, ELP neighbours and fabric logins. The order matters: most
 * passes skip or reject rows whose index was not added earlier. The VSAN pass needs the FC flag
 * and oper mode set by the fcIfTable pass, and the login pass compares each login's VSAN with the
 * port VSAN. Rows that break an expected invariant abort the build with a
 * DataSourceErrorException; optional tables that cannot be read are only logged.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoDataSource;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoElpEntry;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoFlogiEntry;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIf;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIfs;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoSwitch;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.FcIfOperMode;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.FcIfOperStatusReason;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.FcIfTrunkMode;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.IfAdminStatus;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.IfOperStatus;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.IfType;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.TransmitterType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.performance.PortRate;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnection;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpTable;
import com.seldania.sanscreen.acquisition.snmp.SnmpUtils;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads its settings through the configuration field inherited from BaseBuilder; each query method
 * takes the switch and connection as arguments.
 */
public class IfBuilder extends BaseBuilder {

    private static final PrefixLogger logger = PrefixLogger.getLogger(IfBuilder.class);

    /**
     * The data source is handed to the base class, which supplies the shared configuration.
     */
    public IfBuilder(CiscoDataSource ciscoDataSource) {
        super(ciscoDataSource);
    }

    /**
     * Queries and builds the list of interfaces from ifTable, ifxTable, fcIfTable, fcIfElpTable and fcIfFLoginTable.
     *
     * @param ciscoSwitch
     * @param snmpConnection
     * @throws SchemaException
     * @throws DataSourceErrorException
     */
    public void build(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection) throws SchemaException, DataSourceErrorException {
        // Must run first, because every later step finds interfaces by ifIndex in the collection
        // this step fills.
        retrieveIfs(ciscoSwitch, snmpConnection);
        queryIfLicenseTable( snmpConnection, ciscoSwitch);
        // Runs after retrieveIfs so that isFc and the oper mode from fcIfTable are known when
        // choosing which indexes to query.
        queryVsanIfTable(snmpConnection, ciscoSwitch);
        queryFcElpTable(ciscoSwitch, snmpConnection);
        // Runs last, because it compares each login's VSAN with the port VSAN set by
        // queryVsanIfTable.
        queryFlogiTable(ciscoSwitch, snmpConnection);
    }

    /**
     * Queries for interface information and puts together a list of interfaces for the switch.
     *
     * @param ciscoSwitch
     * @param snmpConnection
     * @throws DataSourceErrorException
     */
    private void retrieveIfs(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection) throws DataSourceErrorException {
        // Returns one single-element index array per FC interface that was kept and has a WWN,
        // ready to restrict the fcIfTable read.
        List<String[]> fcIfIndexes = queryIfTable(ciscoSwitch, snmpConnection);
        queryIfxTable(ciscoSwitch.getIfs(), snmpConnection);
        // Marks VFC interfaces and binds them to members before the loop below copies the member
        // index.
        queryVfcTable(ciscoSwitch.getIfs(), snmpConnection);
        queryVifTable(ciscoSwitch.getIfs(), snmpConnection);
        // Also resolves port-channel membership, so it must follow the cvif and VFC bindings only
        // in that all interfaces already exist.
        queryFcIfTable(ciscoSwitch, snmpConnection, fcIfIndexes);

        // each VFC interface takes the physical interface index of its bound member
        for (CiscoIf ciscoIf : ciscoSwitch.getIfs()) {
            if(ciscoIf.isVfcIf()) {
                ciscoIf.setPhysicalIfIndex(ciscoIf.getPhysicalMemberIndex());
            }
        }

        // Runs last so that the speeds from ifTable and ifXTable are final before they are
        // compared with the summed rates.
        adjustPortSpeeds(ciscoSwitch.getIfs());
    }

    /**
     * Retrieves information from the standard ifTable.
     *
     * @param ciscoSwitch
     * @param snmpConnection
     * @throws DataSourceErrorException
     */
    private List<String[]> queryIfTable(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection) throws DataSourceErrorException {
        // Reads every row of ifTable; each row becomes at most one CiscoIf.
        SnmpTable ifTable = snmpConnection.readTable(
                        "ifTable",
                        new String[] { "ifIndex", "ifDescr", "ifType", "ifSpeed", "ifPhysAddress", "ifAdminStatus", "ifOperStatus" } );


        // Sized for all rows, though only FC interfaces with a WWN are added.
        List<String[]> fcIfIndexes = new ArrayList<String[]>(ifTable.getTable().size());

        CiscoIfs ciscoIfs = ciscoSwitch.getIfs();

        for (SnmpRecord record : ifTable.getTable()) {
            String ifIndexStr = record.getIndices().get("ifIndex");
            // Long.valueOf throws NumberFormatException on a non-numeric index, which is not
            // caught here.
            Long index = Long.valueOf(ifIndexStr);
            // Only interfaces already added count; rows skipped below as disabled FCIP or WWN-less
            // FC ports never reach the collection.
            if (ciscoIfs.contains(index)) {
                String message = "Interface table contains duplicate interfaces for index: " + index;
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
            }
            
            // The new object joins the collection only at the add at the end of the loop, so a
            // continue below discards it.
            CiscoIf ciscoIf = ciscoSwitch.createIf(index);
            
            IfType ifType = IfType.valueOf(Integer.parseInt(record.getRecord().get("ifType")));
            ciscoIf.setType(ifType);

            // The decoded type drives the FCIP and FC branches below, and the port number is used
            // later for count-based licensing.
            IfIndexDecoder decoder = new IfIndexDecoder(index);
            ciscoIf.setIfIndexType(decoder.getType());
            ciscoIf.setCardNumber(decoder.getCardNumber());
            ciscoIf.setPortNumber(decoder.getPortNumber());

            ciscoIf.setDescription(record.getRecord().get("ifDescr"));
            ciscoIf.setAdminStatus(IfAdminStatus.valueOf(Integer.parseInt(record.getRecord().get("ifAdminStatus"))));
            ciscoIf.setOperStatus(IfOperStatus.valueOf(Integer.parseInt(record.getRecord().get("ifOperStatus"))));
            // ifSpeed is a first value only; queryIfxTable replaces it with a non-zero
            // ifHighSpeed.
            ciscoIf.setSpeed(Long.parseLong(record.getRecord().get("ifSpeed")));

            //Exclude FCIP Ports from Fabric View when they are administratively down or status is not up.
            if (ciscoIf.getIfIndexType() == CiscoIf.Type.FCIP && (ciscoIf.isAdministrativelyDown() || ciscoIf.getOperStatus() != IfOperStatus.up)) {
                logger.warn("Ignoring disabled FCIP port - WWN: " + ciscoIf.getPhysicalAddress() + ", index: " + ciscoIf.getIndex());
                continue;
            }

            // For FC types the physical address is the WWN decoded from ifPhysAddress; a null
            // result drops the interface entirely.
            if (CiscoIf.Type.isFc(ciscoIf.getIfIndexType())) {
                ciscoIf.setPhysicalAddress(SnmpUtils.translateBytesToWWN(record.getRecord().get("ifPhysAddress")));

                if (ciscoIf.getPhysicalAddress() == null) {
                    logger.warn("Found a fibre channel port without WWN (" + ciscoIf.getIndex() + ") " + ciscoIf.getDescription());
                    continue;       // skip interfaces without physical addresses (WWNs)
                }

                // Stored as a one-element string array because readTableWithIndexes takes a list
                // of index tuples.
                fcIfIndexes.add(new String[] { ifIndexStr } );

            } else if (ciscoIf.getType().isEthernet()) {
                // Ethernet interfaces get a dash-separated MAC; other types keep no physical
                // address.
                ciscoIf.setPhysicalAddress(translateBytesToMac(record.getRecord().get("ifPhysAddress")));
            }

            // Reached only by interfaces that passed every skip check above.
            ciscoIfs.add(ciscoIf);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + fcIfIndexes.size() + " interfaces from table " + ifTable.getTableName());
        }

        return fcIfIndexes;
    }

    /**
     * Retrieves information from the standard ifxTable.
     *
     * @param ciscoIfs
     * @param snmpConnection
     * @throws DataSourceErrorException
     */
    private void queryIfxTable(CiscoIfs ciscoIfs, SnmpConnection snmpConnection) throws DataSourceErrorException {
		// Read once so the column list and the alias handling below agree.
		boolean shouldRetrievePortDescription = configuration.shouldRetrievePortDescription();
		String[] oids;
        if (shouldRetrievePortDescription) {
        	oids = new String[] { "ifName", "ifHighSpeed", "ifAlias" };
        } else {
        	oids = new String[] { "ifName", "ifHighSpeed" };
        }
                
        
        SnmpTable ifXTable;
        try {
            // Outside simulation any read failure propagates. When simulating, it returns with
            // ifTable speeds kept if descriptions are not wanted; otherwise it retries without
            // ifHighSpeed so aliases can still be read.
            ifXTable = snmpConnection.readTable("ifXTable", oids);
        } catch (DataSourceErrorException ex) {
            if (configuration.isSimulating()) {
                if (!configuration.shouldRetrievePortDescription()) {
                    return;
                }
                
                oids = new String[] { "ifName", "ifAlias" };
            	ifXTable = snmpConnection.readTable("ifXTable", oids);
            } else {
                throw ex;
            }
        }

        for (SnmpRecord record : ifXTable.getTable()) {
            // Rows whose index was skipped or never created in queryIfTable are ignored.
            Long index = Long.valueOf(record.getIndices().get("ifIndex"));
            CiscoIf ciscoIf = ciscoIfs.get(index);

            if (ciscoIf == null) {
                continue;
            }

            // use the contents of ifHighSpeed to determine the speed of the interface in bps
            String speedString = record.getRecord().get("ifHighSpeed");
            if (StringUtils.isNotEmpty(speedString)) {
                // ifHighSpeed is in Mbit/s and is converted to bit/s; for example 16000 gives
                // 16,000,000,000.
                long speed = Long.parseLong(speedString) * 1000000;

                // if ifHighSpeed gives a non-zero result, set the speed of the current interface
                if (speed > 0) {
                    ciscoIf.setSpeed(speed);
                }
            }

            // After the simulation retry the ifHighSpeed column is absent, so the speed block
            // above does nothing and only aliases are applied.
            if (shouldRetrievePortDescription) {
                String alias = record.getRecord().get("ifAlias");
                if (StringUtils.isNotEmpty(alias)) {
                    ciscoIf.setAlias(alias);
                }
            }
        }
    }

    /**
     * Retrieves information from the cvifTable.
     *
     * @param ciscoIfs
     * @param snmpConnection
     */
    private void queryVifTable(CiscoIfs ciscoIfs, SnmpConnection snmpConnection) {
        // The cvifTable is optional: any read failure is logged at debug level and leaves the
        // bindings unchanged.
        try {
            String[] oids = { "cvifIfIndex", "cvifBindingIfIndex", };
            SnmpTable table = snmpConnection.readTable("cvifTable", oids);

            for (SnmpRecord record: table.getTable()) {
                long ifIndex = Long.parseLong(record.getRecord().get("cvifIfIndex"));
                long bindIndex = Long.parseLong(record.getRecord().get("cvifBindingIfIndex"));

                CiscoIf virtualIf = ciscoIfs.get(ifIndex);
                CiscoIf physicalIf = ciscoIfs.get(bindIndex);

                // A row is applied only when both ends exist in the collection; otherwise it is
                // dropped without logging.
                if (virtualIf != null && physicalIf != null) {
                    // The bound interface becomes a member of the virtual one, which is what the
                    // member index copy in retrieveIfs relies on.
                    virtualIf.addMember(physicalIf);

                    if (logger.isDebugEnabled()) {
                        logger.debug("Virtual interface " + ifIndex + " is bound to physical interface " + bindIndex);
                    }
                }
            }
        }
        catch (DataSourceErrorException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to read table cvifTable: " + e.getMessage());
            }
        }
    }

    /**
     * Marks static FCoE virtual FC interfaces and binds each to its member by ifIndex. A read
     * failure is tolerated only when simulating and the log message matches exactly; any other
     * failure propagates.
     */
    private void queryVfcTable(CiscoIfs ciscoIfs, SnmpConnection snmpConnection) throws DataSourceErrorException {
        try {
            SnmpTable vfcTable = snmpConnection.readTable("cfcoeStaticVfcTable",
                    new String[] { "cfcoeStaticVfcIfIndex", "cfcoeStaticVfcBindType", "cfcoeStaticVfcBindIfIndex", "cfcoeStaticVfcBindMACAddress"});

            for (SnmpRecord vfcRecord : vfcTable.getTable()) {
                // The interface index comes from a column, not from the row indices as in the
                // other tables.
                Long ifIndex = Long.valueOf(vfcRecord.getRecord().get("cfcoeStaticVfcIfIndex"));

                CiscoIf ciscoIf = ciscoIfs.get(ifIndex);

                if (ciscoIf == null) {
                    logger.warn("Virtual FC interface not found: " + ifIndex);
                    continue;
                }

                // The VFC flag is set before the binding is resolved, so a VFC whose bound index
                // is unknown is still flagged but has no member.
                ciscoIf.setVfcIf(true);

                // The bound index is parsed for every row, including MAC-bound ones, so a
                // non-numeric value fails even when it is unused.
                Long bindIndex = Long.valueOf(vfcRecord.getRecord().get("cfcoeStaticVfcBindIfIndex"));
                String bindMac = vfcRecord.getRecord().get("cfcoeStaticVfcBindMACAddress");

                // find out how to add the binding, by index or by MAC address
                VfcBindType bindType = VfcBindType.valueOf(Integer.parseInt(vfcRecord.getRecord().get("cfcoeStaticVfcBindType")));
                // Only interface-index bindings produce a member; MAC bindings are warned about
                // and other types are only logged at debug level.
                switch (bindType) {
                    case interfaceIndex:
                        CiscoIf boundCiscoIf = ciscoIfs.get(bindIndex);
                        if (boundCiscoIf != null) {
                            ciscoIf.addMember(boundCiscoIf);

                            if (logger.isDebugEnabled()) {
                                logger.debug("Interface " + ifIndex + " is bound to interface " + bindIndex);
                            }
                        }
                        break;

                    case macAddress:
                        logger.warn("Unsupported VFC interface " + ifIndex + " bound to MAC address " + bindMac);
                        break;

                    default:
                        if (logger.isDebugEnabled()) {
                            logger.debug("Unknown bind type: " + bindType);
                        }
                }
            }
        }
        catch (DataSourceErrorException ex) {
            // The simulation tolerance depends on the exact log message text; any other message
            // rethrows even in simulation.
            if (configuration.isSimulating() && "Failed to read table from simulation file".equals(ex.getLogMessage())) {
                logger.debug(ex.getMessage());
            } else {
                throw ex;
            }
        }
    }

    /**
     * Retrieves information from the standard fcIfTable.
     *
     * @param ciscoSwitch
     * @param snmpConnection
     * @throws DataSourceErrorException
     */
    private void queryFcIfTable(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection, List<String[]> ifIndexes) throws DataSourceErrorException {
        // Only the FC indexes collected from ifTable are requested, so fcIfTable rows exist only
        // for interfaces already in the collection.
        SnmpTable fcIfTable = snmpConnection.readTableWithIndexes(
                "fcIfTable",
                new String[] { "fcIfWwn", "fcIfOperMode", "fcIfOperStatusCause", "fcIfOperStatusCauseDescr", "fcIfOperTrunkMode", "fcIfTransmitterType", "fcIfPortChannelIfIndex" },
                ifIndexes);

        // The host address is used only to prefix error messages.
        processFcIfTable(ciscoSwitch.getIfs(), snmpConnection.getConfig().getHost(), fcIfTable);
        // Must follow processFcIfTable, which sets the port-channel index that membership is
        // resolved from.
        figureOutPortChannelMembership(ciscoSwitch.getIfs());
    }

    /**
     * Applies fcIfTable rows to existing interfaces and checks their consistency. Every row must
     * match a known interface, a non-empty WWN must equal the ifTable WWN, and non-FV ports may
     * not share a WWN; any breach throws. It is static with package access, so it can be called
     * with a prepared table.
     */
    static void processFcIfTable(CiscoIfs ciscoIfs, String ipAddress, SnmpTable fcIfTable) throws DataSourceErrorException {
        // Holds the WWNs seen so far in this call; it detects duplicates across non-FV ports.
        Set<String> existingWwns = new HashSet<String>(fcIfTable.getTable().size());
        int count = 0;

        for (SnmpRecord record : fcIfTable.getTable()) {
            String ifIndexStr = record.getIndices().get("ifIndex");
            long ifIndex = Long.parseLong(ifIndexStr);

            CiscoIf ciscoIf = ciscoIfs.get(ifIndex);

            // A row for an unknown interface aborts the whole build rather than being skipped.
            if (ciscoIf == null) {
                String message = "IP:" + ipAddress + " - Could not find matching fcIf for if "	+ ifIndex;
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
            }

            // Later passes for VSAN, ELP and FLOGI accept only interfaces with this flag.
            ciscoIf.setFc(true);


            String operStatusCauseStr = record.getRecord().get("fcIfOperStatusCause");
            FcIfOperStatusReason operStatusCause;

            // A missing cause maps to other rather than failing.
            if (StringUtils.isEmpty(operStatusCauseStr)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Failed to get fcIfOperStatusCause");
                }
                operStatusCause = FcIfOperStatusReason.other;
            } else {
                operStatusCause = FcIfOperStatusReason.valueOf(Integer.parseInt(operStatusCauseStr));
            }

            // Only checked when the JVM runs with assertions enabled.
            assert operStatusCause != null;

            ciscoIf.setOperStatusCause(operStatusCause);
            ciscoIf.setOperStatusCauseDescr(record.getRecord().get("fcIfOperStatusCauseDescr"));


            String operTrunkModeStr = record.getRecord().get("fcIfOperTrunkMode");

            if (StringUtils.isNotEmpty(operTrunkModeStr)) {
                ciscoIf.setOperTrunkMode(FcIfTrunkMode.valueOf(Integer.parseInt(operTrunkModeStr)));
            }


            FcIfOperMode fcIfOperMode;

            String fcIfOperModeStr = record.getRecord().get("fcIfOperMode");

            // A missing oper mode is tolerated only if the port is oper down or admin down. It
            // then becomes portOperDown; for example oper up with admin up throws.
            if (StringUtils.isEmpty(fcIfOperModeStr)) {
                if (ciscoIf.getOperStatus() != IfOperStatus.down && ciscoIf.getAdminStatus() != IfAdminStatus.down) {
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "IP:" + ipAddress + " - Missing fcIfOperMode for fcIf "	+ ifIndex, null);
                }

                fcIfOperMode = FcIfOperMode.portOperDown;

                logger.info("Missing fcIfOperMode for down fcIf " + ifIndex);
            } else {
                fcIfOperMode =  FcIfOperMode.valueOf(Integer.parseInt(fcIfOperModeStr));
            }

            assert fcIfOperMode != null;

            ciscoIf.setOperMode(fcIfOperMode);


            String wwn;
            String fcIfWwn = record.getRecord().get("fcIfWwn");

            // With no fcIfWwn, an admin-down port gets no WWN. Otherwise the ifTable WWN is used
            // as a fallback and must be valid, even when the port is only oper down.
            if (StringUtils.isEmpty(fcIfWwn)) {
                if (ciscoIf.isAdministrativelyDown()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Port index:" + ifIndex + " is Administratively down");
                    }
                    wwn = null;
                } else {
                    wwn = ciscoIf.getPhysicalAddress();

                    if (!WwnUtil.isValidWWN(wwn)) {
                        throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "IP:" + ipAddress + " - Could not find WWN in matching 'fcIf' for 'if' "	+ ifIndex, null);
                    }
                }
            } else {
                wwn = SnmpUtils.translateBytesToWWN(fcIfWwn);
            }

            // When wwn is null, setWwn is skipped and the port is left out of the duplicate check.
            if (wwn != null) {
                // In the fallback case this holds by construction, so the check only bites when
                // fcIfWwn was present and decodes to something else.
                if (!wwn.equals(ciscoIf.getPhysicalAddress())) {
                    throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "IP:" + ipAddress + " - Different WWNs for port!", null);
                }

                // FV ports are neither checked nor recorded, so they may share a WWN with each
                // other and with one other port.
                if (!FcIfOperMode.isFvPort(ciscoIf.getOperMode())) {    //F_Ports should have different WWNs, FV_Ports should share the same WWN
                    if (existingWwns.contains(wwn)) {
                        throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "IP:" + ipAddress + " - Duplicated WWN " + wwn + " for port " + ciscoIf.getIndex(), null);
                    }

                    existingWwns.add(wwn);
                }

                ciscoIf.setWwn(wwn);
            }

            String fcIfTransmitterType = record.getRecord().get("fcIfTransmitterType");
            if (StringUtils.isNotEmpty(fcIfTransmitterType)) {
                ciscoIf.setTransmitterType(TransmitterType.valueOf(Integer.parseInt(fcIfTransmitterType)));
            }

            String portChannelIfIndexStr = record.getRecord().get("fcIfPortChannelIfIndex");
            // Zero and an index equal to the port's own mean no parent; for example port 4096
            // reporting channel 4096 gets no port-channel index.
            if (StringUtils.isNotEmpty(portChannelIfIndexStr) && !portChannelIfIndexStr.equals("0")) {
                long portChannelIfIndex = Long.parseLong(portChannelIfIndexStr);
                if (portChannelIfIndex != 0 && portChannelIfIndex != ifIndex) {
                    ciscoIf.setPortChannelIfIndex(portChannelIfIndex);
                }
            }

            // Counts only rows that completed without throwing, used for the debug total.
            ++count;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + count + " FC interfaces from table " + fcIfTable.getTableName());
        }
    }
    
    /**
     * Sets per-port licensing flags. If the PORT_ACTIVATION_PKG feature row is missing or any read
     * fails, it returns and leaves every flag untouched. With licensing enabled, it uses
     * clmPortLicensingTable per port; otherwise it falls back to the maximum usage count.
     */
    private void queryIfLicenseTable(SnmpConnection snmpConnection, CiscoSwitch ciscoSwitch) throws DataSourceErrorException {
    	
    	SnmpTable portLicTable = null;
    	// Minus one means the maximum is unknown, which turns off the count-based fallback.
    	int maxPortLicenses = -1;
    	
        try {
        	// try port licensing
	    	ArrayList<String[]> ind = new ArrayList<String[]>();
	        ind.add(new String[] {"PORT_ACTIVATION_PKG" });
	        SnmpTable clmLicenseFeatureUsageTable = snmpConnection.readTableWithIndexes("clmLicenseFeatureUsageTable", 
	        			new String[] { "clmLicenseFeatureName", "clmLicenseFlag", "clmNoOfLicenseMaxUsages",
	        				"clmNoOfMissingUsageLicenses", "clmNoOfLicenseCurrentUsages", "clmLicenseExpiryDate",
	        				"clmLicenseGracePeriod", "clmLicenseEnabled", "clmLicenseGracePeriodLeft",
	        				"clmLicenseDefaultLicenses" },
	        			ind);
	     
	        // Anything other than exactly one feature row means no port licensing, and no flags
	        // are set.
	        if (clmLicenseFeatureUsageTable.getTable().size() != 1) {
	        	// licensing not supported, switch has all ports as licensed
	        	return;
	        }
	        
	        Map<String, String> licRecord = clmLicenseFeatureUsageTable.getTable().get(0).getRecord();
	        String maxLicenses = licRecord.get("clmNoOfLicenseMaxUsages");
	        if (maxLicenses != null) {
	        	try {
	        		// Padding is trimmed before parsing; an unparseable value leaves the sentinel
	        		// in place.
	        		maxPortLicenses = Integer.parseInt(maxLicenses.trim());
	        	} catch (NumberFormatException e) {
	        		// ignored
	        	}
	        }
	        
	        String licEnabled = licRecord.get("clmLicenseEnabled");
	        // Only the value 1 enables the per-port table; any other value falls through to the
	        // count-based rule.
	        if ("1".equals(licEnabled)) {
	        	// licensing enabled
	        	portLicTable = snmpConnection.readTable("clmPortLicensingTable",
	                new String[] { "clmPortLicensingType", "clmPortLicensingConfig", "clmPortLicensingOper" });
	        }
        } catch(DataSourceErrorException e) {
        	logger.debug("Licensing not supported");
        	return;
        }

        CiscoIfs ciscoIfs = ciscoSwitch.getIfs();
        if (portLicTable != null) {
        	// per port license
            int count = 0;
        	for (SnmpRecord record : portLicTable.getTable()) {
                Long ifIndex = Long.valueOf(record.getIndices().get("ifIndex"));

                CiscoIf ciscoIf = ciscoIfs.get(ifIndex);
    
                // A licensing row for an index not in the collection aborts the build, including
                // indexes that queryIfTable skipped.
                if (ciscoIf == null) {
                	throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                                    "IP:" + snmpConnection.getConfig().getHost() + " - Could not find matching interface for index: " + ifIndex, null);
                }
    
                String oper = record.getRecord().get("clmPortLicensingOper");
                if (oper == null) {
                	continue;
                }
                // Only 2 is treated as licensed; any other value marks the port not licensed,
                // while a missing value leaves the flag unchanged and is not counted.
                Integer portLicense = Integer.parseInt(oper);
                if (portLicense != 2) {
                	ciscoIf.setNotLicensed(true);
                }
                ++count;
            }
        	 if (logger.isDebugEnabled()) {
                 logger.debug("Loaded " + count + " port licences from table " + portLicTable.getTableName());
             }
        } else {
        	// Applies to every interface, not only FC ones, and sets the flag both ways; with a
        	// maximum of 24, port 24 is licensed and port 25 is not.
        	if (maxPortLicenses > 0) {
        		// see if bottom N ports are licensed
        		for(CiscoIf ciscoIf : ciscoIfs) {
        			ciscoIf.setNotLicensed(ciscoIf.getPortNumber() > maxPortLicenses);
        		}
        	} else {
        		// With neither per-port data nor a positive maximum, the flags keep their
        		// defaults.
        		logger.debug("Licensing can not be determined");
        	}
        }
        // done with licensing
    }

    private void queryVsanIfTable(SnmpConnection snmpConnection, CiscoSwitch ciscoSwitch) throws DataSourceErrorException {
        // TE ports are left out of the query, so their VSAN index stays unset, and later FLOGI
        // checks see a null port VSAN for them.
        List<CiscoIf> fcIfs = ciscoSwitch.getFcIfs();
        List<String[]> ifIndexesWithoutTe = new ArrayList<String[]>(fcIfs.size());
        
        for (CiscoIf fcIf : fcIfs) {
            if (fcIf.getOperMode() != FcIfOperMode.tePort) {
                ifIndexesWithoutTe.add(new String[] { fcIf.getIndex().toString() });
            }
        }

        SnmpTable vsanIfTable = snmpConnection.readTableWithIndexes(
                                    "vsanIfTable",
                                    new String[] { "vsanIfVsan" },
                                    ifIndexesWithoutTe);
        
        for (SnmpRecord record : vsanIfTable.getTable()) {
            Long ifIndex = Long.valueOf(record.getIndices().get("ifIndex"));
            CiscoIf fcIf = ciscoSwitch.getIfs().get(ifIndex);
            // A returned row for an unknown or non-FC interface aborts the build.
            if (fcIf == null || !fcIf.isFc()) {
                String message = "Could not find matching fcIf for if " + ifIndex;
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
            }
            
            String vsanIfVsan = record.getRecord().get("vsanIfVsan");
            // A missing value leaves the VSAN unset and only logs at debug level.
            if (vsanIfVsan == null) {
                logger.debug("vsanIfVsan value is null for port " + fcIf.getIndex());
                continue;
            }
            
            fcIf.setVsanIndex(Integer.parseInt(vsanIfVsan));
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + vsanIfTable.getTable().size() + " VSAN to FC interface mappings from table " + vsanIfTable.getTableName());
        }
    }

    /**
     * Retrieves information from the standard fcIfElpTable
     *
     * @param ciscoSwitch
     * @param snmpConnection
     * @throws DataSourceErrorException
     */
    private void queryFcElpTable(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection) throws DataSourceErrorException {
        // Reads the whole fcIfElpTable and attaches the neighbour port and node WWNs to FC
        // interfaces; unlike the VSAN pass, unknown indexes are skipped.
        SnmpTable fcElpTable = snmpConnection.readTable(
                        "fcIfElpTable",
                        new String[] { "fcIfElpNbrPortName", "fcIfElpNbrNodeName" });

        for (SnmpRecord record : fcElpTable.getTable()) {
            Long ifIndex = Long.valueOf(record.getIndices().get("ifIndex"));
            // Decoded before the lookup so the debug message can show the neighbour even when the
            // interface is skipped.
            String nbrPortName = SnmpUtils.translateBytesToWWN(record.getRecord().get("fcIfElpNbrPortName"));

            CiscoIf fcIf = ciscoSwitch.getIfs().get(ifIndex);
            if (fcIf == null || !fcIf.isFc()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("No FC interface: " + ifIndex + " found for ELP entry: " + nbrPortName);
                }
                continue;     // do not throw an exception if the if is not found
            }

            // Each row creates a fresh entry and stores it on the interface, so a later row for
            // the same index replaces the earlier one.
            CiscoElpEntry elpEntry = fcIf.createElpEntry();

            elpEntry.setNbrPortName(nbrPortName);

            String nodeName = record.getRecord().get("fcIfElpNbrNodeName");
            // The node name is optional; the port name is set even if its decoding produced null.
            if (StringUtils.isNotEmpty(nodeName)) {
                elpEntry.setNbrNodeName(SnmpUtils.translateBytesToWWN(nodeName));
            }

            fcIf.setElpEntry(elpEntry);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Found " + fcElpTable.getTable().size() + " items in the fcIfElpTable table");
        }
    }

    /**
     * Retrieves information from the standard fcIfFLoginTable.
     *
     * @param ciscoSwitch
     * @param snmpConnection
     * @throws DataSourceErrorException
     */
    private void queryFlogiTable(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection) throws DataSourceErrorException {
        // Reads every fabric login. Each login with a valid port WWN is attached to its FC
        // interface and recorded in the switch's known ports. Then port WWNs that logged in more
        // than once are marked as duplicates.
        SnmpTable fcIfFLoginTable = snmpConnection.readTable(
                        "fcIfFLoginTable",
                        new String[] { "fcIfNxPortNodeName", "fcIfNxPortName", "fcIfNxPortAddress" } );

        // Groups entries by port WWN across all interfaces, so duplicates are found switch-wide
        // rather than per port.
        Map<String, List<CiscoFlogiEntry>> wwnToFlogiEntries = new HashMap<String, List<CiscoFlogiEntry>>(fcIfFLoginTable.getTable().size());
        int validFlogiEntryCount = 0;
        int invalidFlogiEntryCount = 0;

        for (SnmpRecord record : fcIfFLoginTable.getTable()) {
            Long ifIndex = Long.valueOf(record.getIndices().get("ifIndex"));
            // Each row is keyed by ifIndex, vsanIndex and the login index, all read from the row
            // indices.
            long nxLoginIndex = Long.parseLong(record.getIndices().get("fcIfNxLoginIndex"));

            CiscoIf ciscoIf = ciscoSwitch.getIfs().get(ifIndex);

            if (ciscoIf == null || !ciscoIf.isFc()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Ignoring FLOGI entry on unknown interface: " + ifIndex);
                }
                continue;
            }

            int vsanIndex = Integer.parseInt(record.getIndices().get("vsanIndex"));
            Integer fcIfVsanIndex = ciscoIf.getVsanIndex();
            // A VSAN mismatch, including a port with no VSAN, is only logged; the entry is still
            // kept. Trunking ports log at debug, others at info.
            if (fcIfVsanIndex == null || fcIfVsanIndex != vsanIndex) {
                String message = "VSAN mismatch for FLOGI entry " + nxLoginIndex + ": FLOGI VSAN " + vsanIndex + " is different from port VSAN " + fcIfVsanIndex;
                if (ciscoIf.getOperTrunkMode() == FcIfTrunkMode.trunk) {
                    logger.debug(message);
                } else {
                    logger.info(message);
                }
            }

            String portWwn = SnmpUtils.translateBytesToWWN(record.getRecord().get("fcIfNxPortName"));
            // Invalid WWNs are counted for the summary and skipped, so they never reach the
            // interface, the map or the known ports.
            if (!WwnUtil.isValidWWN(portWwn)) {
                ++invalidFlogiEntryCount;
                logger.warn("Port WWN at login index " + nxLoginIndex + " is invalid: " + portWwn);
                continue;
            }

            // The created entry is added to the interface's list explicitly on the following
            // lines.
            CiscoFlogiEntry flogiEntry = ciscoIf.createFlogiEntry(vsanIndex, nxLoginIndex);
            flogiEntry.setNxPortNodeName(SnmpUtils.translateBytesToWWN(record.getRecord().get("fcIfNxPortNodeName")));
            flogiEntry.setNxPortName(portWwn);
            flogiEntry.setNxPortFcid(SnmpUtils.translateBytesToFcid(record.getRecord().get("fcIfNxPortAddress")));

            ciscoIf.getFlogiEntries().add(flogiEntry);

            ++validFlogiEntryCount;

            List<CiscoFlogiEntry> flogiEntries = wwnToFlogiEntries.get(portWwn);
            if (flogiEntries == null) {
                flogiEntries = new LinkedList<CiscoFlogiEntry>();
                wwnToFlogiEntries.put(portWwn, flogiEntries);
            }
            flogiEntries.add(flogiEntry);

            // Every valid login adds its WWN, including ones later marked as duplicates.
            ciscoSwitch.getKnownPorts().add(portWwn);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Loaded " + validFlogiEntryCount + " FLOGI entries with valid WWNs (and " + invalidFlogiEntryCount + " entries with invalid WWNs) from table " + fcIfFLoginTable.getTableName());
        }

        // Runs after all rows are loaded, so groups hold every login for each WWN.
        for (List<CiscoFlogiEntry> flogiEntries : wwnToFlogiEntries.values()) {
            if (flogiEntries.size() < 2) {
                continue;
            }

            // ignore duplicate WWN logins for Santap FV Ports
            Iterator<CiscoFlogiEntry> i = flogiEntries.iterator();

            while (i.hasNext()) {
                CiscoFlogiEntry flogiEntry = i.next();

                // Removal affects only this grouping list; Santap FV entries stay in their
                // interface's FLOGI list and are never flagged.
                if (flogiEntry.getParent().isSantapFvPort()) {
                    i.remove();
                }
            }

            // no more duplicate logins after removing Santap ones
            if (flogiEntries.size() < 2) {
                continue;
            }

            // A TreeSet sorts the VSANs for the message; logins in VSAN 20 and VSAN 10 print as
            // [10, 20].
            Set<Integer> vsans = new TreeSet<Integer>();

            for (CiscoFlogiEntry flogiEntry : flogiEntries) {
                // Every remaining entry in the group is flagged, including the first one.
                flogiEntry.setDuplicate(true);
                vsans.add(flogiEntry.getVsanIndex());
            }

            logger.warn("Port WWN " + flogiEntries.get(0).getNxPortName() + " is logged in multiple times into VSAN(s): " + vsans);
        }
    }

    /**
     * Adds each FC interface as a member of its port-channel interface, using the index set by
     * processFcIfTable. A parent that is not in the collection is logged at debug level and
     * skipped.
     */
    private static void figureOutPortChannelMembership(CiscoIfs ciscoIfs) throws DataSourceErrorException {
        for (CiscoIf ciscoIf : ciscoIfs) {
            if (!ciscoIf.isFc()) {
                continue;
            }

            Long portChannelIfIndex = ciscoIf.getPortChannelIfIndex();
            if (portChannelIfIndex == null) {
                continue;
            }

            CiscoIf portChannelIf = ciscoIfs.get(portChannelIfIndex);
            if (portChannelIf == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Unknown parent port-channel interface " + portChannelIfIndex + " for FC interface " + ciscoIf);
                }
                continue;
            }

            portChannelIf.addMember(ciscoIf);
        }
    }

    /**
     * Sums the physical rates of each interface into a corrected speed and data rate, and warns
     * when a positive reported speed differs from a positive sum. Both values are always set, so
     * an interface with no rates gets zero.
     */
    private static void adjustPortSpeeds(CiscoIfs ciscoIfs) {
        for (CiscoIf ciscoIf : ciscoIfs) {
            List<PortRate> physicalRates = ciscoIf.getPhysicalRates();

            int totalSpeedMbitsPs = 0;
            long totalDataRateBytesPs = 0;

            for (PortRate physicalRate : physicalRates) {
                // The speeds are summed in Mbit/s in an int; the data rates are summed in bytes
                // per second in a long.
                totalSpeedMbitsPs += physicalRate.getSpeedMegaBitsPs();
                totalDataRateBytesPs += physicalRate.getDataRateBytesPs();
            }

           int reportedSpeedMbitsPs = ciscoIf.getSpeedMegaBitsPs();
                
            if (reportedSpeedMbitsPs > 0 && totalSpeedMbitsPs > 0 && reportedSpeedMbitsPs != totalSpeedMbitsPs) {
                logger.warn("The speed of interface " + ciscoIf + " is reported as " + reportedSpeedMbitsPs + " Mbits/s, but the actual interface speed is " + totalSpeedMbitsPs + " Mbits/s.");
            }

            // The cast comes before the multiplication; 16000 Mbit/s times 1,000,000 is
            // 16,000,000,000, which would overflow an int.
            ciscoIf.setCorrectedSpeed(((long)totalSpeedMbitsPs) * 1000000);
            ciscoIf.setDataRate(totalDataRateBytesPs);
        }
    }

    /**
     * Upper-case hex digits, indexed by a nibble value from 0 to 15.
     */
    private final static char [] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E','F' };

    /**
     * Treats each of the first six characters as one byte and formats them as two hex digits
     * joined by dashes; a character with code 0xA3 becomes A3. Null, empty or shorter input gives
     * null, and any characters past the sixth are ignored.
     */
    private static String translateBytesToMac(String byteStr) {
        if (!StringUtils.isEmpty(byteStr) && byteStr.length() >= 6) {
            // Capacity 17 fits six two-digit groups plus five dashes.
            StringBuilder mac = new StringBuilder(17);
            String separator = "";
            for (int i=0; i<6; ++i) {
                char b = byteStr.charAt(i);

                // The masks keep only bits 0 to 7, so both nibble values stay within the table's
                // 16 entries.
                int highNibble = (b & 0xf0) >> 4;
                int lowNibble = b & 0xf;

                mac.append(separator);
                mac.append(HEX_CHARS[highNibble]);
                mac.append(HEX_CHARS[lowNibble]);

                // The dash is set after the first group, so the result has no leading separator.
                separator = "-";
            }
            return mac.toString();
        }

        return null;
    }
}
