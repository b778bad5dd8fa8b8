/*
 * Represents a WWN member of an IVR zone, keyed by the upper-cased WWN and marshalled as a single
 * WWN attribute.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

public class IVRZoneMember extends XMLNode<IVRZone> {

	private final Key key;

	IVRZoneMember(IVRZone parent, String wwn) throws SchemaException {
		super(parent, "IVRZoneMember");
		// StringUtils.isEmpty catches both null and the empty string before the WWN is used.
		if(StringUtils.isEmpty(wwn)) {
			throw new SchemaException(getNodeName() + " Type requires non-empty WWN");
		}
		// Upper-casing makes aa:bb and AA:BB produce the same key and the same WWN attribute.
		this.key = new Key(wwn.toUpperCase());
	}

	@Override
	final public Key getKey() {
		return key;
	}

	final public IVRZone getIVRZone() {
		return getParent();
	}
	
	final public String getWWN() {
		return key.getWWN();
	}
	
	@Override
	protected void marshallAttributes(Writer writer)
			throws IOException, SchemaException {
		addAttribute(writer, "WWN", getWWN());
	}		
	
	/**
	 * Held only in memory: marshallAttributes writes the WWN but not this value.
	 */
	private String fabricWwn = null;
	public String getFabricWwn() {
		return fabricWwn;
	}
	
	public void setFabricWwn(String fabricWwn) {
		this.fabricWwn = fabricWwn;
	}

	public static final class Key extends SingletonKey<String> {

		public Key(String wwn) {
			super(wwn);
			assert wwn != null;
		}
		
		public String getWWN() {
			return getKey();
		}		
	}

}
