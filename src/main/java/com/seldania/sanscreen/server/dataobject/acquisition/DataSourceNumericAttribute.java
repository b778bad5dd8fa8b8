/*
 * Base for numeric attributes with optional lower and upper bounds. setValue clamps an
 * out-of-range value to the nearer bound and logs a warning rather than rejecting it. The copy
 * constructor carries the bounds into the copy.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class DataSourceNumericAttribute<T extends Number> extends DataSourceSimpleAttribute<T>
{

    private static final Logger logger = LogManager.getLogger();

    /**
     * A null bound means no limit on that side.
     */
    private T min;
    private T max;

    protected DataSourceNumericAttribute()
    {
    }

    protected DataSourceNumericAttribute(AttributeType type, String name, String description, String label, String role,
            boolean editable, boolean encrypt, int guiorder, T defaultValue, T min, T max, boolean isAdvanced,
            boolean isCloneable, boolean isBulkEditable)
    {
        super(type, name, description, label, role, editable, encrypt, guiorder, defaultValue, 
                isAdvanced, isCloneable, isBulkEditable);
        this.min = min;
        this.max = max;
    }
    
    DataSourceNumericAttribute(DataSourceNumericAttribute<T> original) 
    {
        super(original);
        this.min = original.min;
        this.max = original.max;
    }

    public T getMin()
    {
        return min;
    }

    public T getMax()
    {
        return max;
    }

    @Override
    public void setValue(T value)
    {
        if (value != null)
        {
            // Bounds are compared as float values; with min 1 and max 10, 0 is stored as 1, 15 as
            // 10 and 5 unchanged. The min check runs first, so if min exceeds max a low value
            // still gets min.
            if (min != null && value.floatValue() < min.floatValue())
            {
                super.setValue(min);
                logger.warn("Value " + value + " must be at least the minimum of " + getMin()
                        + ". Assigning the minimum value to the property " + this.getName());
            }
            else if (max != null && value.floatValue() > max.floatValue())
            {
                super.setValue(max);
                logger.warn("Value " + value + " cannot be more than the maximun of " + getMax()
                        + ". Assigning the maximum value to the property " + this.getName());
            }
            else
            {
                super.setValue(value);
            }
        }
        else
        {
            // Null skips the bound checks and clears the value.
            super.setValue(null);
        }
    }
}
