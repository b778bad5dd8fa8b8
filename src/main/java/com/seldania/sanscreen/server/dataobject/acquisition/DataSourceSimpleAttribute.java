/*
 * Generic base that holds a typed current value and a default value for one data source attribute.
 * The string forms use toString and give null when unset. prepareValueForDatabase returns the
 * string value unless a subclass overrides it, as the string attribute does to encrypt it.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

public abstract class DataSourceSimpleAttribute<T> extends DataSourceAttribute
{

    private T value;
    private T defaultValue;

    protected DataSourceSimpleAttribute()
    {
    }

    protected DataSourceSimpleAttribute(AttributeType type, String name, String description, String label,
            String role, boolean editable, boolean encrypt, int guiorder, T defaultValue, boolean isAdvanced,
            boolean isCloneable, boolean isBulkEditable)
    {
        super(type, name, description, label, role, editable, encrypt, guiorder, 
                isAdvanced, isCloneable, isBulkEditable);
        // Only the default is stored; the current value stays null until setValue or
        // setValueFromString is called.
        this.defaultValue = defaultValue;
    }
    
    protected DataSourceSimpleAttribute(DataSourceSimpleAttribute<T> original)
    {
        super(original);
        // Copies the references to value and default along with the base fields; the list
        // attribute uses this to give each row its own attribute objects.
        this.value = original.value;
        this.defaultValue = original.defaultValue;
    }

    public T getValue()
    {
        return value;
    }

    public void setValue(T value)
    {
        this.value = value;
    }

    @Override
    public abstract void setValueFromString(String value) throws IllegalArgumentException;

    public T getDefaultValue()
    {
        return defaultValue;
    }

    @Override
    public String getValueAsString()
    {
        if (value != null)
        {
            return value.toString();
        }

        return null;
    }

    public String prepareValueForDatabase(AcquisitionUnitNew au)
    {
        // The acquisition unit is not used here; overrides can use it, for example for its public
        // key.
        return this.getValueAsString();
    }

    @Override
    public String getDefaultValueAsString()
    {
        if (defaultValue != null)
        {
            return defaultValue.toString();
        }

        return null;
    }

}
