/*
 * Models an IVR zone set under a physical fabric, identified by its name together with its active
 * flag and holding a map of zones. Marshalling writes IVRZoneSetName and ActiveConfiguration as 1
 * or 0, then each zone as a child.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

public class IVRZoneSet extends XMLNode<IVRPhysicalFabric> {

	private final IVRZones ivrZones;
	private final Key key;

	/**
	 * The active flag is fixed here and cannot change afterwards, since it is part of the key.
	 */
	IVRZoneSet(IVRPhysicalFabric parent, String name, boolean isActive) {
		super(parent, "IVRZoneSet");
		this.ivrZones = new IVRZones(this);
		this.key = new Key(name, isActive);
	}

	@Override
	final public Key getKey() {
		return key;
	}

	final public IVRPhysicalFabric getIVRFabric() {
		return getParent();
	}

	final public String getName() {
		return key.getName();
	}
	
	final public boolean isActive() {
		return key.isActive();
	}
	
	final public IVRZone createIVRZone(String zoneName) {
		return new IVRZone(this, zoneName);
	}
	
	final public IVRZones getIvrZones() {
		return ivrZones;
	}
	
	@Override
	protected void marshallAttributes(Writer writer)
			throws IOException, SchemaException {
		addAttribute(writer, "IVRZoneSetName", getName());
		addAttribute(writer, "ActiveConfiguration", (isActive() ? "1" : "0"));	
	}

	@Override
	protected void marshallChildren(Writer writer, int tabs)
			throws IOException, SchemaException {
		addAllChildren(writer, ivrZones.values(), tabs);
		
	}

	public static final class Key extends MultiPartKey<Key> {
		private final String name;
		private final boolean active;
			
		public Key(String name, boolean active) {
			this.name = name;
			this.active = active;
		}
		@Override
		protected List<Comparable> getParts() {
			// The name comes before the flag, so an active set named Z has parts [Z, true], and an
			// active and an inactive set with the same name get different parts.
			return Arrays.asList((Comparable)name, (Comparable)active);
		}
		public boolean isActive() {
			return active;
		}
		public String getName() {
			return name;
		}
				
	}

}
