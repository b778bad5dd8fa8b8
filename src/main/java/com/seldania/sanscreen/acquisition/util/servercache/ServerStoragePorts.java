/*
 * Groups ports by storage object id in a HashMap. MapXmlAdapter turns the map into key elements
 * with value children for XML.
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
 * Map of storage object id to set of storage ports.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
class ServerStoragePorts {

	@XmlJavaTypeAdapter(MapXmlAdapter.class)
	private final Map<Long, Set<ServerPort>> map = new HashMap<Long, Set<ServerPort>>();

	/**
	 * Creates the set the first time an id is seen. A port whose objectId is already in that set
	 * is ignored.
	 */
	void addServerPort(Long storageObjectId, ServerPort serverPort) {
		Set<ServerPort> serverPorts = map.get(storageObjectId);
		if(serverPorts == null) {
			serverPorts = new HashSet<ServerPort>();
			map.put(storageObjectId, serverPorts);
		}

		serverPorts.add(serverPort);
	}

	/**
	 * Replaces any existing set for the id rather than merging into it.
	 */
	void addServerPortSet(Long storageObjectId, Set<ServerPort> serverPorts) {
		map.put(storageObjectId, serverPorts);
	}

	Map<Long, Set<ServerPort>> getServerPortMap() {
		return map;
	}
}
