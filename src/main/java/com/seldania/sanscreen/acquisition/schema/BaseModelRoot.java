/*
 * Deprecated root node whose content is collected by the addMarshaling* methods into three
 * containers: named string attributes, plain children, and children grouped under a wrapper
 * element name. Subclasses fill these containers from addAttributesAndChildren, which marshall
 * runs before handing off to the inherited marshalling. The inherited marshalling then calls
 * marshallChildren, which writes what was collected. The Info, originator and originator-key
 * accessors all throw IllegalArgumentException.
 */
package com.seldania.sanscreen.acquisition.schema;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Deprecated
public abstract class BaseModelRoot extends RootXMLNode {

	/**
	 * TreeMap keeps attribute names sorted, so attributes are written in alphabetical order
	 * whatever the order they were added in.
	 */
	private final Map<String, String> stringAttributes = new TreeMap<String, String>();
	private final List<BaseXMLNode> children = new ArrayList<BaseXMLNode>();
	/**
	 * Grouped children keyed by wrapper element name, written in sorted name order; each list
	 * keeps insertion order.
	 */
	private final Map<String, List<BaseXMLNode>> childrenUnderNode = new TreeMap<String, List<BaseXMLNode>>();
    
	// description: The Abstract method call to subclasses to add attributes and children according to this class structure
    abstract public void addAttributesAndChildren() throws SchemaException;
	
    @Override
    public void marshall(Writer writer) throws IOException, SchemaException {
        // The containers are never cleared, so a second marshall call runs
        // addAttributesAndChildren again on the filled containers; a repeated attribute name then
        // throws SchemaException.
        addAttributesAndChildren();
        super.marshall(writer);
    }
    
    
    @Override
    protected final void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        
    	// Output order is: inherited children first, then attributes, then plain children, then
    	// the grouped sections.
    	super.marshallChildren(writer, tabs);

    	for (Map.Entry<String, String> entry : stringAttributes.entrySet()) {
    	    // A null attribute value writes nothing, because addAttribute returns early on null.
    	    addAttribute(writer, entry.getKey(), entry.getValue());
    	}
    	for (BaseXMLNode child: children) {
    		addChild(writer, child, tabs);
    	}
    	for (Map.Entry<String, List<BaseXMLNode>> entry: childrenUnderNode.entrySet()) {
    	    String nodeName = entry.getKey();
    	    Collection<BaseXMLNode> childList = entry.getValue();
    	    {
    	        // An empty list produces no wrapper element, because addAllChildrenUnderNode
    	        // returns without writing.
    	        addAllChildrenUnderNode(writer, nodeName, childList, tabs);
    	    }
    	}
    }

    // description:  Restrict clients to add attributes methods that are governed by a more specific set of semantics

    protected final void addMarshalingAttribute(String attributeName, String attributeValue) throws SchemaException {
        
        // A null name is rejected, but a null value is stored and later produces no output; a name
        // that was already added throws SchemaException.
        if (attributeName == null) {
            throw new SchemaException("model root attribute name can not be null");
        }
        
        if (stringAttributes.containsKey(attributeName)) {
            throw new SchemaException("model root attribute name can not exist more than once: " + attributeName);
        }
        
        stringAttributes.put(attributeName, attributeValue);
    }
    
    // description:  Restrict clients to add children to the root node using the following overloaded addMarshallingChildren methods
    protected final void addMarshalingChildren(Collection<? extends XMLNode> childList) throws SchemaException {
        
        if (childList == null) {
            throw new SchemaException("model root childList can not be null");
        }
        
        // Each element goes through addMarshalingChild, so a null element throws, while the
        // elements before it stay added.
        for(XMLNode child : childList) {
        	addMarshalingChild(child);
        }
    }
    

    protected final void addMarshalingChild(BaseXMLNode childNode) throws SchemaException {
        
        if (childNode == null) {
            throw new SchemaException("model root child can not be null");
        }
        
        children.add(childNode);
    }

    protected final void addMarshalingChildrenUnderNode(String nodeName, Collection<BaseXMLNode> childList) throws SchemaException {
            
        if (nodeName == null) {
            throw new SchemaException("model root child node name can not be null");
        }
        
        if (childList == null) {
            throw new SchemaException("model root child node list can not be null");
        }

        // Calls that repeat a nodeName append to one shared list; for example two calls of 2
        // children each under "Hosts" yield one Hosts element with 4 children.
        List<BaseXMLNode> list = this.childrenUnderNode.get(nodeName);
        
        if (list == null) {
            list = new ArrayList<BaseXMLNode>();
            childrenUnderNode.put(nodeName, list);
        }
        
        for (BaseXMLNode child : childList) {

            // Elements before a null one have already been appended when the exception is thrown.
            if (child == null) {
                throw new SchemaException("model root child node list element can not be null");
            }

            list.add(child);
        }
    }
    
    @Override
    public Info getInfo() {
        // Each of these overrides throws IllegalArgumentException unconditionally, so callers must
        // not use them on this root.
        throw new IllegalArgumentException("This is model root, not ODATA !");
    }
    
    @Override
    public OriginatorType getOriginatorType() {
        throw new IllegalArgumentException("This is model root, not ODATA !");
    }
    
    @Override
    public Originator getOriginator() {
        throw new IllegalArgumentException("This is model root, not ODATA !");
    }
    
    @Override
    public String getOriginatorKey() {
        throw new IllegalArgumentException("This is model root, not ODATA !");
    }
    
    @Override
    public void setOriginatorKey(String originatorKey) {
        throw new IllegalArgumentException("This is model root, not ODATA !");
    }
    
    public abstract String getKeyString();
}
