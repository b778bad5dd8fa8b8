/*
 * Declares what callers can do with one SNMP agent: connect and disconnect, check the link, read
 * its settings, and read single records or whole tables by OID, with optional first and last row
 * bounds or explicit row indexes. Every read method and connect declares DataSourceErrorException
 * for failures.
 */
package com.seldania.sanscreen.acquisition.snmp;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;

import java.io.Closeable;
import java.util.List;

/**
 * A connection can be used in try-with-resources, since close just disconnects.
 */
public interface SnmpConnection extends Closeable {

  void connect() throws DataSourceErrorException;

  void disconnect();

  boolean isConnected();

  SnmpConfig getConfig();

  @Override
  default void close() {
    // Its signature drops Closeable's IOException, so try-with-resources needs no catch for it.
    disconnect();
  }

  /**
   * Reads the given OIDs as one record; failures are reported as DataSourceErrorException.
   */
  SnmpRecord readRecord(String... oids) throws DataSourceErrorException;

  SnmpRecord readRecord(String tableName, String userTableKey, String[] fields, boolean validateKeyField) throws DataSourceErrorException;

  SnmpTable readTable(String tableName, String... fieldOids) throws DataSourceErrorException;

  SnmpTable readTable(String userTableKey, String firstRow, String lastRow, String[] fieldOids) throws DataSourceErrorException;

  SnmpTable readTableWithIndexes(String tableName, String[] columnOids, List<String[]> userIndexes) throws DataSourceErrorException;

  SnmpTable readTableWithIndexes(String userTableKey, String firstRow, String lastRow, String[] fieldOids, List<String[]> userIndexes) throws DataSourceErrorException;
}
