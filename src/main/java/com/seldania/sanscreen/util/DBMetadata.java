/*
 * Finds which tables in a database catalog hold history rows and caches that list for the whole
 * process. getHistoryTables lists every plain table through getTables, drops names ending in the
 * originator or current suffix, keeps those having both a starttime and an endtime column, and
 * stores the result once as an immutable list.
 */
package com.seldania.sanscreen.util;

import com.google.common.collect.ImmutableList;
import com.seldania.sanscreen.server.tables.history.HistoryTableType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DBMetadata {

	private static final Logger logger = LogManager.getLogger(DBMetadata.class);

	public static final String SANSCREEN_DATABASE_NAME = "sanscreen";

	public static final String COLUMN_STARTTIME = "starttime";
	public static final String COLUMN_ENDTIME = "endtime";
	
	private static final String TABLE_NAME_SUFFIX_ORIGINATOR = HistoryTableType.ORIGINATOR.getSuffix();
	private static final String TABLE_NAME_SUFFIX_CURRENT = HistoryTableType.CURRENT.getSuffix();
	
	/**
	 * Volatile, so a list published inside the synchronized block is seen whole by threads that
	 * read it without locking; it is filled once and shared by every catalog and connection.
	 */
	private static volatile List<String> historyTablesCache;

	private DBMetadata() {
		// do nothing
	}

	/**
	 * Returns null when conn is null, otherwise the TABLE_NAME of each entry of type TABLE in the
	 * catalog, in the order the driver reports them.
	 */
	static List<String> getTables(Connection conn, String catalog) throws SQLException {
		String[] table = { "TABLE" };
		List<String> ret = null;
		if (conn != null) {
			ret = new ArrayList<String>();
			DatabaseMetaData metaData = conn.getMetaData();
			ResultSet rs = metaData.getTables(catalog, null, null, table);
			while (rs.next()) {
				ret.add(rs.getString("TABLE_NAME"));
			}
		}
		return ret;
	}

	public static List<String> getHistoryTables(Connection conn, String catalog) throws SQLException {
		// Double-checked locking: only the first caller scans the metadata, so the catalog passed
		// on that first call decides the list every later caller gets.
		if (historyTablesCache == null) {
			synchronized (DBMetadata.class) {
				if (historyTablesCache == null) {
					DatabaseMetaData metaData = conn.getMetaData();
					List<String> tables = getTables(conn, catalog);
					logger.debug("{} tables size: size: {}",catalog,tables.size());
					List<String> historyTables = tables.stream().filter(DBMetadata::isMaybeHistoryTableName).collect(Collectors.toList());
					List<String> ret = new ArrayList<String>(historyTables.size());
					for(String table : historyTables) {
						try (ResultSet rs = metaData.getColumns(catalog, null, table, null)) {
						// Counts case-insensitive matches of either time column; the table is kept
						// as soon as the count reaches two.
						int counter = 0;
						while(rs.next()) {
							String columnName = rs.getString("COLUMN_NAME");
							if(columnName.equalsIgnoreCase(COLUMN_STARTTIME) || (columnName.equalsIgnoreCase(COLUMN_ENDTIME))) {
								++counter;
							}
							if(counter == 2) {
								ret.add(table);
								break;
							}
						}
						}
					}
					historyTablesCache = ImmutableList.copyOf(ret);
				}
			}
		}
		logger.debug("{} history tables: {}",catalog, historyTablesCache);
		return historyTablesCache;
	}

	/**
	 * For example, a name ending in the current suffix is rejected before its columns are read.
	 */
	private static boolean isMaybeHistoryTableName(String tableName) {
		return (!tableName.endsWith(TABLE_NAME_SUFFIX_ORIGINATOR)) && (!tableName.endsWith(TABLE_NAME_SUFFIX_CURRENT));
	}
}
