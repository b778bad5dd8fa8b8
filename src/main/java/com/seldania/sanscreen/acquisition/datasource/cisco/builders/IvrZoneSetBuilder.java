/*
 * Reads the switch's enforced IVR zone set over SNMP and records it in the given settings as the
 * active IVR zone set. The set name is read first, then a bit list saying which zone indices
 * belong to the set. Zone rows are kept only when their bit is set. Member rows are read after all
 * zones exist and are attached to their zone by parent index. Members of zones that were not kept
 * are dropped.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoDataSource;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrSettings;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrZone;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrZoneMember;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrZoneSet;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.IvrZoneMemberType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnection;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpTable;
import com.seldania.sanscreen.acquisition.snmp.SnmpUtils;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

/**
 * Builds IVR zone set
 */
public class IvrZoneSetBuilder extends BaseBuilder {
    
    private static final PrefixLogger logger = PrefixLogger.getLogger(IvrZoneSetBuilder.class);
    
    public IvrZoneSetBuilder(CiscoDataSource ciscoDataSource) {
        super(ciscoDataSource);
    }
    
    /**
     * Fills ivrSettings in place; the connection is only read here and is neither opened nor
     * closed by this class.
     */
    public void build(CiscoIvrSettings ivrSettings, SnmpConnection snmpConnection) throws SchemaException, DataSourceErrorException {
        queryIvrZones(ivrSettings, snmpConnection);
    }
    
    private void queryIvrZones(CiscoIvrSettings ivrSettings, SnmpConnection snmpConnection) throws DataSourceErrorException {
        
        SnmpRecord nameRecord = snmpConnection.readRecord("civrZoneEnforcedZoneSetName");
        String zoneSetName = nameRecord.getRecord().get("civrZoneEnforcedZoneSetName");
        // The zone set is created and marked active before any zone is read, so it is set even
        // when the zone table has no rows.
        CiscoIvrZoneSet ivrZoneSet = ivrSettings.createIvrZoneSet(zoneSetName);
        ivrSettings.setActiveIvrZoneSet(ivrZoneSet);
        
        SnmpRecord zoneListRecord = snmpConnection.readRecord("civrZoneEnforcedZoneSetZoneList");
        // The raw zone list value is wrapped so that membership can be asked by zero-based bit
        // position in the loop below.
        CiscoBitList zoneList = new CiscoBitList(zoneListRecord.getRecord().get("civrZoneEnforcedZoneSetZoneList"));
        
        SnmpTable ivrZoneTable = snmpConnection.readTable("civrZoneEnforcedZoneTable", "civrZoneEnforcedZoneName",
                "civrZoneEnforcedZoneMemberList");
        for (SnmpRecord ivrZoneRecord : ivrZoneTable.getTable()) {
            // Indices arrive as strings; a non-numeric index throws NumberFormatException and
            // aborts the whole build. For example, zone index 3 is tested at bit position 2.
            int zoneIndex = Integer.parseInt(ivrZoneRecord.getIndices().get("civrZoneIndex"));
            if (!zoneList.get(zoneIndex - 1)) { // bit list is indexed starting at 0 and not 1
                continue;
            }
            // The zone is created and added only after it passes the bit test, so the zone lookup
            // in the member loop finds kept zones only.
            CiscoIvrZone ciscoIvrZone = ivrZoneSet.createIvrZone(zoneIndex);
            ciscoIvrZone.setName(ivrZoneRecord.getRecord().get("civrZoneEnforcedZoneName"));
            ivrZoneSet.getIvrZones().add(ciscoIvrZone);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Found " + ivrZoneSet.getIvrZones().size() + " active IVR zones");
        }
        
        SnmpTable ivrZoneMembersTable = snmpConnection.readTable("civrZoneEnforcedZoneMemberTable",
                "civrZoneEnforcedZoneMemberType",
                "civrZoneEnforcedZoneMemberID", "civrZoneEnforcedZoneMemberAFId",
                "civrZoneEnforcedZoneMemberVsan");
        for (SnmpRecord record : ivrZoneMembersTable.getTable()) {
            // parent index refers to the index of the zone to which this member belongs
            int zoneIndex = Integer.parseInt(record.getIndices().get("civrZoneMemberParentIndex"));
            // A null result means the member's zone was filtered out above or is absent, and the
            // member is skipped.
            CiscoIvrZone zone = ivrZoneSet.getIvrZones().get(zoneIndex);
            if (zone == null) {
                continue;
            }
            int zoneMemberIndex = Integer.parseInt(record.getIndices().get("civrZoneMemberIndex"));
            // The member is added to its zone before its fields are set, so a parse failure
            // further down leaves a partly filled member behind while the exception ends the
            // build.
            CiscoIvrZoneMember ivrZoneMember = zone.createIvrZoneMember(zoneMemberIndex);
            zone.getIvrZoneMembers().add(ivrZoneMember);
            String memberId = record.getRecord().get("civrZoneEnforcedZoneMemberID");
            String zoneMemberTypeStr =  record.getRecord().get("civrZoneEnforcedZoneMemberType");
            IvrZoneMemberType zoneMemberType = IvrZoneMemberType.valueOf(Integer.parseInt(zoneMemberTypeStr));
            // Only pwwnVsan members have their ID converted with translateBytesToWWN; any other
            // type keeps the raw string and is only logged at debug level.
            if (zoneMemberType == IvrZoneMemberType.pwwnVsan) {
                ivrZoneMember.setMemberId(SnmpUtils.translateBytesToWWN(memberId));
            } else {
                ivrZoneMember.setMemberId(memberId);
                if (logger.isDebugEnabled()) {
                    logger.debug("Unknown MemberType: " +  zoneMemberTypeStr + " for MemberID: " + memberId);
                }
            }
            // AF ID and VSAN must be numeric strings, or Integer.parseInt throws and ends the
            // build.
            ivrZoneMember.setAfid(Integer.parseInt(record.getRecord().get("civrZoneEnforcedZoneMemberAFId")));
            ivrZoneMember.setVsan(Integer.parseInt(record.getRecord().get("civrZoneEnforcedZoneMemberVsan")));
        }
    }

}
