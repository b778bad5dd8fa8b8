/*
 * Interns DataObjectReference instances: the first reference stored for a key is handed back for
 * every later equal reference, so callers share one instance.
 */
package com.seldania.sanscreen.server.interfaces.impl.util;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;

import java.util.HashMap;
import java.util.Map;

public class DataObjectReferenceCache {

	private Map<DataObjectReference, DataObjectReference> cache = new HashMap<>();

	public DataObjectReference getCachedReference(Long id, Class<? extends DataObject> dataObjectClass) {
		return getCachedReference(new DataObjectReference(id, dataObjectClass));
	}

	public DataObjectReference getCachedReference(DataObjectReference reference) {
		DataObjectReference cachedRef = cache.get(reference);
		// On a miss the argument itself becomes the canonical instance for later equal lookups.
		if (cachedRef == null) {
			cachedRef = reference;
			cache.put(reference, reference);
		}
		return cachedRef;
	}
}
