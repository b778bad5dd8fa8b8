/*
 * Holds one row of SNMP results: the queried column OIDs, a map from OID to value, optional index
 * values and an optional extra status. The recorder writes the first three and reads them back
 * when simulating. The name-based getters and isEmpty dereference the maps directly, so they need
 * a non-null map.
 */
package com.seldania.sanscreen.acquisition.snmp;

import java.io.Serializable;
import java.util.Map;

/**
 * POJO to be used by the SNMP poller
 */
public class SnmpRecord implements Serializable {
  private static final long serialVersionUID = 2L;
  /**
   * Column OIDs. When loaded from a simulation file they are sorted, and they serve as the lookup
   * key.
   */
  private String[] columnNames = null;
  private Map<String, String> record = null;
  private Map<String, String> indices = null;
  /**
   * Stays null unless passed to the four-argument constructor or set later.
   */
  private Integer extraSnmpStatus;

  public SnmpRecord() {
    super();
  }

  public SnmpRecord(String[] columnNames, Map<String, String> record) {
    this(columnNames, record, null, null);
  }
  
  public SnmpRecord(String[] columnNames, Map<String, String> record, Map<String, String> indices) {
    this(columnNames, record, indices, null);
  }
  
  public SnmpRecord(String[] columnNames, Map<String, String> record, Map<String, String> indices, Integer extraSnmpStatus) {
    super();
    this.columnNames = columnNames;
    this.record = record;
    this.indices = indices;
    this.extraSnmpStatus = extraSnmpStatus;
  }

  public String[] getColumnNames() {
    return columnNames;
  }

  public void setColumnNames(String[] columnNames) {
    this.columnNames = columnNames;
  }

  public void setRecord(Map<String, String> record) {
    this.record = record;
  }

  public Map<String, String> getRecord() {
    return record;
  }

  public String getRecord(String name) {
    return record.get(name);
  }

  public void setIndices(Map<String, String> indices) {
    this.indices = indices;
  }

  public Map<String, String> getIndices() {
    return indices;
  }

  public String getIndex(String name) {
    return indices.get(name);
  }

  public boolean isEmpty() {
    return record.size() == 0;
  }

  public Integer getExtraSnmpStatus() {
    return this.extraSnmpStatus;
  }
  public void setExtraSnmpStatus(Integer extraSnmpStatus) {
    this.extraSnmpStatus = extraSnmpStatus;
  }
}
