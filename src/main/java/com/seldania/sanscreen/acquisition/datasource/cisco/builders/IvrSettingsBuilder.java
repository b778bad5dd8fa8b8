package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoDataSource;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoIvrSettings;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoSwitch;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnection;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpTable;
import com.seldania.sanscreen.acquisition.snmp.SnmpUtils;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.util.List;

/**
 * The Class IvrSettingsBuilder.
 */
public class IvrSettingsBuilder extends BaseBuilder {
  
  /** The Constant logger. */
  private static final PrefixLogger logger = PrefixLogger
      .getLogger(IvrSettingsBuilder.class);

  /**
   * Instantiates a new ivr settings builder.
   *
   * @param ciscoDataSource the cisco data source
   */
  public IvrSettingsBuilder(CiscoDataSource ciscoDataSource) {
    super(ciscoDataSource);
  }

  /**
   * Builds the.
   *
   * @param ciscoSwitch the cisco switch
   * @param snmpConnection the snmp connection
   * @throws SchemaException the schema exception
   * @throws DataSourceErrorException the data source error exception
   * @throws FrameworkException the framework exception
   */
  public void build(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection)
      throws SchemaException, DataSourceErrorException, FrameworkException {
    
    // The settings are attached to the switch before any query, so a failing query leaves partly
    // filled settings on the switch.
    final CiscoIvrSettings ivrSettings = ciscoSwitch.createIvrSettings();
    ciscoSwitch.setIvrSettings(ivrSettings);
    
    // Read IVR Topology
    queryIvrTopology(ivrSettings, snmpConnection);
    
    // IVR Zone Sets
    IvrZoneSetBuilder ivrZoneSetBuilder = new IvrZoneSetBuilder(ciscoDataSource);
    // Zone sets are read after the topology on the same connection and are added to the same
    // settings object.
    ivrZoneSetBuilder.build(ivrSettings, snmpConnection);
  }

  
  /**
   * query ivr Topology.
   *
   * @param ivrSettings the ivr settings
   * @param snmpConnection the snmp connection
   * @throws DataSourceErrorException the data source error exception
   */
  private void queryIvrTopology(CiscoIvrSettings ivrSettings,
      SnmpConnection snmpConnection) throws DataSourceErrorException {
    
    // read IVR Topology table
    SnmpTable activeTopologyTable = snmpConnection.readTable(
        "civrTopologyActiveTable",
        new String[] {"civrTopologyActiveSwitchVsan2k"});
    List<String> switchWwnList = ivrSettings.getSwitchWwnList();
    for (SnmpRecord topologyRecord: activeTopologyTable.getTable()) {
      // The switch WWN comes from the row index, not from a column value.
      String chassisWWN = SnmpUtils.translateIndexWWN(
          topologyRecord.getIndices().get("civrTopologyActiveSwitchWwn"));
      switchWwnList.add(chassisWWN);
    }

    if (logger.isDebugEnabled())
      logger.debug("Found " + switchWwnList.size() + " chassis in IVR topology");
  }
}
