/*
 * Base for name/value identifier nodes under any parent node. Both strings must be non-empty, the
 * key is the name alone, and marshalling writes Name and Value attributes.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.SingletonKey;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

public abstract class Identifier<P extends XMLNode> extends XMLNode<P> {
	private final Key key;
	private final String value;

	Identifier(P parent, String name, String value) throws SchemaException {
		// Uses Identifier as the XML node name; subclasses can pass another through the
		// four-argument constructor.
		this(parent, "Identifier", name, value);
	}
	Identifier(P parent, String nodeName, String name, String value) throws SchemaException {
		super(parent, nodeName);
		// Validation runs after the superclass constructor, so getNodeName() can name the failing
		// node type in the message; null and empty both fail.
		if (StringUtils.isEmpty(name)) {
			throw new SchemaException(getNodeName() + " requires non-empty name");
		}
		if (StringUtils.isEmpty(value)) {
			throw new SchemaException(getNodeName() + " requires non-empty value");
		}		
	
		this.key = new Key(name);
		this.value = value;
	}

	public String getName() {
		return getKey().getName();
	}

	public String getValue() {
		return value;
	}
	
	@Override
	public Key getKey() {
		return key;
	}

	@Override
	protected void marshallAttributes(Writer writer) throws IOException {
		addAttribute(writer,"Name",getName());
		addAttribute(writer,"Value", value);
	}

	public static final class Key extends SingletonKey<String> {
		public Key(String name) {
			super(name);
		}
		public final String getName() {
			return getKey();
		}
	
	}

}
