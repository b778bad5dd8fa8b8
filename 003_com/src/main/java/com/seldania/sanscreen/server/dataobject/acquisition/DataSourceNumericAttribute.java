/*
 * Holds an optional numeric lower and upper bound for a data source attribute and clamps non-null
 * values written through setValue into that range, logging a warning instead of rejecting
 * out-of-range input. Subclasses supply the concrete number type and the text parsing.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
abstract public class DataSourceNumericAttribute<T extends Number>
        extends DataSourceSimpleAttribute<T> {

    private final static Logger logger =
            Logger.getLogger("com.seldania.sanscreen.server.dataobject.acquisition");

    /**
     * Either bound may be null, which disables that side of the check.
     */
    private T min;
    private T max;

    protected DataSourceNumericAttribute() {
    }

    protected DataSourceNumericAttribute(DataSourceAttribute.AttributeType type, String name,
            String description, String label, String role, boolean editable, boolean encrypt,
            int guiorder, T defaultValue, T min, T max, boolean isAdvanced, boolean isCloneable,
            boolean isBulkEditable) {

        super(type, name, description, label, role, editable, encrypt, guiorder, defaultValue,
                isAdvanced, isCloneable, isBulkEditable);

        this.min = min;
        this.max = max;
    }

    /**
     * Copies the bound references along with the base attribute state.
     */
    DataSourceNumericAttribute(DataSourceNumericAttribute<T> original) {

        super(original);

        this.min = original.min;
        this.max = original.max;
    }

    public T getMin() {
        return min;
    }

    public T getMax() {
        return max;
    }

    @Override
    public void setValue(T value) {

        // If value is null, then leave it like that.
        if (null != value) {

            // Check if the passed value is below the minimum
            if (null != min && value.floatValue() < min.floatValue()) {

                super.setValue(min);

                logger.warn("Value " + value + " must be at least the minimum of " + this.getMin()
                        + ". Assigning the minimum value to the property " + this.getName());

                // Just a warning. Don't have to throw an exception
                return;
            }

            // Check if the passed value exceeds the maximum
            if (null != max && value.floatValue() > max.floatValue()) {

                super.setValue(max);

                logger.warn("Value " + value + " cannot be more than the maximun of " + this.getMax()
                        + ". Assigning the maximum value to the property " + this.getName());

                return;
            }

            super.setValue(value);
        } else {

            super.setValue(null);
        }

    }
}
