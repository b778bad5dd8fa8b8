/*
 * Current-state queries for configuration violations. All SQL and row filtering come from
 * SharedHistoricalViolationQueriesCurrent; this class only supplies the column list those
 * statements select.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces.queries;

import com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces.ViolationColumns;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ConfigurationViolation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

public class ConfigurationViolationQueriesCurrent<T extends ConfigurationViolation> extends SharedHistoricalViolationQueriesCurrent<T> {

	public ConfigurationViolationQueriesCurrent(String violationType, Class<T> violationClass,
			Class<? extends DataObject> elementClass, String violationTable, String[] detailsColumns) {
		super(violationType, violationClass, elementClass, violationTable, detailsColumns);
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
