/*
 * Keeps sets of volume maps per storage object id. MapXmlAdapter writes the map as key elements
 * with value children.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Map of server storage id to set of volume map.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
class ServerVolumeMaps {

	@XmlJavaTypeAdapter(MapXmlAdapter.class)
	private final Map<Long, Set<ServerVolumeMap>> map = new HashMap<Long, Set<ServerVolumeMap>>();

	/**
	 * Only whole sets can be added. A set for an id that is already present replaces the old one.
	 */
	void addServerVolumeMapSet(Long storageObjectId, Set<ServerVolumeMap> serverVolumeMaps) {
		map.put(storageObjectId, serverVolumeMaps);
	}

	Map<Long, Set<ServerVolumeMap>> getServerVolumeMapMap() {
		return map;
	}
}
