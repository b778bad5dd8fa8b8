/*
 * Base of the XML node tree, written out to an XmlWriter. marshall writes the opening tag and
 * attributes, then lets subclass hooks write extended attributes, tags and children one tab
 * deeper. It closes with "/>" when the hooks wrote nothing, or with an indented end tag otherwise.
 * Apart from the abstract marshallExtendedAttributes, the hooks do nothing by default, and
 * subclasses write their content with the addAttribute, addChild and addAllChildren helpers.
 */
package com.seldania.sanscreen.acquisition.schema;

import com.seldania.sanscreen.acquisition.common.XmlUtils;
import com.seldania.sanscreen.acquisition.common.XmlWriter;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

abstract public class BaseXMLNode {

	private final String nodeName;
    protected final static String lineSeperator = XmlWriter.LINE_SEPARATOR;
    
	protected BaseXMLNode(String name) {
		nodeName = name;
	}

	
	public final String getNodeName(){
		return nodeName;
	}

	//description: Marshall this node and its children onto a writer with tabulation to represent node depth
	protected void marshall(Writer writer, int tabs) throws IOException, SchemaException {
        addTabulation(writer, tabs);
		// The trailing space separates the name from the first attribute; each attribute written
		// by addAttribute also ends with a space.
		writer.append("<").append(getNodeName()).append(' ');

		marshallAttributes(writer);
        marshallKeyHistory(writer);

		// The writer passed in must be an XmlWriter, or this cast throws ClassCastException.
		XmlWriter xmlWriter = (XmlWriter)writer;	
		// The position recorded here is compared with the position after endTentativeCloseTag to
		// tell whether the body wrote anything.
		long pos = xmlWriter.startTentativeCloseTag();	
		marshallExtendedAttributes(xmlWriter, tabs+1);	
		marshallTags(xmlWriter, tabs+1);
		marshallChildren(xmlWriter, tabs+1);	
		xmlWriter.endTentativeCloseTag();

		// An unchanged position means the body was empty, so the element self-closes; otherwise
		// the end tag is indented at the node's own depth.
		if (xmlWriter.getPos() == pos) {
			xmlWriter.append("/>").append(lineSeperator);	
		} else {
            addTabulation(xmlWriter, tabs);

			xmlWriter.append("</").append(getNodeName()).append(">").append(lineSeperator);
		}
	}
	
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
    	// subclasses must implement if necessary	
	}

    
    protected void marshallKeyHistory(Writer writer) throws IOException {
    	// subclasses must implement if necessary	
    }

    
	protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {	
    	// subclasses must implement if necessary	
	}


    /**
     * Abstract, so every concrete node must implement it, even if only as an empty method.
     */
    protected abstract void marshallExtendedAttributes(Writer writer, int tabs) throws IOException, SchemaException;
	
	
	protected void marshallTags(Writer writer, int tabs) throws IOException, SchemaException {	
    	// subclasses must implement if necessary	
	}
	
	/**
	 * By default this throws; nodes that support tags must override it.
	 */
	public Tags getTags() throws SchemaException {
	    throw new SchemaException("Annotation Tags not supported for " + getClass().getSimpleName());
	}

	protected final void addAttribute(Writer writer, String attributeName, Object attributeValue) throws IOException {
		// A null value writes nothing, so optional attributes can be passed unconditionally; the
		// value's toString is escaped with XmlUtils.escapeAttribute.
		if (attributeValue == null) {
			return;
		}

		writer.append(attributeName);
		writer.append("=\"");
		writer.append(XmlUtils.escapeAttribute(attributeValue.toString()));
		writer.append("\" ");
	}
    
    
    protected final void addAttribute(Writer writer, String attributeName, Capacity capacity, Capacity.Unit unit) throws IOException {
        if (capacity == null) {
            return;
        }
        
        writer.append(attributeName);
        writer.append("=\"");
        // Writes the capacity converted to the given unit as a whole long number.
        writer.append(Long.toString(capacity.value(unit)));
        writer.append("\" ");
    }
	
    
	protected final void addAllChildren(Writer writer, Iterable<? extends BaseXMLNode> childList, int tabs) throws IOException, SchemaException {	
		Iterator<? extends BaseXMLNode> iterator = childList.iterator();
		while (iterator.hasNext()) {
			BaseXMLNode child = iterator.next();
			child.marshall(writer, tabs);
		}
	}

	
	protected final void addAllChildrenUnderNode(Writer writer, String nodeName, Iterable<? extends BaseXMLNode> childList, int tabs) throws IOException, SchemaException {
		
	    // A null or empty iterable writes no wrapper; otherwise the children sit one level deeper
	    // than the wrapper, for example wrapper at 2 tabs and children at 3.
	    if ((childList == null) || !childList.iterator().hasNext()) { 
			return;
		} 
		
	    addTabulation(writer, tabs);
		writer.append("<").append(nodeName).append(">").append(lineSeperator);

		addAllChildren(writer, childList , tabs+1);
		
		addTabulation(writer, tabs);
		writer.append("</").append(nodeName).append(">").append(lineSeperator);

	}
	
    
    protected final <N extends BaseXMLNode> void addAllChildrenUnderNode(
    		Writer writer, 
    		String nodeName, 
    		Collection<N> childList, 
    		int tabs, 
    		Comparator<N> comparator) throws IOException, SchemaException {
        
        // Sorts a copy, so the caller's collection keeps its order.
        List<N> sortedChildList = new ArrayList<>(childList);
        Collections.sort(sortedChildList, comparator);
        addAllChildrenUnderNode(writer, nodeName, sortedChildList, tabs);
    }
	
	
	protected final void addChild(Writer writer, BaseXMLNode childNode, int tabs) throws SchemaException, IOException {	
		// A null child is skipped without output.
		if (childNode == null) {
			return;
		}
		childNode.marshall(writer, tabs);
	}
	

	protected void addTabulation(Writer writer, int tabs) throws IOException {   
	    for (int i = 0; i < tabs; i++){
	        writer.append('\t');
	    }
	}
}
