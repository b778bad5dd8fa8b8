/*
 * Contract for a per-violation-type impact query. Two flags report whether it supports standard
 * and specific processing. getImpactElementsByElements receives the context, the data-object
 * impact registry, violation references and a set of data-object references, and returns impacted
 * references grouped by reference.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.data.ViolationReference;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.Map;
import java.util.Set;

public interface ViolationImpactQuery {
	public boolean supportsStandardProcessing();
	public boolean supportsSpecificProcessing();
	public Map<DataObjectReference, Set<DataObjectReference>> getImpactElementsByElements(Context context,
			DataObjectImpactQueryRegistry impactQueryRegistry,
            Set<ViolationReference> violationReferences, Set<DataObjectReference> violationReferencesSet) throws ServerInterfaceException;
}
