/*
 * Point-in-time queries for configuration violations. SharedHistoricalViolationQueriesHistory
 * holds the SQL and the time filter, and this class only supplies the column list those statements
 * select.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces.queries;

import com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces.ViolationColumns;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ConfigurationViolation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

public class ConfigurationViolationQueriesHistory<T extends ConfigurationViolation> extends SharedHistoricalViolationQueriesHistory<T> {

	public ConfigurationViolationQueriesHistory(String violationType, Class<T> violationClass,
			Class<? extends DataObject> elementClass, String violationTable, String[] detailsColumns, Long time) {
		super(violationType, violationClass, elementClass, violationTable, detailsColumns, time);
	}

	/**
	 * Builds the column list from the configuration column set plus detailsColumns, qualified with
	 * the alias the superclass passes in.
	 */
	@Override
	public String getColumns(String prefix) {
		return ViolationColumns.getConfigurationColumns(detailsColumns, prefix);
	}

}
