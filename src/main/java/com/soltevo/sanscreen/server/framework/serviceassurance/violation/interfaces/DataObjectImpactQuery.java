/*
 * Contract for a query that takes a context and a set of data-object references and returns a map
 * from references to the sets of references they impact. Lookup failures surface as
 * ServerInterfaceException.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces;

import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.Map;
import java.util.Set;

public interface DataObjectImpactQuery {
	public Map<DataObjectReference, Set<DataObjectReference>> getImpactElementsByElements(Context context,
			Set<DataObjectReference> dataObjectsReferences) throws ServerInterfaceException;
}
