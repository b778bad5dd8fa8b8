/*
 * Caches converted interface objects keyed by server object identity, so only the very same
 * instance hits; an equal but distinct server object gets its own entry.
 */
package com.seldania.sanscreen.server.interfaces.impl.util;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Maps the object reference of the server objects to the interface objects
 */
public class IdentityConversionCache implements DataObjectConversionCache {

    /**
     * IdentityHashMap compares keys with == and ignores any equals or hashCode override.
     */
    private Map<com.seldania.sanscreen.server.dataobject.DataObject, DataObject> cacheMap = new IdentityHashMap<>();

	@Override
	public DataObject get(com.seldania.sanscreen.server.dataobject.DataObject serverObject) {
		return cacheMap.get(serverObject);
	}

	@Override
	public DataObject add(com.seldania.sanscreen.server.dataobject.DataObject serverObject, DataObject interfaceObject) {
		cacheMap.put(serverObject, interfaceObject);
		return interfaceObject;
	}

}
