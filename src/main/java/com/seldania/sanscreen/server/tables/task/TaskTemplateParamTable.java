/*
 * Maps task template parameter rows, each a template id with a key and a value, to
 * TaskTemplateParam objects through the inherited Table statement helpers. The SQL strings are
 * built per instance from the full table name, and rows are inserted, listed or deleted by
 * template id.
 */
package com.seldania.sanscreen.server.tables.task;

import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.commons.table.DbConfig;
import com.seldania.sanscreen.server.dataobject.task.TaskTemplateParam;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

public class TaskTemplateParamTable extends Table<TaskTemplateParam> {

	public final static String TABLE_NAME = "task_template_param";

	/**
	 * The positional VALUES list depends on the table's column order: template id, then key, then
	 * value, the same order parseObject reads back.
	 */
	private String SQL_INSERT_ACTION = "INSERT INTO " + getFullName() + " VALUES(?, ?, ?)";
	private String SQL_DELETE_BY_TEMPLATE_ID = "DELETE FROM " + getFullName() + " WHERE templateid=?";
	private String SQL_SELECT_BY_TEMPLATE_ID = "SELECT * FROM " + getFullName() + " WHERE templateid=?";

	public TaskTemplateParamTable(Connection connection) {
		super(connection, DbConfig.getSanscreenDbName(), TABLE_NAME);
	}

	@Override
	public TaskTemplateParam parseObject(ResultSet rs) throws SQLException {
		// Columns are read by position, so this must stay in step with the binding order in
		// insert.
		return new TaskTemplateParam(rs.getLong(1), rs.getString(2), rs.getString(3));
	}

	public void deleteByTemplateId(long templateId) throws TableException {
		// Removes every parameter row of the given template in one statement.
		getPrepareStatementEx(SQL_DELETE_BY_TEMPLATE_ID).setNext(templateId).executeUpdateEx();
	}

	@Override
	public void insert(TaskTemplateParam object) throws TableException {
		getPrepareStatementEx(SQL_INSERT_ACTION).setNext(object.getTemplateId()).setNext(object.getParamKey())
				.setNext(object.getParamValue()).executeUpdateEx();
	}

	public Collection<TaskTemplateParam> findByTemplateId(long templateId) throws TableException {
		// Each matching row is turned into an object by parseObject; the collection may be empty
		// when the template has no parameters.
		return getPrepareStatementEx(SQL_SELECT_BY_TEMPLATE_ID).setNext(templateId).executeQueryEx();
	}

}
