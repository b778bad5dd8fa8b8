/*
 * Lets subclasses implement only the Set-based lookup: the final Collection overload checks its
 * arguments and copies the ids into a HashSet, and getObject builds its single-id answer from the
 * Set overload.
 */
package com.seldania.sanscreen.server.interfaces.impl.util;

import com.soltevo.oci.platform.common.util.Assert;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class SelectorByDataObjectAdaptor<T> implements SelectorByDataObject<T> {

	@Override
	public Map<Long, T> getObject(Context context, long id) throws ServerInterfaceException {
		Long idLong = Long.valueOf(id);
		// The singleton's static type is Set, so overload resolution calls the abstract Set
		// version directly.
		Map<Long, Map<Long, T>> result = getObjects(context, Collections.singleton(idLong));
		if (result == null || result.get(idLong) == null) {
			// A null result or a missing entry becomes an empty map, so this method never returns
			// null.
			return Collections.emptyMap();
		} else {
			return result.get(idLong);
		}
	}

	// final to disallow subclasses from changing it
	@Override
	public final Map<Long, Map<Long, T>> getObjects(Context context, Collection<Long> ids) throws ServerInterfaceException {
		Assert.isNotNull(context);
		Assert.isNotNull(ids);
		return getObjects(context, new HashSet<>(ids));
	}

	public abstract Map<Long, Map<Long, T>> getObjects(Context context, Set<Long> ids) throws ServerInterfaceException;
}
