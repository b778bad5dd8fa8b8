/*
 * Static helpers that turn collections of data objects into id sets or id-keyed maps, and compare
 * or hash objects by id alone. None of them keep state, so they can be called in any order.
 */
package com.seldania.sanscreen.server.interfaces.util;

import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.DataObjectReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataObjectUtils {

	public static <D extends DataObject, T extends Collection<D>> Set<Long> getIdsFromCollection(T dataObjects) {
		// Duplicate ids collapse in the set, so objects with ids 1, 1 and 2 give the set {1, 2}.
		Set<Long> ids = new HashSet<>(dataObjects.size());
		for(D dataObject : dataObjects) {
			ids.add(dataObject.getId());
		}
		return ids;
	}
	
	public static <D extends DataObject, T extends Collection<D>> Set<Long> getIdsFromNestedCollection(Collection<T> dataObjectCollections) {
		// The initial capacity counts only the outer collections, not their elements, so the set
		// may grow as ids are added.
		Set<Long> ids = new HashSet<>(dataObjectCollections.size());
		for (T dataObjectCollection : dataObjectCollections) 
			for(D dataObject : dataObjectCollection)
				ids.add(dataObject.getId());
		return ids;
	}
	
	public static <D extends DataObject, T extends Collection<D>> Map<Long, D> getIdToDataObject(T dataObjects) {
		// When two objects share an id, the one met later in iteration replaces the earlier entry.
		Map<Long, D> result = new HashMap<Long, D>(dataObjects.size());
		for(D dataObject : dataObjects) {
			result.put(dataObject.getId(), dataObject);
		}
		return result;
	}	
	
	/**
	 * Each outer key keeps its own inner map, so the same object id may appear under several outer
	 * keys without clashing.
	 */
	public static <D extends DataObject, T extends Collection<D>> Map<Long, Map<Long, D>> getIdToDataObjectMap(Map<Long, T> dataObjects) {
		Map<Long, Map<Long, D>> result = new HashMap<Long, Map<Long, D>>(dataObjects.size());
		
		for(Map.Entry<Long, T> entry : dataObjects.entrySet()) {
			Long id = entry.getKey();
			Map<Long, D> map = new HashMap<Long, D>();
			for(D d : entry.getValue()) {
				map.put(d.getId(), d);
			}
			result.put(id, map);
		}
		
		return result;
	}	
	
	/**
	 * Two nulls count as equal and a single null as unequal. Otherwise the ids are compared with
	 * equals, so two Long values match by value and not by identity.
	 */
	public static <D extends DataObject> boolean isIdEqual(D left, D right) {
		if(left == null) {
			return right == null;
		} else {
			return right != null && left.getId().equals(right.getId());
		}
	}
	
	/**
	 * Null hashes to 0, which matches isIdEqual treating two nulls as equal.
	 */
	public static int getIdHashCode(DataObject dataObject) {
		return dataObject == null ? 0 : dataObject.getId().hashCode();
	}
	
	public static Set<Long> extractIdsOutOfReferences(Set<? extends DataObjectReference> refs) {
		Set<Long> ids = new HashSet<>();
		
		for (DataObjectReference ref : refs)
			ids.add(ref.getId());
		
		return ids;
	}
    
}
