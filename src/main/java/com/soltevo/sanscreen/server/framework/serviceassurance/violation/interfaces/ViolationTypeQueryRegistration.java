/*
 * Bundles what one violation type registers: its type string, the data object classes it supports
 * and its ViolationTypeQuery, which are the three arguments registerViolationTypeQuery takes. It
 * also carries an impact query.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Set;

public interface ViolationTypeQueryRegistration<T extends Violation> {
	public String getViolationType();

	public Set<Class<? extends DataObject>> getSupportedDataObjectClasses();

	public ViolationTypeQuery<T> getViolationTypeQuery();

	public ViolationImpactQuery getViolationImpactQuery();
}
