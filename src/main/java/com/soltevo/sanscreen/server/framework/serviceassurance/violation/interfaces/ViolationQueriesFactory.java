/*
 * Picks the ViolationQueries implementation that matches a given Context, so callers get
 * EntityManager-based reads suited to that context.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.Violation;
import com.seldania.sanscreen.server.interfaces.data.Context;

public interface ViolationQueriesFactory<T extends Violation> {
	public ViolationQueries<T> getQueriesByContext(Context context);
}
