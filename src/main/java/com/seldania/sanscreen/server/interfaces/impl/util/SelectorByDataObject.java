package com.seldania.sanscreen.server.interfaces.impl.util;

import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.Collection;
import java.util.Map;

/**
 * Returns objects of type T grouped under the requested data object ids, as seen in the given
 * context.
 */
public interface SelectorByDataObject<T> {
	
	/**
	 * 
	 * @param context
	 * @param ids
	 * @return a map containing map of objects per id.
	 * @throws ServerInterfaceException
	 */
	Map<Long, Map<Long, T>> getObjects(Context context, Collection<Long> ids) throws ServerInterfaceException;

	/**
	 * 
	 * @param context
	 * @param id
	 * @return a map over the objects for an specific id. Normally you want the map to be empty or contain only one object. Cannot be null though.
	 * @throws ServerInterfaceException
	 */
	Map<Long, T> getObject(Context context, long id) throws ServerInterfaceException;
	
}
