/*
 * Serves as the base for schema nodes that sit under a parent and are written out as XML. Each
 * node keeps its parent, so getRoot can climb the chain to the Root, whose marshalling cache feeds
 * the reflective extraction of fields annotated with ExtendedAttribute. The marshalling hooks
 * write an ExtendedAttributes block sorted by name, a Tags block, GuidKey attributes carrying the
 * key history, and plain lists of keys. GUID key history can only be recorded by subclasses that
 * enable versioning, and its highest version must match the node's current key when marshalled.
 */
package com.seldania.sanscreen.acquisition.schema;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.acquisition.common.AlphaNumericComparator;
import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.common.XmlUtils;
import com.seldania.sanscreen.acquisition.reflect.MarshallingCache;
import com.seldania.sanscreen.acquisition.reflect.MarshallingUtil;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for nodes that contain information that needs to be marshalled
 * into the OCIE XML format.
 *
 */
public abstract class XMLNode<P extends Node> extends BaseXMLNode implements Child<P> {

	public static final String EXTENDED_ATTRIBUTES_TAG = "ExtendedAttributes";
	public static final String EXTENDED_ATTRIBUTE_VALUE = "Value";
	/**
	 * This prefix is followed by the version number, giving attribute names such as GuidKey1 and
	 * GuidKey2.
	 */
	public static final String ATTRIBUTE_GUID_KEY_PREFIX = "GuidKey";

	private final P parent;
	
	// Map key field values from previous collections by version number.
	// Will be null if GUID key versioning is not enabled.
	private TreeMap<Integer, GuidSupplier> guidKeysByVersion = null;
	
	/**
	 * Children are sorted by the natural ordering of their keys.
	 */
	public static final Comparator<Child> NODE_COMPARATOR = Comparator.comparing(Child::getKey);
	public static final int MIN_KEY_VERSION = 1;

	protected XMLNode(P parent, String name) {
		super(name);
		this.parent = parent;
	}

	public P getParent() {
		return parent;
	}

	/**
	 * Subclasses must override this to return true before addGuidKey can be called; with the
	 * default, addGuidKey throws.
	 */
	protected boolean supportsGuidKeyVersioning() {
		return false;
	}
	
	/**
	 * Versions must be at least MIN_KEY_VERSION and must be unique. The map is created lazily, so
	 * nodes without history keep it null, and the TreeMap keeps versions ascending for
	 * marshallKeyHistory.
	 */
	public void addGuidKey(int version, GuidSupplier guidKey) {
		// Only track GUID key file history if supported.
		if (!supportsGuidKeyVersioning()) {
			throw new IllegalArgumentException("GUID key versioning not supported for objects of type " + getClass().getSimpleName());
		}
		
		if (guidKeysByVersion == null) {
			guidKeysByVersion = new TreeMap<>();
		}
		
		Preconditions.checkArgument(version >= MIN_KEY_VERSION, "Invalid version: %s", version);
		Preconditions.checkArgument(!guidKeysByVersion.containsKey(version), "Key version %s is already defined: %s", version, guidKeysByVersion.get(version));
		Preconditions.checkNotNull(guidKey);
	
		guidKeysByVersion.put(version, guidKey);
	}

	/**
	 * This climbs parent links until it finds a Root. It returns null if the chain ends in a null
	 * parent, and throws if it reaches a node that is neither Root nor Child.
	 */
	public Root getRoot() {
		Node node = this;
		while (node != null) {
			if (node instanceof Root) {
				return (Root) node;
			}
			if (node instanceof Child) {
				node = ((Child) node).getParent();
			} else {
				throw new IllegalArgumentException("Unexpected node class: " + node.getClass().getName());
			}
		}
		return null;
	}

    /**
     * This is null when the node is not attached to a Root, and that null is passed on to
     * MarshallingUtil.
     */
    private MarshallingCache getMarshallingCache() {
    	Root root = getRoot();
    	return (root == null) ? null : root.getMarshallingCache();
    }

    @Override
	protected final void marshallExtendedAttributes(Writer writer, int tabs)
			throws IOException, SchemaException {
		@SuppressWarnings("cast")
		Map<Field,Object> attributes = MarshallingUtil.extractFieldValues(
        		this, ExtendedAttribute.class, (MarshallingCache) getMarshallingCache());
		// An empty extraction writes no ExtendedAttributes element at all.
		if (attributes.isEmpty()) {
			return;
		}
		addTabulation(writer, tabs);
		writer.append('<').append(EXTENDED_ATTRIBUTES_TAG).append('>');		
		writer.append(lineSeperator);

		// Output attributes in alphabetical order.
		SortedMap<String, Field> fieldsByAttributeName = new TreeMap<>(AlphaNumericComparator.CASE_INSENSITIVE);
		// Duplicates are judged by the sorted map's comparator, so two fields resolving to the
		// same attribute name raise SchemaException instead of one silently replacing the other.
		for (Field field: attributes.keySet()) {
			String attributeName = createAttributeName(field);
			// Ensure no duplicates.
			if (fieldsByAttributeName.containsKey(attributeName)) {
				throw new SchemaException("Found duplicate attributes: " + attributeName);
			}
			fieldsByAttributeName.put(attributeName, field);
		}
		
		for (Map.Entry<String, Field>e: fieldsByAttributeName.entrySet()) {
			String attributeName = e.getKey();
			Field field = e.getValue();
			Object value = attributes.get(field);
			// Formatting applies only to non-null values whose annotation gives a format
			// specifier. The result is a String, so a formatted Capacity no longer takes the
			// Capacity branch below.
			if (value != null) {
				ExtendedAttribute extendedAttribute = field.getAnnotation(ExtendedAttribute.class);
				if (extendedAttribute != null) {
					String formatSpecifier = extendedAttribute.formatSpecifier();
					if (StringUtils.isNotEmpty(formatSpecifier)) {
						// Do not use user-specific locale.
						value = String.format((Locale) null, formatSpecifier, value);
					}
				}
			}
			addTabulation(writer, tabs+1);
			writer.append('<').append(attributeName).append(' ');			
			// Unformatted Capacity values are written together with the unit declared on the
			// field's annotation.
			if (value instanceof Capacity) {
				Capacity capacity = (Capacity) value;
				addAttribute(writer, EXTENDED_ATTRIBUTE_VALUE, capacity, field.getAnnotation(ExtendedAttribute.class).unit());
			} else {
				addAttribute(writer, EXTENDED_ATTRIBUTE_VALUE, value);
			}
			writer.append("/>");	
			writer.append(lineSeperator);
		}
		addTabulation(writer, tabs);
		writer.append("</").append(EXTENDED_ATTRIBUTES_TAG).append('>');
		writer.append(lineSeperator);
	}

	@Override
	public String toString() {
		return getKey().toString();
	}
	
	/**
	 * For example, a field named TotalSize whose annotation gives no name becomes totalSize, while
	 * a non-empty annotation name is returned unchanged.
	 */
	public static String createAttributeName(Field field) {
		ExtendedAttribute extendedAttribute = field.getAnnotation(ExtendedAttribute.class);
		if ((extendedAttribute != null) && StringUtils.isNotEmpty(extendedAttribute.name())) {
			return extendedAttribute.name();
		}
    	// By default use java field name with first letter as lowercase
		// (Java field naming convention says to use camel case)
    	String fieldName = field.getName();
    	StringBuilder attributeName = new StringBuilder(fieldName.length());
    	attributeName.append(Character.toLowerCase(fieldName.charAt(0)));
    	if (fieldName.length() > 1) {
    		attributeName.append(fieldName, 1, fieldName.length());
    	}	
    	return attributeName.toString();
	}

	@Override
	protected void marshallKeyHistory(Writer writer) throws IOException {
		
		if (!shouldReportKeyHistory()) {
			return;
		}

		// Passing shouldReportKeyHistory means the map holds at least two versions, so lastEntry
		// is the highest one. The current key must be a GuidSupplier returning the same GUID, or
		// an IllegalStateException is thrown.
		GuidSupplier latestKey = guidKeysByVersion.lastEntry().getValue();
		Key currentKey = getKey();
		Preconditions.checkState(currentKey instanceof GuidSupplier, "Key %s must implement GuidSupplier", currentKey.getClass().getSimpleName());
		Preconditions.checkState(Objects.equals(latestKey.get(), ((GuidSupplier) currentKey).get()), "Current key %s is not the latest key %s in %s", currentKey, latestKey, getClass().getSimpleName());

		// The attributes are written in ascending version order; for example, versions 1 and 3
		// give GuidKey1 and GuidKey3.
		for (Map.Entry<Integer, GuidSupplier> entry: guidKeysByVersion.entrySet()) {
			int version = entry.getKey();
			String guidKey = entry.getValue().get();
			addAttribute(writer, ATTRIBUTE_GUID_KEY_PREFIX + version, guidKey);
		}
	}

	/**
	 * Determines whether this node should include its key history in the
	 * OCIE XML output, i.e. whether at least two GUID key versions are known.
	 * 
	 * @return whether the key history should be output.
	 */
	protected boolean shouldReportKeyHistory() {
		return CollectionUtils.size(guidKeysByVersion) >= 2;
	}

	@Override
	protected void marshallTags(Writer writer, int tabs) throws IOException, SchemaException {

		// getTags may signal with a SchemaException that this node type has no Tags. Only that
		// message is swallowed, leaving no output, and any other SchemaException propagates.
		try {
    		Tags tags = getTags();
    		// An empty tag collection writes no Tags element.
    		if (tags.isEmpty()) {
    			return;
    		}
    		addTabulation(writer, tabs);
    		writer.append('<').append("Tags").append('>');
    		writer.append(lineSeperator);
    		for (Tag tag: tags) {
    			addTabulation(writer, tabs+1);
    			writer.append('<').append("Tag").append(' ');
    			addAttribute(writer, "Key", tag.key);
    			addAttribute(writer, "Value", tag.getTagValue());
    			writer.append("/>").append(lineSeperator);
    		}
    		addTabulation(writer, tabs);
    		writer.append("</").append("Tags").append('>');
    		writer.append(lineSeperator);
		} catch (SchemaException se) {
			String message = se.getMessage();
			if (!message.startsWith("Annotation Tags not supported for ")) {
				throw se;
			}
		}
	}

	/**
	 * Writes a container named nodeName plus "s" holding one element per key, in the set's
	 * iteration order. For example, nodeName Port and attributeName wwn give Ports wrapping Port
	 * wwn="..." children. Keys are attribute-escaped, and an empty set writes nothing.
	 */
	public void marshallKeys(Writer writer, int tabs, Set<String> keys, String nodeName, String attributeName) throws IOException {

		if (keys.isEmpty()) {
			return;
		}

		String nodesName = nodeName + "s";
		addTabulation(writer, tabs);
		writer.append("<").append(nodesName).append(">").append(lineSeperator);
		for (String key : keys) {
			addTabulation(writer, tabs + 1);
			writer.append("<").append(nodeName).append(" ")
					.append(attributeName).append("=\"").append(XmlUtils.escapeAttribute(key)).append("\" />")
					.append(lineSeperator);
		}
		addTabulation(writer, tabs);
		writer.append("</").append(nodesName).append(">").append(lineSeperator);
	}

}
