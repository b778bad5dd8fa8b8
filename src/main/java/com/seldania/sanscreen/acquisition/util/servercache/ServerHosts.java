/*
 * Root element Hosts, holding one Host element per ServerHost in list order.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of hosts.
 */
@XmlRootElement(name = "Hosts")
@XmlAccessorType(XmlAccessType.FIELD)
class ServerHosts {

	@XmlElement(name="Host")
	private final List<ServerHost> serverHosts = new ArrayList<ServerHost>();

	void addServerHost(ServerHost serverHost) {
		serverHosts.add(serverHost);
	}

	/**
	 * Returns the live list, so changes made through it alter what is marshalled.
	 */
	List<ServerHost> getServerHosts() {
		return serverHosts;
	}

}
