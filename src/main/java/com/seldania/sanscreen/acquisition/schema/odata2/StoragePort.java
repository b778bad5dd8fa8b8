/*
 * Represents a storage controller port, a Port whose parent is a Controller and whose identity is
 * a WWN. Construction marks its connectivity as unknown. An optional role string is written as a
 * PortRole attribute after the base port attributes, and only when it has been set.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;

public class StoragePort extends Port<Controller> {

	private String portRole = null;

	StoragePort(Controller parent, String wwn) throws SchemaException {
		super(parent, wwn);
		this.setUnknownConnectivity(true);
	}

	public final Controller getStorageController() {
		return getParent();
	}

	/**
	 * @return the portRole
	 */
	public String getPortRole() {
		return portRole;
	}

	/**
	 * @param role the portRole to set
	 */
	public void setPortRole(String role) {
		this.portRole = role;
	}
	

	@Override
	protected void marshallAttributes(Writer writer) throws IOException,
			SchemaException {
		super.marshallAttributes(writer);
		if (this.portRole != null) {
			addAttribute(writer, "PortRole", this.portRole);
		}
	}

	
}
