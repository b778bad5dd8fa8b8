package com.seldania.sanscreen.acquisition.schema;

import com.seldania.sanscreen.acquisition.common.AlphaNumericComparator;
import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.google.common.base.Preconditions;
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
 * Base class for the child elements of the XML object model. Each node has a parent and a key, and marshalls its
 * extended attributes, tags and GUID key history.
 *
 * @param <P> The parent type.
 * @see BaseXMLNode
 */
public abstract class XMLNode<P extends Node> extends BaseXMLNode implements Child<P> {

    /** The name of the ExtendedAttributes tag **/
    public static final String EXTENDED_ATTRIBUTES_TAG = "ExtendedAttributes";

    /** The name of the EA value declaration **/
    public static final String EXTENDED_ATTRIBUTE_VALUE = "Value";

    /** The name of the prefix for GUID key version attributes. */
    public static final String ATTRIBUTE_GUID_KEY_PREFIX = "GuidKey";

    /**
     * Compares nodes by their keys.
     */
    public static final Comparator<Child> NODE_COMPARATOR = Comparator.comparing(Child::getKey);

    /** The minimum valid key version. */
    public static final int MIN_KEY_VERSION = 1;

    /** The parent node. */
    private final P parent;

    /**
     * The set of GUID keys, by version. This is null by default, and is lazily initialized as needed. It is used only
     * if the {@linkplain #supportsGuidKeyVersioning() subclass supports GUID key versioning}, and it is initialized
     * using the {@link #addGuidKey} method. It only gets included in the marshalled output if
     * {@link #shouldReportKeyHistory()} returns true.
     */
    private TreeMap<Integer, GuidSupplier> guidKeysByVersion = null;

    protected XMLNode(P parent, String name) {
        super(name);
        this.parent = parent;
    }

    @Override
    public P getParent() {
        return parent;
    }

    /**
     * Determines whether this class supports GUID key versioning. This is disabled by default. To enable versioning,
     * this method must be overridden to return true, and at least one version must be added via the
     * {@link #addGuidKey} method.
     *
     * @return True if this class supports GUID key versioning.
     */
    protected boolean supportsGuidKeyVersioning() {
        return false;
    }

    /**
     * Adds a GUID key supplier for the given version. This can be used by any object that supports GUID key versioning
     * via the {@link #supportsGuidKeyVersioning()} method. If version-reporting is enabled, the GUID returned for the
     * latest version <i>must</i> always match the current {@link Key} object instance returned by this object.
     *
     * @param version The GUID key version. Must be at least {@value #MIN_KEY_VERSION} and not already defined.
     * @param guidKey The GUID key supplier, which is used to get the {@link String} representation of the key.
     */
    public void addGuidKey(int version, GuidSupplier guidKey) {
        // The support check runs first, so unsupported node types never create the version map.
        if (!supportsGuidKeyVersioning()) {
            throw new IllegalArgumentException(
                    "GUID key versioning not supported for objects of type " + getClass().getSimpleName());
        }
        if (guidKeysByVersion == null) {
            // Created only on the first add, so nodes that never add a key carry no map.
            guidKeysByVersion = new TreeMap<>();
        }
        // The following checks are to assure the data is as we expect.

        Preconditions.checkArgument(version >= MIN_KEY_VERSION, "Invalid version: %s", version);
        // Each version can be defined once. The message shows the supplier already held for that
        // version.
        Preconditions.checkArgument(!guidKeysByVersion.containsKey(version), "Key version %s is already defined: %s",
                version, guidKeysByVersion.get(version));

        com.google.common.base.Preconditions.checkNotNull(guidKey);

        guidKeysByVersion.put(version, guidKey);
    }

    /**
     * Gets the root node for this element.
     *
     * @return The root node for this element. If there is none, returns null.
     */
    public Root getRoot() {
        // Walks up through parents until a Root is found. A null parent yields null. A node that
        // is neither Root nor Child ends the walk with an exception.
        Node node = this;
        while (node != null) {
            if (node instanceof Root) {
                return (Root) node;
            }
            if (node instanceof Child) {
                node = ((Child<?>) node).getParent();
            } else {
                throw new IllegalArgumentException("Unexpected node class: " + node.getClass().getName());
            }
        }
        return null;
    }

    /**
     * Obtains the cache from the root node, if any.
     */
    private MarshallingCache getMarshallingCache() {
        Root root = getRoot();
        // With no root, field extraction runs without a cache.
        return root == null ? null : root.getMarshallingCache();
    }

    /**
     * Handles all extended attributes marshalling.
     */
    @Override
    protected final void marshallExtendedAttributes(Writer writer, int tabs) throws IOException, SchemaException {
        Map<Field, Object> attributes = MarshallingUtil.extractFieldValues(this, ExtendedAttribute.class,
                getMarshallingCache());
        // With no annotated fields, not even the wrapper element is written.
        if (attributes.isEmpty()) {
            return;
        }

        // Step 1 -- Add the <ExtendedAttributes> tag.
        addTabulation(writer, tabs);
        writer.append('<').append(EXTENDED_ATTRIBUTES_TAG).append('>');
        writer.append(lineSeperator);

        // Step 2 -- Sort the fields by attribute name
        SortedMap<String, Field> fieldsByAttributeName = new TreeMap<>(AlphaNumericComparator.CASE_INSENSITIVE);
        // Two fields whose names are equal under this comparator are rejected, since one would
        // otherwise hide the other.
        for (Field field : attributes.keySet()) {
            final String attributeName = createAttributeName(field);
            if (fieldsByAttributeName.containsKey(attributeName)) {
                throw new SchemaException("Found duplicate attributes: " + attributeName);
            }
            fieldsByAttributeName.put(attributeName, field);
        }
        // Step 3 -- Write the Value tag with the associated value object.
        for (Map.Entry<String, Field> e : fieldsByAttributeName.entrySet()) {
            String attributeName = e.getKey();
            Field field = e.getValue();
            Object value = attributes.get(field);

            // Check if we need to use to print a particular format.
            if (value != null) {
                ExtendedAttribute extendedAttribute = field.getAnnotation(ExtendedAttribute.class);
                if (extendedAttribute != null) {
                    String formatSpecifier = extendedAttribute.formatSpecifier();
                    if (StringUtils.isNotEmpty(formatSpecifier)) {

                        // A null Locale applies no localization, so e.g. "%.2f" always uses '.' as
                        // the decimal separator.
                        value = String.format((Locale) null, formatSpecifier, value);
                    }
                }
            }

            // The initial Attribute name.
            addTabulation(writer, tabs + 1);
            // Each attribute becomes its own self-closing element named after the attribute, with
            // the value in a Value attribute.
            writer.append('<').append(attributeName).append(' ');

            // Handle Attributes annotated as a Capacity.
            if (value instanceof Capacity) {
                addAttribute(writer, EXTENDED_ATTRIBUTE_VALUE, (Capacity) value,
                        field.getAnnotation(ExtendedAttribute.class).unit());
            } else {
                addAttribute(writer, EXTENDED_ATTRIBUTE_VALUE, value);
            }
            writer.append("/>");
            writer.append(lineSeperator);
        }

        // Step 4 -- Finish with the closing tag.
        addTabulation(writer, tabs);
        writer.append("</").append(EXTENDED_ATTRIBUTES_TAG).append('>');
        writer.append(lineSeperator);
    }

    @Override
    public String toString() {
        return getKey().toString();
    }

    /**
     * Generate the name for an attribute. This is the Java bean property name of the field, unless the
     * {@linkplain ExtendedAttribute annotation} for the field specifies a different name.
     *
     * @param field The extended attribute annotated field.
     *
     * @return The name to use for the attribute in the XML.
     */
    public static String createAttributeName(Field field) {
        ExtendedAttribute extendedAttribute = field.getAnnotation(ExtendedAttribute.class);
        if (extendedAttribute != null) {
            if (StringUtils.isNotEmpty(extendedAttribute.name())) {
                return extendedAttribute.name();
            }
        }
        // Only the first character is lowered: "SerialNumber" becomes "serialNumber" and "URL"
        // becomes "uRL". A Java field name always has at least one character.
        String fieldName = field.getName();
        StringBuilder attributeName = new StringBuilder(fieldName.length());
        attributeName.append(Character.toLowerCase(fieldName.charAt(0)));
        if (fieldName.length() > 1) {
            attributeName.append(fieldName, 1, fieldName.length());
        }
        return attributeName.toString();
    }

    /**
     * Marshalls the guid keys if they have been set up.
     *
     * @param writer The writer.
     * @throws IOException
     */
    @Override
    protected void marshallKeyHistory(Writer writer) throws IOException {
        if (!shouldReportKeyHistory()) {
            return;
        }
        // Step 1 -- Validate that the most recent item is consistent with the current key.
        // If it isn't, it is because something changed the key instantiation without letting
        // us know about it.
        GuidSupplier latestKey = guidKeysByVersion.lastEntry().getValue();
        Key currentKey = getKey();
        Preconditions.checkState(currentKey instanceof GuidSupplier, "Key %s must implement GuidSupplier",
                currentKey.getClass().getSimpleName());
        // The highest version's GUID must equal the current key's GUID. If not,
        // IllegalStateException is thrown before any attribute is written.
        Preconditions.checkState(Objects.equals(latestKey.get(), ((GuidSupplier) currentKey).get()),
                "Current key %s is not the latest key %s in %s", currentKey, latestKey, this.getClass().getSimpleName());

        // Step 2 -- Write out the keys in version order.
        for (Map.Entry<Integer, GuidSupplier> entry : guidKeysByVersion.entrySet()) {
            int version = entry.getKey();
            String guidKey = entry.getValue().get();
            // Writes GuidKey1, GuidKey2, ... in ascending version order.
            addAttribute(writer, ATTRIBUTE_GUID_KEY_PREFIX + version, guidKey);
        }
    }

    /**
     * Indicates if guid key history should be marshalled, or not. This defaults to true if we have two or more key
     * history values. Sub-classes should override this if necessary.
     *
     * @return True if key history should be marshalled.
     */
    protected boolean shouldReportKeyHistory() {
        return CollectionUtils.size(guidKeysByVersion) >= 2;
    }

    @Override
    protected void marshallTags(Writer writer, int tabs) throws IOException, SchemaException {

        try {
            Tags tags = getTags();
            // Any other SchemaException from getTags is rethrown below.
            if (tags.isEmpty()) {
                return;
            }
            // Step 1 -- Add the <Tags> tag.
            addTabulation(writer, tabs);
            writer.append('<').append("Tags").append('>');
            writer.append(lineSeperator);

            // Tags are written in key order, as the backing TreeMap returns them.
            for(Tag tag : tags) {

                // One element per tag.
                addTabulation(writer, tabs + 1);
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
            // Only the "Annotation Tags not supported for " case is treated as a node without tags
            // and skipped. Every other SchemaException propagates.
            if (!message.startsWith("Annotation Tags not supported for ")) {
                throw se;
            }
        }

    }

    public void marshallKeys(Writer writer, int tabs, Set<String> keys, String nodeName, String attributeName)
            throws IOException {

        // An empty set writes nothing, not even the wrapper element.
        if (keys.isEmpty()) {
            return;
        }

        // The wrapper name is formed by appending "s", e.g. "Port" gives <Ports>. Each key becomes
        // <Port attr="..." /> with the key escaped.
        String nodesName = nodeName + "s";

        addTabulation(writer, tabs);
        writer.append("<").append(nodesName).append(">").append(lineSeperator);

        for (String key : keys) {
            addTabulation(writer, tabs + 1);
            writer.append("<").append(nodeName).append(" ").append(attributeName).append("=\"")
                    .append(XmlUtils.escapeAttribute(key)).append("\" />").append(lineSeperator);
        }

        addTabulation(writer, tabs);
        writer.append("</").append(nodesName).append(">").append(lineSeperator);
    }
}
