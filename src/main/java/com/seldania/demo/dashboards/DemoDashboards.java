package com.seldania.demo.dashboards;

import com.soltevo.oci.platform.common.db.SqlFile;
import com.soltevo.oci.platform.common.table.TableException;

import java.io.IOException;
import java.sql.Connection;

public class DemoDashboards {
	
	public void setup(final Connection connection) throws Exception {
		importDashboardsFromSql(connection);
	}
	
	/**
	 * Runs dashboard.sql, found relative to this class under the /com/seldania/demo/ resource
	 * location, on the given connection.
	 */
	private void importDashboardsFromSql(final Connection connection) throws IOException, TableException {
		final String dashboardFilename = "dashboard.sql";
		SqlFile.executeFile(connection, dashboardFilename, this.getClass(), "", "/com/seldania/demo/", null, null, null);
	}

}
