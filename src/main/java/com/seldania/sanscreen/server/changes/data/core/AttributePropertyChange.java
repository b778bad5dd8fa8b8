package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

/**
 * Class for properties of typ Attribute-Type changes.
 * 
 *
 */
public class AttributePropertyChange extends PropertyChange {

	/**
	 * Fixed rather than generated, so serialized instances stay readable after a recompile as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * Attribute property change type.
     */
    public enum Property {
        DEVICE_ATTRIBUTE_CHANGE
    }

    @SuppressWarnings("unused")
	private AttributePropertyChange() {
        // empty    
    }
    
    /**
     * Constructor Construct a new AttributePropertyChange based on the
     * existing change.
     * 
     *
     * @param property the property
     * @param change the change
     */
    public AttributePropertyChange(Property property, Change change) {
        // The constant's name() is stored as the property string, so renaming a constant changes
        // what gets recorded.
        super(property.name(), change);
    }
}
