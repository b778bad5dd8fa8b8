/*
 * Root element VirtualMachines, holding one VirtualMachine element per entry in the order the
 * entries were added.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * List of virtual servers.
 */
@XmlRootElement(name = "VirtualMachines")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerVirtualMachines {

	@XmlElement(name="VirtualMachine")
	private final List<ServerVirtualMachine> serverVirtualMachines = new ArrayList<ServerVirtualMachine>();


	void addVirtualMachine(ServerVirtualMachine virtualMachine) {
		serverVirtualMachines.add(virtualMachine);
	}

	/**
	 * Returns the list itself, so changes made through it show up in later marshalling.
	 */
	List<ServerVirtualMachine> getServerVirtualMachines() {
		return serverVirtualMachines;
	}

}
