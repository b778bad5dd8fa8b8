/*
 * Parses integer settings from text into a range-checked value: setValueFromString turns the text
 * into an Integer and hands it to the inherited setValue, which clamps it to the configured
 * minimum and maximum.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import org.apache.log4j.Logger;

public class DataSourceIntegerAttribute extends DataSourceNumericAttribute<Integer> {

    private static final long serialVersionUID = 1L;
    private final static Logger logger =
            Logger.getLogger("com.seldania.sanscreen.server.dataobject.acquisition");

    private DataSourceIntegerAttribute() {
    }

    public DataSourceIntegerAttribute(String name, String description, String label, String role,
            boolean editable, boolean encrypt, int guiorder, Integer defaultValue, Integer min,
            Integer max, boolean isAdvanced, boolean isCloneable, boolean isBulkEditable) {

        // Fixes the attribute type to INTEGER; the min and max given here are what later setValue
        // calls clamp against.
        super(DataSourceAttribute.AttributeType.INTEGER, name, description, label, role, editable,
                encrypt, guiorder, defaultValue, min, max, isAdvanced, isCloneable,
                isBulkEditable);
    }

    DataSourceIntegerAttribute(DataSourceIntegerAttribute original) {
        super(original);
    }

    @Override
    public void setValueFromString(String value) throws IllegalArgumentException {

        // Null and the empty string both clear the value to null rather than falling back to the
        // default.
        if (null != value && !value.equals("")) {

            try {

                // Integer.parseInt accepts no surrounding spaces or decimals, so " 5" or "5.0"
                // lands in the catch and yields the default; "42" with a maximum of 10 is stored
                // as 10.
                int i = Integer.parseInt(value);
                this.setValue(i);

            } catch (NumberFormatException e) {

                // This is just a warning, and assigning default value.
                this.setValue(this.getDefaultValue());

                logger.warn("Value " + value
                        + " is not an integer value as required for property " + this.getName()
                        + ". Assigning default value of " + this.getDefaultValue());
            }
        } else {

            this.setValue(null);
        }
    }
}
