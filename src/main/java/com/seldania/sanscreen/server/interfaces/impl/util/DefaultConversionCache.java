/*
 * Caches converted interface objects keyed by the server object's id, so distinct server objects
 * with the same id share one entry, and a later add overwrites an earlier one.
 */
package com.seldania.sanscreen.server.interfaces.impl.util;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the ID of the server object to the interface object
 */
public class DefaultConversionCache implements DataObjectConversionCache {
	
	private Map<Long, DataObject> cacheMap = new HashMap<>();

	@Override
	public DataObject get(com.seldania.sanscreen.server.dataobject.DataObject serverObject) {
		// Returns null when nothing was added for this id.
		return cacheMap.get(serverObject.getId());
	}

	@Override
	public DataObject add(com.seldania.sanscreen.server.dataobject.DataObject serverObject, DataObject interfaceObject) {
		cacheMap.put(serverObject.getId(), interfaceObject);
		return interfaceObject;
	}

}
