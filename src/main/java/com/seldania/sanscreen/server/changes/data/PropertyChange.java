/*
 * Holds one named property's before and after values for a change, keeping them in fields for the
 * getters and also as attributes on the inherited Change. The typed constructors turn boolean and
 * long values into strings first, so every stored value is text. The copy constructor takes its
 * values from an existing change instead.
 */
package com.seldania.sanscreen.server.changes.data;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.types.ChangeType;

/**
 * A change that references a property
 *
 */
public abstract class PropertyChange extends Change {

    private String property;
    private String oldValue;
    private String newValue;

    protected PropertyChange() {
    }

    public PropertyChange(ChangeType changeType, long time, String property, String oldValue, String newValue) {
        super(changeType, time);
        storeProperty(property, oldValue, newValue);
    }

    public PropertyChange(ChangeType changeType, long time, String property, boolean oldValue, boolean newValue) {
        super(changeType, time);
        // Values are kept as strings whatever their source type: a long 42 becomes "42" and a
        // boolean true becomes "true".
        storeProperty(property, String.valueOf(oldValue), String.valueOf(newValue));
    }

    public PropertyChange(ChangeType changeType, long time, String property, long oldValue, long newValue) {
        super(changeType, time);
        storeProperty(property, String.valueOf(oldValue), String.valueOf(newValue));
    }

    /**
     * Reads the values stored under "oldValue" and "newValue" on the given change, but takes the
     * property name from the argument. storeProperty is not called here, so this constructor adds
     * no attributes itself.
     */
    public PropertyChange(String fieldName, Change change) {
        super(change); // copy constructor

        property = fieldName;
        oldValue = change.getValue("oldValue");
        newValue = change.getValue("newValue");
    }

    public String getProperty() {
        return property;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    private void storeProperty(String property, String oldValue, String newValue) {
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;

        addAttribute("propertyName", this.property);
        addAttribute("oldValue", this.oldValue);
        addAttribute("newValue", this.newValue);
    }
}
