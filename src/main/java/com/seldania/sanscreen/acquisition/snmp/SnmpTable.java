/*
 * Holds one SNMP table result: the table OID as its name, the column OIDs shared by its rows, and
 * the rows as records. The recorder writes these fields and loads them back, using the name and
 * the sorted columns as lookup keys.
 */
package com.seldania.sanscreen.acquisition.snmp;

import java.io.Serializable;
import java.util.List;

public class SnmpTable implements Serializable {

  private static final long serialVersionUID = 3L;
  private String tableName;
  private String[] columnNames;
  private List<SnmpRecord> table;

  public SnmpTable() {
    super();
  }

  /**
   * Stores the given references directly; the list and array are not copied here.
   */
  public SnmpTable(String tableName, String[] columnNames, List<SnmpRecord> table) {
    super();
    this.tableName = tableName;
    this.columnNames = columnNames;
    this.table = table;
  }

  public String[] getColumnNames() {
    return columnNames;
  }

  public List<SnmpRecord> getTable() {
    return table;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public void setColumnNames(String[] columnNames) {
    this.columnNames = columnNames;
  }

  public void setTable(List<SnmpRecord> table) {
    this.table = table;
  }
}
