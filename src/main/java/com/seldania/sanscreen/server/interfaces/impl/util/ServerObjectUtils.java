/*
 * Static helpers that index server DataObjects by getId(): a set of ids, an id-to-object map, and
 * an id-to-object map for each outer key.
 */
package com.seldania.sanscreen.server.interfaces.impl.util;

import com.seldania.sanscreen.server.dataobject.DataObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ServerObjectUtils {
	
	public static <D extends DataObject, T extends Collection<D>> Set<Long> getIdsFromCollection(T dataObjects) {
		// Duplicate ids collapse, so the result can be smaller than the input.
		Set<Long> ids = new HashSet<Long>(dataObjects.size());
		for (D dataObject : dataObjects) {
			ids.add(dataObject.getId());
		}
		return ids;
	}

	public static <D extends DataObject, T extends Collection<D>> Map<Long, D> getIdToDataObject(T dataObjects) {
		Map<Long, D> result = new HashMap<Long, D>(dataObjects.size());
		for (D dataObject : dataObjects) {
			// When objects share an id, only the last one iterated is kept.
			result.put(dataObject.getId(), dataObject);
		}
		return result;
	}

	/**
	 * Example: {7 -> [a with id 1, b with id 2]} becomes {7 -> {1 -> a, 2 -> b}}; outer keys are
	 * kept as given.
	 */
	public static <D extends DataObject, T extends Collection<D>> Map<Long, Map<Long, D>> getIdToDataObjectMap(Map<Long, T> dataObjects) {
		Map<Long, Map<Long, D>> result = new HashMap<Long, Map<Long, D>>(dataObjects.size());
		for (Map.Entry<Long, T> entry : dataObjects.entrySet()) {
			Long id = entry.getKey();
			Map<Long, D> map = new HashMap<>();
			for (D d : entry.getValue()) {
				map.put(d.getId(), d);
			}
			result.put(id, map);
		}
		return result;
	}

}
