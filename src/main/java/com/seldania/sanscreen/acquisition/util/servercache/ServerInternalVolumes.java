/*
 * Groups internal volumes by storage object id in a HashMap. MapXmlAdapter writes the map as key
 * elements with value children.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Map of storage object id to set of internal storage volumes.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerInternalVolumes {

	@XmlJavaTypeAdapter(MapXmlAdapter.class)
	private final Map<Long, Set<ServerInternalVolume>> serverInternalVolumeMap = new HashMap<Long, Set<ServerInternalVolume>>();

	/**
	 * Creates the set the first time an id is seen. A volume whose objectId is already in the set
	 * is not added again.
	 */
	void addServerInternalVolume(Long storageObjectId, ServerInternalVolume serverInternalVolume) {
		Set<ServerInternalVolume> serverInternalVolumes = serverInternalVolumeMap.get(storageObjectId);
		if(serverInternalVolumes == null) {
			serverInternalVolumes = new HashSet<ServerInternalVolume>();
			serverInternalVolumeMap.put(storageObjectId, serverInternalVolumes);
		}

		serverInternalVolumes.add(serverInternalVolume);
	}

	/**
	 * Replaces any set already stored under the id instead of merging, and keeps the caller's own
	 * set object.
	 */
	void addServerInternalVolumeSet(Long storageObjectId, Set<ServerInternalVolume> serverInternalVolumes) {
		serverInternalVolumeMap.put(storageObjectId, serverInternalVolumes);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	Map<Long, Set<ServerInternalVolume>> getServerInternalVolumeMap() {
		return serverInternalVolumeMap;
	}
}
