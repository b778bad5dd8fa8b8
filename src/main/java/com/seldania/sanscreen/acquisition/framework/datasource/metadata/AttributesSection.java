/*
 * Builds a package's attribute definitions from its XML "properties" element and answers queries
 * over them. The constructor copies each "property" element's XML attributes into a map and turns
 * the map into an Attribute. A property of type "list" is instead expanded into one Attribute per
 * column, keyed LIST.<list>.0.<column>. Entries keep insertion order, so the name lists follow
 * document order.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.metadata;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Element;

class AttributesSection implements Serializable {

    private static final long serialVersionUID = 0L;
    /**
     * Keyed by attribute name; a later property with the same name replaces the earlier one but
     * keeps its original position.
     */
    private Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();

    public AttributesSection(Element rootElement) throws FrameworkException {

        Element properties = rootElement.getChild("properties");
        if (properties == null) {
            throw new FrameworkException("Missing element 'properties' from package definition");
        }
        for (Element property : (java.util.List<Element>) properties.getChildren("property")) {
        	
        	// A fresh map for each element, so attributes of one property never carry over to the
        	// next.
        	Map<String, String> map = new TreeMap<String, String>();
        	putPropertyAttributesInMap(property, map); 
        	String attributeType = map.get("type");
			// The list element itself gets no Attribute; only its columns are stored.
			if(attributeType != null && attributeType.equals("list")) {
				String listName = validatePropertyName(map.get("name"));
				for(Element column : (java.util.List<Element>) property.getChild("columns").getChildren("property")) {
					Map<String, String> columnAttributeMap = new TreeMap<String, String>();
					putPropertyAttributesInMap(column, columnAttributeMap);
					String columnName = validatePropertyName(columnAttributeMap.get("name"));
					// The column's name is rewritten so Attribute.getName matches the map key,
					// e.g. list "hosts" with column "ip" becomes LIST.hosts.0.ip.
					columnAttributeMap.put("name", "LIST." + listName + ".0." + columnName);
					attributes.put("LIST." + listName + ".0." + columnName, new Attribute(columnAttributeMap));
				}
			} else {
				// A property without a name attribute fails in the Attribute constructor, since
				// name is mandatory there.
				attributes.put(map.get("name"), new Attribute(map));
			}
        }
    }

	private void putPropertyAttributesInMap(Element property, Map<String, String> map)
			throws FrameworkException {
		for (org.jdom.Attribute attr : (java.util.List<org.jdom.Attribute>) property.getAttributes()) {
		    String key = attr.getName();
		    String value = attr.getValue();
		    map.put(key, value);
		}
	}
	
	public Map<String, Attribute> getAttributes() {
	    // Returns the live map, so changes made by callers affect this section.
	    return attributes;
	}
       
    public final Attribute getAttribute(String propertyName) {
        return attributes.get(propertyName);
    }
    
    
    public final Set<String> getAllAttributeNames() {
    	// keySet is a live view backed by the map.
    	return attributes.keySet();
    }
    
    public void setAttributeNotInDeployeeXML(String name, Attribute attribute) {
    	// Adds or replaces by name; a new name goes to the end of the order.
    	attributes.put(name, attribute);
    }
    
    /**
     * @return A displayable list of all mandatory property names that need to be set for
     * the session file. Note, excludes hidden properties, which are 
     * not displayed to the user in a wizard and deliver a default setting.
     */
    public final List<String> getMandatoryAttributeNames() {
        List<String> list = new ArrayList<String>();        
        for (Map.Entry<String,Attribute> entry : attributes.entrySet() ) {
            String attrName = entry.getKey();
        	Attribute attribute = entry.getValue();
            if ((attribute.isMandatory()) && (!attribute.isHidden()) )  {
                list.add(attrName);
            }
        }
        return list;
    }
    
    /**
     * @return A list of properties that should be displayed to the user, which excludes
     * only hidden ones
     */
    public final List<String> getNotHiddenAttributeNames() {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String,Attribute> entry : attributes.entrySet() ) {
            String attrName = entry.getKey();
			Attribute attribute = entry.getValue();
            if(!attribute.isHidden()) {
                list.add(attrName);
            }
        }
        return list;
    }
    
    /**
     * With includeHiddens false, hidden attributes are left out. Keys are Attribute names, so list
     * columns appear as LIST.<list>.0.<column>, and encrypted attributes contribute their stored
     * value rather than the mask used by toXML.
     */
    public Properties getDefaultProperties(boolean includeHiddens) throws FrameworkException {
        Properties defaultProperties = new Properties();
        
        for (Attribute attribute : attributes.values()) {
            if (!includeHiddens && attribute.isHidden()) {
                continue;
            } 
            defaultProperties.setProperty(attribute.getName(), attribute.getValue());
        }

        
        return defaultProperties;
    }
	
	private String validatePropertyName(String name) throws FrameworkException {
		if(name.matches("^([a-zA-Z] || \\.)")){
			throw new FrameworkException("property name format is illegal:" + name);
		}
		return name;
	}

}
