/*
 * Builds comma-separated SQL column lists for violation tables. Each list starts with the base
 * columns, then adds the caller's detail columns, and for configuration violations the history
 * columns last. Every "x." in the joined text is then replaced with the given prefix and a dot.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ViolationColumns {
	public final static String[] BASE_COLUMNS = new String[] { "x.objid",
			"x.violationType", "x.violationSeverity", "x.policyLevel",
			"x.policyId", "x.starttime", "x.endtime", "x.elementDescription",
			"x.violationDescription" };

	/**
	 * Added only by getConfigurationColumns, matching the history fields that configuration
	 * violations inherit.
	 */
	public final static String[] HISTORY_COLUMNS = new String[] { "x.changeid",
			"x.createtime", "x.iscreate", "x.isterminate" };

	public static String getTransientColumns(String[] detailsColumns,
			String tablePrefix) {
		List<String> allColumns = new LinkedList<>();
		allColumns.addAll(Arrays.asList(BASE_COLUMNS));
		allColumns.addAll(Arrays.asList(detailsColumns));
		return getAllColumns(tablePrefix, allColumns);
	}

	/**
	 * Produces the same list as getTransientColumns: base columns followed by detail columns, with
	 * no history columns.
	 */
	public static String getDynamicColumns(String[] detailsColumns,
			String tablePrefix) {
		List<String> allColumns = new LinkedList<>();
		allColumns.addAll(Arrays.asList(BASE_COLUMNS));
		allColumns.addAll(Arrays.asList(detailsColumns));
		return getAllColumns(tablePrefix, allColumns);
	}

	public static String getConfigurationColumns(String[] detailsColumns,
			String tablePrefix) {
		List<String> allColumns = new LinkedList<>();
		allColumns.addAll(Arrays.asList(BASE_COLUMNS));
		allColumns.addAll(Arrays.asList(detailsColumns));
		allColumns.addAll(Arrays.asList(HISTORY_COLUMNS));

		return getAllColumns(tablePrefix, allColumns);
	}

	private static String getAllColumns(String tablePrefix,
			List<String> allColumns) {
		StringBuilder sb = new StringBuilder();
		for (String columnName : allColumns) {
			if (sb.length() != 0)
				sb.append(',');
			sb.append(columnName);
		}
		// Any "x." substring is replaced, not only a leading alias. Detail columns should use "x."
		// as their placeholder. Example: prefix "cv" with details {"x.foo"} gives
		// "cv.objid,cv.violationType,...,cv.violationDescription,cv.foo".
		return sb.toString().replace("x.", tablePrefix + ".");
	}
}
