/*
 * Models an IVR zone inside a zone set, identified by its zone name and holding a map of member
 * WWNs. Marshalling writes the name as IVRZoneName and then each member as a child node.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class IVRZone extends XMLNode<IVRZoneSet> {

	private final IVRZoneMembers ivrZoneMembers;
	private final Key key;
	 

	IVRZone(IVRZoneSet parent, String zoneName) {
		super(parent, "IVRZone");
		this.ivrZoneMembers = new IVRZoneMembers(this);
		this.key = new Key(zoneName);
	}

	@Override
	final public Key getKey() {
		return key;
	}

	final public IVRZoneSet getIVRZoneSet() {
		return getParent();
	}

	final public String getZoneName() {
		return key.getZoneName();
	}
	
	/**
	 * Constructs a member tied to this zone; the member rejects an empty WWN and upper-cases it.
	 */
	final public IVRZoneMember createIVRZoneMember(String wwn) throws SchemaException {
		return new IVRZoneMember(this, wwn);
	}
	
	final public IVRZoneMembers getIVRZoneMembers() {
		return ivrZoneMembers;
	}
	
	@Override
	protected void marshallAttributes(Writer writer)
			throws IOException, SchemaException {
		addAttribute(writer, "IVRZoneName", getZoneName());		
	}

	@Override
	protected void marshallChildren(Writer writer, int tabs)
			throws IOException, SchemaException {
		addAllChildren(writer, ivrZoneMembers.values(), tabs);
		
	}
	
	
	/**
	 * Key wrapping the zone name alone, so a zone's identity within its set rests on the name
	 * only.
	 */
	public static final class Key extends SingletonKey<String> {
		public Key(String zoneName) {
			super(zoneName);
		}
		public String getZoneName() {
			return getKey();
		}
	}

}
