/*
 * Holds the settings a violation query set needs: violation type, mapped entity class, element
 * class, table name and details columns. It leaves the select list to subclasses, and the shown
 * subclasses place that list into every SQL statement they build.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces.queries;

import com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces.ViolationQueries;
import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

public abstract class AbstractViolationQueries<T extends Violation> implements ViolationQueries<T> {

	protected String violationType;
	protected Class<T> violationClass;
	protected Class<? extends DataObject> elementClass;
	protected String violationTable;
	protected String[] detailsColumns;

	protected AbstractViolationQueries(String violationType, Class<T> violationClass,
					Class<? extends DataObject> elementClass, String violationTable,
					String[] detailsColumns){
		this.violationType = violationType;
		this.violationClass = violationClass;
		this.elementClass = elementClass;
		this.violationTable = violationTable;
		this.detailsColumns = detailsColumns;
	}

	/**
	 * Returns the select list for the violation table, with each column qualified by prefix. The
	 * shown queries always pass "v", the alias they give the table.
	 */
	public abstract String getColumns(String prefix);

}
