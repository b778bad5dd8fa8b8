/*
 * Boolean attribute that fixes the type to BOOLEAN and parses its value from a string.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

public class DataSourceBooleanAttribute extends DataSourceSimpleAttribute<Boolean> {
    private static final long serialVersionUID = 1L;

    public DataSourceBooleanAttribute(String name, String description, String label, String role, boolean editable,
                                      boolean encrypt, int guiorder, Boolean defaultValue, boolean isAdvanced, boolean isCloneable, boolean isBulkEditable) {
        super(AttributeType.BOOLEAN, name, description, label, role, editable, encrypt, guiorder, defaultValue, isAdvanced, isCloneable, isBulkEditable);
    }

    private DataSourceBooleanAttribute() {
    }

    /**
     * Copies the metadata and value through DataSourceSimpleAttribute's copy constructor.
     */
    DataSourceBooleanAttribute(DataSourceSimpleAttribute<Boolean> source) {
        super(source);
    }
    @Override
    public void setValueFromString(final String valueStr) throws IllegalArgumentException {
        // Boolean.parseBoolean is true only for "true" in any case, so null, "1" and "yes" all set
        // false, and it never throws.
        super.setValue(Boolean.parseBoolean(valueStr));
    }
}
