/*
 * Builds a switch's interconnect elements and their ports from the fcs* SNMP tables, attaching
 * each element and port to a VSAN already present on the switch. build runs queryIeTable first,
 * which reads the management address list to resolve each element's host and returns the elements
 * grouped by their port-list index. queryPortTable then reads the port list and attached-port-name
 * list tables and walks the port table, creating a port on every element whose port-list index
 * contains that port. In simulation mode a DataSourceErrorException from either step is logged and
 * the partly built switch is kept; otherwise it propagates.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.builders;

import com.seldania.commons.util.MapOfLists;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.cisco.CiscoDataSource;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.AttachedPortType;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoAttachedPort;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoInterconnectElement;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoInterconnectPort;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoSwitch;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.CiscoVsan;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.FcIfOperMode;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.FcPortState;
import com.seldania.sanscreen.acquisition.datasource.cisco.model.IeType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnection;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpTable;
import com.seldania.sanscreen.acquisition.snmp.SnmpUtils;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class IeBuilder.
 */
public class IeBuilder extends BaseBuilder {
  
  /** The Constant logger. */
  private static final PrefixLogger logger = PrefixLogger.getLogger(IeBuilder.class);

  /**
   * Instantiates a new ie builder.
   *
   * @param ciscoDataSource the cisco data source
   */
  public IeBuilder(CiscoDataSource ciscoDataSource) {
    super(ciscoDataSource);
  }
  
  /**
   * Builds the.
   *
   * @param ciscoSwitch the cisco switch
   * @param snmpConnection the snmp connection
   * @throws SchemaException the schema exception
   * @throws DataSourceErrorException the data source error exception
   */
  public void build(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection)
      throws SchemaException, DataSourceErrorException {
    
    try {
      // This must run before the port query, because the returned map is the only link from a
      // port-list index back to its interconnect elements.
      MapOfLists<Integer, CiscoInterconnectElement> ieByPortListIndexMap =
              queryIeTable(ciscoSwitch, snmpConnection);
      queryPortTable(ciscoSwitch, snmpConnection, ieByPortListIndexMap);
    } catch (DataSourceErrorException e) {
      // When simulating, elements and ports added before the failure stay on their VSANs.
      if (ciscoDataSource.isSimulating()) {
        logger.warn("Faild to build Interconnect Elements: " + e.getMessage());
      } else {
        throw e;
      }
    }
  }

  /**
   * Extract ip.
   *
   * @param fcsMgmtAddr the fcs mgmt addr
   * @return the string
   */
  public static String extractIp(String fcsMgmtAddr) {
    // Replace the scheme with http so that URL can parse the address
    int index = fcsMgmtAddr.indexOf("://");
    if (index > 0) {
      fcsMgmtAddr = "http" + fcsMgmtAddr.substring(index);
    }
    try {
      URL url = new URL(fcsMgmtAddr.trim());
      return url.getHost();
    } catch (MalformedURLException e) {
      if (logger.isDebugEnabled())
      logger.debug("Error parsing management address: " + fcsMgmtAddr);
      return null;
    }
  }

  /**
   * Query ie table.
   *
   * @param ciscoSwitch the cisco switch
   * @param snmpConnection the snmp connection
   * @return the map port list index to interconnect elements
   * @throws DataSourceErrorException the data source error exception
   */
  private MapOfLists<Integer, CiscoInterconnectElement> queryIeTable(CiscoSwitch ciscoSwitch,
                                                                     SnmpConnection snmpConnection)
      throws DataSourceErrorException {

    // read MgmtAddrListTable
    Map<Integer, String> ipAddressMap = queryMgmtAddrListTable(snmpConnection);

    // read IeTable
    String[] oids = {
        "fcsIeType", "fcsIeDomainId", "fcsIeMgmtId", "fcsIeFabricName", "fcsIeLogicalName",
        "fcsIeMgmtAddrListIndex", "fcsIeInfoList", "fcsIePortListIndex"};
    // Each row is keyed by a VSAN index and an element name, so the same element name can yield
    // one element per VSAN.
    SnmpTable table = snmpConnection.readTable("fcsIeTable", oids);
    MapOfLists<Integer, CiscoInterconnectElement> result = new MapOfLists<Integer, CiscoInterconnectElement>();
    int count = 0;
    for (SnmpRecord record : table.getTable()) {
      String name =
          SnmpUtils.translateIndexWWN(record.getIndices().get("fcsIeName"));
      int vsanIndex = Integer.parseInt(record.getIndices().get("vsanIndex"));
      CiscoVsan vsan = ciscoSwitch.getVsans().get(vsanIndex);
      // Rows whose VSAN was not built for this switch are skipped, so they add neither an element
      // nor a port-list entry.
      if (vsan == null) {
        logger.warn("Unknown VSAN index: " + vsanIndex + " for interconnect element: " 
            + name);
        continue;
      }
      CiscoInterconnectElement ie = vsan.createInterconnectElement(name);
      ie.setType(IeType.valueOf(Integer.parseInt(record.getRecord().get("fcsIeType"))));
      ie.setDomainId(Integer.parseInt(record.getRecord().get("fcsIeDomainId")));
      ie.setFabricName(SnmpUtils.translateBytesToWWN(record.getRecord().get("fcsIeFabricName")));
      ie.setLogicalName(record.getRecord().get("fcsIeLogicalName"));
      // The address comes from the map built above; a list index with no usable address leaves the
      // IP null.
      ie.setIpAddress(ipAddressMap.get(Integer.parseInt(
              record.getRecord().get("fcsIeMgmtAddrListIndex"))));

      // The info field holds NUL-separated strings; split drops empty tokens and returns null for
      // null input, hence the null check.
      String[] infoList = StringUtils.split(record.getRecord().get("fcsIeInfoList"), '\0');
      if (infoList != null && infoList.length > 0) {
        Set<String> existingInfo = new HashSet<String>(infoList.length);
        for (String info : infoList) {
          info = info.trim();
          if (StringUtils.isBlank(info)) {
            continue;
          }
          // Only printable ASCII entries that contain at least one letter or digit are kept, so
          // padding or punctuation-only fragments are dropped.
          if (!StringUtils.isAsciiPrintable(info)) {
            continue;
          }
          if (!StringUtils.containsAny(info,
                  "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ")) {
            continue;
          }
          // The set removes repeated entries while the info list keeps the first-seen order.
          if (existingInfo.add(info)) {
            ie.getInfoList().add(info);
          }
        }
      }

      int portListIndex = Integer.parseInt(record.getRecord().get("fcsIePortListIndex"));
      // Index 0 or below means the element has no port list, so it gets no ports but is still
      // added to its VSAN below.
      if (portListIndex > 0) {
        result.add(portListIndex, ie);
      }
      vsan.getInterconnectElements().add(ie);
      count++;
    }
    if (logger.isDebugEnabled())
      logger.debug("Loaded " + count + " interconnect elements from table " + table.getTableName());
    return result;
  }

  /**
   * Query mgmt addr list table.
   *
   * @param snmpConnection the snmp connection
   * @return the map
   * @throws DataSourceErrorException the data source error exception
   */
  private Map<Integer, String> queryMgmtAddrListTable(SnmpConnection snmpConnection)
      throws DataSourceErrorException {
    String[] oids = {"fcsMgmtAddr"};
    SnmpTable table = snmpConnection.readTable("fcsMgmtAddrListTable", oids);
    Map<Integer, String> ipAddressMap = new HashMap<Integer, String>(table.getTable().size());
    for (SnmpRecord record : table.getTable()) {
      // Only the first usable address per list index is kept; an entry whose address does not
      // parse is not stored, so a later entry with the same index can still fill it.
      int listIndex = Integer.parseInt(record.getIndices().get("fcsMgmtAddrListIndex"));
      if (ipAddressMap.containsKey(listIndex))
        continue;
      String ip = extractIp(record.getRecord().get("fcsMgmtAddr"));
      if (StringUtils.isNotEmpty(ip))
        ipAddressMap.put(listIndex, ip);
    }
    if (logger.isDebugEnabled())
      logger.debug("Loaded " + ipAddressMap.size() + " IP addresses from table " + table.getTableName());
    return ipAddressMap;
  }

  /**
   * Query port table.
   *
   * @param ciscoSwitch the cisco switch
   * @param snmpConnection the snmp connection
   * @param ieByPortListIndexMap the ie by port list index map
   * @throws DataSourceErrorException the data source error exception
   */
  private void queryPortTable(CiscoSwitch ciscoSwitch, SnmpConnection snmpConnection,
                              MapOfLists<Integer, CiscoInterconnectElement> ieByPortListIndexMap)
            throws DataSourceErrorException {

    // read PortListTable
    Map<String, List<Integer>> listIndexListMap = queryPortListTable(snmpConnection);

    // read AttachPortNameListTable
    MapOfLists<Integer, String> attachedPortListMap =
        queryAttachPortNameListTable(snmpConnection);

    // read PortTable
    String[] oids = {
        "fcsPortType", "fcsPortPhyPortNum", "fcsPortAttachPortNameIndex", "fcsPortState"};
    SnmpTable table = snmpConnection.readTable("fcsPortTable", oids);
    int count = 0;
    for (SnmpRecord record : table.getTable()) {

      String name = SnmpUtils.translateIndexWWN(record.getIndices().get("fcsPortName"));
      // Rows whose index does not decode to a valid WWN are skipped before any map lookup.
      if (!WwnUtil.isValidWWN(name)) {
        logger.warn("Invalid fcsPortName " + name + " in fcsPortTable");
        continue;
      }
      int vsanIndex = Integer.parseInt(record.getIndices().get("vsanIndex"));
      CiscoVsan vsan = ciscoSwitch.getVsans().get(vsanIndex);
      if (vsan == null) {
        if (logger.isDebugEnabled())
        logger.debug("Unknown VSAN index: " + vsanIndex + " for interconnect port: " + name);
        continue;
      }
      List<Integer> listIndexList = listIndexListMap.get(name);
      // A port that appears in no nonzero port list cannot be tied to any element and is skipped.
      if (listIndexList == null) {
        logger.warn("Orphaned port " + name + " found on VSAN " + vsanIndex);
        continue;
      }
      // One port row can belong to several lists, and each list to several elements, so each
      // matching element gets its own port object built from the same row.
      for (int listIndex : listIndexList) {
        for (CiscoInterconnectElement ie : ieByPortListIndexMap.get(listIndex)) {
          CiscoInterconnectPort port = ie.createInterconnectPort(name);
          port.setType(FcIfOperMode.valueOf(Integer.parseInt(record.getRecord().get("fcsPortType"))));
          port.setIndex(Integer.valueOf(Integer.parseInt(record.getRecord().get("fcsPortPhyPortNum"))));

          int attachPortNameIndex = Integer.parseInt(record.getRecord().
                  get("fcsPortAttachPortNameIndex"));
          // An index of 0 or below means the port has no attached-port list.
          if (attachPortNameIndex > 0) {
            for (String attachedPortName : attachedPortListMap.get(attachPortNameIndex)) {
              String attachedPortWwn = SnmpUtils.translateIndexWWN(attachedPortName);
              if (!WwnUtil.isValidWWN(attachedPortWwn)) {
                logger.warn("Interconnect port " + name + " has an invalid attached port: "
                    + attachedPortWwn);
                continue;
              }
              CiscoAttachedPort attachedPort = port.createAttachedPort(attachedPortWwn);
              // The raw index string is kept so that the text after its last dot can be read as
              // the attached port type; for a name ending in ".2" the type comes from
              // AttachedPortType.valueOf(2), while a name without a dot leaves the type unset.
              int index = attachedPortName.lastIndexOf('.');
              if (index > 0) {
                attachedPort.setType(AttachedPortType.valueOf(
                    Integer.parseInt(attachedPortName.substring(index + 1))));
              }
              port.getAttachedPorts().add(attachedPort);
            }
          }
          port.setState(FcPortState.valueOf(Integer.parseInt(record.getRecord().get("fcsPortState"))));
          ie.getInterconnectPorts().add(port);
          // The count is of created ports, so it can exceed the number of table rows when a port
          // is shared by several elements.
          count++;
        }
      }
    }
    if (logger.isDebugEnabled())
      logger.debug("Loaded " + count + " interconnect ports from table " + table.getTableName());
  }

  /**
   * Query port list table.
   *
   * @param snmpConnection the snmp connection
   * @return the map
   * @throws DataSourceErrorException the data source error exception
   */
  private Map<String, List<Integer>> queryPortListTable(SnmpConnection snmpConnection)
      throws DataSourceErrorException {
    String[] oids = {"fcsPortListIndex"};
    SnmpTable table = snmpConnection.readTable("fcsPortListTable", oids);
    Map<String, List<Integer>> portListMap = new HashMap<String, List<Integer>>(table
            .getTable().size());
    for (SnmpRecord record : table.getTable()) {
      // The list index comes from the row's indices rather than its values, so a port in several
      // lists appears in several rows.
      Integer listIndex =
          Integer.valueOf(record.getIndices().get("fcsPortListIndex"));
      String name = SnmpUtils.translateIndexWWN(record.getIndices().get("fcsPortName"));
      // Index 0 indicate that port not belong any PortList
      if (listIndex == 0) {
        if (logger.isDebugEnabled())
        logger.debug("Ignoring port " + name + " with list index 0");
        continue;
      }
      // Indices are appended in table order, and a repeated index is kept, which would create a
      // duplicate port in queryPortTable.
      List<Integer> portList = portListMap.get(name);
      if (portList == null) {
        portList = new LinkedList<Integer>();
        portListMap.put(name, portList);
      }
      portList.add(listIndex);
    }
    return portListMap;
  }

  /**
   * Query attach port name list table.
   *
   * @param snmpConnection the snmp connection
   * @return the map
   * @throws DataSourceErrorException the data source error exception
   */
  private MapOfLists<Integer, String> queryAttachPortNameListTable(SnmpConnection snmpConnection)
            throws DataSourceErrorException {
    String[] oids = {"fcsAttachPortName"};
    SnmpTable table = snmpConnection.readTable("fcsAttachPortNameListTable", oids);
    MapOfLists<Integer, String> attachedPortListMap = new MapOfLists<Integer, String>();
    int count = 0;
    for (SnmpRecord record : table.getTable()) {
      Integer listIndex =
          Integer.valueOf(record.getIndices().get("fcsAttachPortNameListIndex"));
      // The name is stored untranslated because queryPortTable needs the raw index both to build
      // the WWN and to read the type suffix.
      String name = record.getIndices().get("fcsAttachPortName");
      attachedPortListMap.add(listIndex, name);
      count++;
    }
    if (logger.isDebugEnabled())
      logger.debug("Loaded " + count + " attached ports from table " + table.getTableName());
    return attachedPortListMap;
  }
}
