/*
 * Stores task templates, each an id, name, owner and type, in a table of the sanscreen database
 * using the inherited prepared-statement helpers. Templates can be inserted by column position,
 * looked up by name or removed in bulk.
 */
package com.seldania.sanscreen.server.tables.task;

import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.commons.table.DbConfig;
import com.seldania.sanscreen.server.dataobject.task.TaskTemplateData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

public class TaskTemplateTable extends Table<TaskTemplateData> {

	private static final String TABLE_NAME = "task_template";

	private String SQL_INSERT_TASK_TEMPLATE = "INSERT INTO " + getFullName() + " VALUES(?, ?, ?, ?)";
	private String SQL_SELECT_BY_NAME = "SELECT * FROM " + getFullName() + " WHERE name=?";
	/**
	 * Deletes each row whose objid is above -100, so rows with objid -100 or lower are kept.
	 */
	private String SQL_DELETE_ALL = "DELETE FROM " + getFullName() + " where objid>-100";

	/**
	 * Static so the qualified name can be built without a connection; it joins the same database
	 * name and table name that the constructor passes to the superclass.
	 */
	public static String FULL_TABLE_NAME() {
		return DbConfig.getSanscreenDbName() + "." + TABLE_NAME;
	}

	public TaskTemplateTable(Connection connection) {
		super(connection, DbConfig.getSanscreenDbName(), TABLE_NAME);
	}

	@Override
	public TaskTemplateData parseObject(ResultSet rs) throws SQLException {
		// Positional read of id, name, owner and an int type, matching the binding order used in
		// insert.
		return new TaskTemplateData(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getInt(4));
	}

	@Override
	public void insert(TaskTemplateData object) throws TableException {
		getPrepareStatementEx(SQL_INSERT_TASK_TEMPLATE).setNext(object.getId()).setNext(object.getName())
				.setNext(object.getOwner()).setNext(object.getType()).executeUpdateEx();
	}

	public void deleteAll() throws TableException {
		getPrepareStatementEx(SQL_DELETE_ALL).executeUpdateEx();
	}

	public TaskTemplateData findByName(String name) throws TableException {
		// If several rows share the name, only the first one yielded by the collection's iterator
		// is returned.
		Collection<TaskTemplateData> result = getPrepareStatementEx(SQL_SELECT_BY_NAME).setNext(name).executeQueryEx();
		// An empty result becomes a TableException naming the value searched for, so callers never
		// get null.
		if (result.size() == 0)
			throw new TableException("Failed on findByName name=" + name);
		return result.iterator().next();
	}

}
