/*
 * Lets JAXB write a Long-keyed map of sets as a flat list and read it back. marshal turns each map
 * entry into a MapElement, with the key as the storageId attribute and the set as value elements,
 * all held in repeated key elements of a MapType. unmarshal walks that list and rebuilds a
 * HashMap.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

class MapXmlAdapter<T> extends XmlAdapter<MapXmlAdapter.MapType<T>, Map<Long, Set<T>>> {

	@Override
	public Map<Long, Set<T>> unmarshal(MapType<T> v) throws Exception {
		Map<Long , Set<T>> retVal = new HashMap<Long , Set<T>>();

		for(MapElement<T> mapElement : v.mapElements) {
			// put replaces the set on a repeated storageId, so the last key element with that id
			// wins. An empty list gives an empty map.
			retVal.put(mapElement.storageId, mapElement.set);
		}

		return retVal;

	}

	@Override
	public MapType<T> marshal(Map<Long, Set<T>> v) throws Exception {

		MapType<T> mapType = new MapType<T>();
		for(Map.Entry<Long, Set<T>> entry : v.entrySet()) {
			mapType.addMapElement(entry);
		}
		return mapType;
	}

	static class MapType<T> {

		@XmlElement(name="key")
		private final List<MapElement<T>> mapElements = new ArrayList<MapElement<T>>();

		private MapType() { //Required by JAXB

		}

		private void addMapElement(Map.Entry<Long,Set<T>> entry) {
			mapElements.add(new MapElement<T>(entry.getKey(), entry.getValue()));
		}

	}

	private static class MapElement<T> {

		@XmlAttribute
		private final Long storageId;

		@XmlElement(name="value")
		private final Set<T> set;

		private MapElement() { //Required by JAXB
			storageId = 0l;
			set = null;
		}

		private MapElement(Long storageId, Set<T> set) {
			this.storageId = storageId;
			this.set = set;
		}

	}

}
