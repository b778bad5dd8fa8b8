/*
 * Writes a node tree as indented XML by reflection: fields annotated NodeAttribute become
 * attributes and fields annotated NodeChild become nested elements, all read through the root's
 * shared MarshallingCache. marshallNode writes one element, marshallAttributes fills its start
 * tag, and marshallChildren sends each child value to a nested node, a wrapped NodeSet, or a list
 * of single-attribute elements. checkIntegrityOfChildren walks the same child fields depth-first
 * to validate the tree. Every line ends with the platform line separator, and each level is
 * indented one tab deeper.
 */
package com.seldania.sanscreen.acquisition.schema2;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.reflect.MarshallingUtil;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema2.collect.NodeSet;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class XmlNode implements Node, Serializable {

    /**
     * This is platform-dependent, so output lines end with \r\n on Windows and \n elsewhere.
     */
    protected static final String lineSeperator = System.getProperty("line.separator");

    private static final long serialVersionUID = 1869470788360655549L;

    private final String nodeName;
    
    protected XmlNode(String name) {
        nodeName = name;
    }
    
    public final String getNodeName() {
        return nodeName;
    }

    /**
     * Get the root node aka the piece of data that is marshalled on its own.
     * 
     * @return the root node
     */
    protected abstract XmlRootNode getRootNode();

    /**
     * Writes this element at the given tab depth; for example, at tabs 1 with no children it
     * writes a tab, "<name", its attributes and " />".
     */
    protected void marshallNode(final Writer writer, final int tabs) throws IOException, SchemaException {

        // new node
        addTabulation(writer, tabs);
        writer.append("<");
        writer.append(getNodeName());

        marshallAttributes(writer);

        // A node whose child map is empty is written self-closing; otherwise its children go one
        // tab deeper between the start and end tags.
        if (hasChildren()) {
            // Child exists -> end the node and recursively marshall children
            writer.append(">");
            writer.append(lineSeperator);

            marshallChildren(writer, tabs + 1);
            addTabulation(writer, tabs);
            writer.append("</");
            writer.append(getNodeName());
            writer.append(">");
            writer.append(lineSeperator);

        } else {
            // No child exists -> end the node
            writer.append(" />");
            writer.append(lineSeperator);
        }

    }
    
    /**
     * Fields are read through the root's cache, so each call first walks up the parent chain to
     * the root.
     */
    private Map<Field, Object> getNodeChildren() {
        return MarshallingUtil.extractFieldValues(this, NodeChild.class, getRootNode().getMarshallingCache());
    }

    /**
     * Subclasses may override this to choose between the self-closing and open/close forms in
     * marshallNode.
     */
    protected boolean hasChildren() {
        return hasNodeChild();
    }
    
    protected boolean hasNodeChild() {
        return !getNodeChildren().isEmpty();
    }

    /**
     * Writes each annotated field as name="value"; a SchemaException is thrown as soon as two
     * fields map to the same attribute name, after the earlier attributes have already been
     * written.
     */
    protected void marshallAttributes(final Writer writer) throws IOException, SchemaException {
        Map<Field, Object> attributes = MarshallingUtil.extractFieldValues(this, NodeAttribute.class, getRootNode().getMarshallingCache());
        Set<String> attributeNames = new HashSet<>(attributes.size());
        for(Map.Entry<Field, Object> e : attributes.entrySet()) {
            final Field field = e.getKey();
            final String attributeName = createAttributeName(field);
            if (attributeNames.contains(attributeName)) {
                throw new SchemaException("Found duplicate attributes: " + attributeName);
            }
            attributeNames.add(attributeName);
            final Object value = e.getValue();
            // Capacity values are converted to the unit named on the field's annotation, BYTE by
            // default, and written as a number.
            if (value instanceof Capacity) {
                addAttribute(writer, attributeName, (Capacity) value, field.getAnnotation(NodeAttribute.class).unit());
            } else {
                addAttribute(writer, attributeName, value);
            }
        }
    }

    /**
     * Uses the annotation's name when set; otherwise turns camelCase into lowercase hyphenated
     * words, so "serialNumber" becomes "serial-number" and "Name" becomes "-name".
     */
    protected String createAttributeName(final Field field)
    {
        final NodeAttribute nodeAttribute = field.getAnnotation(NodeAttribute.class);
        if (nodeAttribute != null && StringUtils.isNotEmpty(nodeAttribute.name())) {
            return nodeAttribute.name();
        }
        
        final String fieldName = field.getName();
        final StringBuilder attributeName = new StringBuilder(fieldName.length() + 10);
        final int len = fieldName.length();
        for(int i=0; i<len; ++i)
        {
            char c = fieldName.charAt(i);
            if (Character.isUpperCase(c))
            {
                attributeName.append('-');
                c = Character.toLowerCase(c);
            }
            attributeName.append(c);
        }
        return attributeName.toString();
    }
    
    protected final void addAttribute(final Writer writer, final String attributeName, final Object attributeValue) throws IOException {
        // A null value writes nothing at all, not even the attribute name.
        if (attributeValue == null) {
            return;
        }
        // The leading space separates this attribute from the tag name or from the previous
        // attribute.
        writer.append(' ');
        writer.append(attributeName);
        writer.append("=\"");
        writer.append(escape(attributeValue.toString()));
        writer.append('\"');
    }
    
    protected final void addAttribute(final Writer writer, final String attributeName, final Capacity capacity, final Capacity.Unit unit) throws IOException {
        if (capacity == null) {
            return;
        }
        writer.append(' ');
        writer.append(attributeName);
        writer.append("=\"");
        // Capacity numbers are written without escaping, unlike other attribute values.
        writer.append(String.valueOf(capacity.value(unit)));
        writer.append('\"');
    }

    /**
     * Children are written in the child map's iteration order.
     */
    protected void marshallChildren(final Writer writer, final int tabs) throws IOException, SchemaException {
        final Map<Field, Object> children = getNodeChildren();

        for(Map.Entry<Field, Object> e : children.entrySet()) {
            final Field field = e.getKey();
            final Object value = e.getValue();
            // Single child nodes are checked first, then NodeSets, then other collections; any
            // other value type raises SchemaException.
            if (value instanceof XmlChildNode<?>) {
                XmlChildNode<?> nodeChild = (XmlChildNode<?>)value;
                nodeChild.marshallNode(writer, tabs);
            }
            else if (value instanceof NodeSet<?,?>)
            {
                marshallNodeSet(writer, tabs, (NodeSet<?,?>)value, field);
            }
            else if (value instanceof Collection<?>)
            {
                marshallCollection(writer, tabs, (Collection<?>)value, field);
            }
            else
            {
                throw new SchemaException("Unable to marshall child: " + field.getName() + " of type: " + value.getClass().getName() + " on node of type: " + getClass().getName());
            }
        }
    }

    /**
     * Wraps the set's nodes in one element named by the annotation or, failing that, by the
     * NodeSet's class name; an empty set still writes the open and close tags.
     */
    protected void marshallNodeSet(final Writer writer, final int tabs, final NodeSet<?,?> nodeSet, final Field field) throws IOException, SchemaException
    {
        final NodeChild annotation = field.getAnnotation(NodeChild.class);
        String elementName = annotation.elementName();
        if (StringUtils.isEmpty(elementName))
        {
            elementName = nodeSet.getClass().getSimpleName();
        }
        
        addTabulation(writer, tabs);
        writer.append("<");
        writer.append(elementName);
        writer.append(">");
        writer.append(lineSeperator);

        for(Iterator<?> iterator = nodeSet.iterator(); iterator.hasNext();)
        {
            // Each set member must be an XmlChildNode, or the cast throws ClassCastException.
            XmlChildNode<?> node = (XmlChildNode<?>)iterator.next();
            node.marshallNode(writer, tabs + 1);
        }

        addTabulation(writer, tabs);
        writer.append("</");
        writer.append(elementName);
        writer.append(">");
        writer.append(lineSeperator);
    }
    
    protected void marshallCollection(final Writer writer, final int tabs, final Collection<?> collection, final Field field) throws IOException, SchemaException
    {
        // Null or empty collections write nothing, so the annotation names are only checked when
        // there is something to write.
        if ((collection == null) || (collection.size() == 0)) {
            return;
        }

        final NodeChild annotation = field.getAnnotation(NodeChild.class);
        final String elementName = annotation.elementName();
        final String attributeName = annotation.attributeName();
        if (StringUtils.isEmpty(elementName))
        {
            throw new SchemaException("Missing elementName for child " + field.getName());
        }
        if (StringUtils.isEmpty(attributeName))
        {
            throw new SchemaException("Missing attributeName for child " + field.getName());
        }

        // Writes one self-closing element per value: elementName "item", attributeName "id" and
        // values a, b give <item id="a" /> and <item id="b" />.
        for(Object obj : collection) {
            addTabulation(writer, tabs);
            writer.append("<");
            writer.append(elementName);
            writer.append(" ");
            writer.append(attributeName);
            writer.append("=\"");
            writer.append(escape(obj.toString()));
            writer.append("\" />");
            writer.append(lineSeperator);
        }
    }

    /**
     * Indents one tab per depth level; zero or negative depth writes no indentation.
     */
    protected static void addTabulation(final Writer writer, final int tabs) throws IOException {
        for(int i=0; i<tabs; ++i) {
            writer.append('\t');
        }
    }

    /**
     * Replaces the five XML special characters, so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     * All other characters pass through unchanged.
     */
    protected static String escape(final String unescapedString) {
        // The length is only a starting capacity; the builder grows when entities make the text
        // longer.
        StringBuilder escapedString = new StringBuilder(unescapedString.length());
        for(int i=0; i<unescapedString.length(); ++i)
        {
            char unescapeCharacter = unescapedString.charAt(i);
            switch (unescapeCharacter) {
                case '&':
                    escapedString.append("&amp;");
                    break;
                case '\'':
                    escapedString.append("&apos;");
                    break;
                case '\"':
                    escapedString.append("&quot;");
                    break;
                case '>':
                    escapedString.append("&gt;");
                    break;
                case '<':
                    escapedString.append("&lt;");
                    break;
                default:
                    escapedString.append(unescapeCharacter);
                    break;
            }
        }
        return escapedString.toString();
    }

	/**
	 * Validates depth-first: each child node runs checkIntegrity before its own children, and
	 * NodeSet members do the same, while plain value collections are skipped; the first
	 * IntegrityException stops the walk.
	 */
	void checkIntegrityOfChildren() throws IntegrityException {

        final Map<Field, Object> children = getNodeChildren();

        for(Map.Entry<Field, Object> e : children.entrySet())
        {
            final Object value = e.getValue();
            if (value instanceof XmlChildNode<?>) {
                XmlChildNode<?> nodeChild = (XmlChildNode<?>)value;
                nodeChild.checkIntegrity();
                nodeChild.checkIntegrityOfChildren();
            }
            else if (value instanceof NodeSet<?,?>)
            {
                NodeSet<?,?> nodeSet = (NodeSet<?,?>)value;
                for(Iterator<?> iterator = nodeSet.iterator(); iterator.hasNext();)
                {
                    XmlChildNode<?> node = (XmlChildNode<?>)iterator.next();
                    node.checkIntegrity();
                    node.checkIntegrityOfChildren();
                }
            }
        }
    }

}
