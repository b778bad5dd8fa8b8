/*
 * Root element storages, holding one storage element per ServerStorage in list order.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * List of server storages.
 */
@XmlRootElement(name = "storages")
@XmlAccessorType(XmlAccessType.FIELD)
class ServerStorages {

	@XmlElement(name="storage")
	private final List<ServerStorage> serverStorages = new ArrayList<ServerStorage>();

	void addServerStorage(ServerStorage serverStorage) {
		serverStorages.add(serverStorage);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it affect later marshalling.
	 */
	List<ServerStorage> getServerStorages() {
		return serverStorages;
	}
}
