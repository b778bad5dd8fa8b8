/*
 * A float attribute that parses string input and renders whole numbers without a trailing ".0".
 * Null or empty input clears the value, and text that does not parse falls back to the default
 * with a warning. Both getValueAsString and getDefaultValueAsString pass through
 * removeZeroAfterDecimal.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import org.apache.log4j.Logger;

public class DataSourceFloatAttribute extends DataSourceNumericAttribute<Float> {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger("com.seldania.sanscreen.server.dataobject.acquisition");
    
    @SuppressWarnings("unused")
    private DataSourceFloatAttribute(){
        super();
    }
    
    public DataSourceFloatAttribute(String name, String description, String label, String role,  boolean editable, boolean encrypt, int guiorder, Float defaultValue, Float min,Float max, boolean isAdvanced, boolean isCloneable, boolean isBulkEditable){
        super(AttributeType.FLOAT, name, description, label, role, editable, encrypt, guiorder,defaultValue, min, max, isAdvanced, isCloneable, isBulkEditable);
    }

    DataSourceFloatAttribute(DataSourceFloatAttribute original) {
        super(original);
    }
    
    @Override
    public void setValueFromString(String value) throws IllegalArgumentException{
        //values that are not floats fall back to the default value
        if(value!= null && !value.equals("")) {
            try{
                // Float.parseFloat also accepts forms such as "1e3" and "NaN".
                float i = Float.parseFloat(value);
                setValue(Float.valueOf(i));
            }catch(NumberFormatException e){
                setValue(getDefaultValue());
                logger.warn("Value ["+value+"] is not a float value. A float value is required for property ["+getName()+"]. Assigning default value of "+getDefaultValue());
            }
        } else {
            setValue(null);
        }
    }
    
    @Override
    public String getValueAsString() {
        if(getValue()!=null) {
            String valueString = getValue().toString();
            // Example: 2.0f prints as "2.0" and is returned as "2", while 1.5f stays "1.5".
            return removeZeroAfterDecimal(valueString);
        } else {
            return null;
        }
    }
    
    @Override
    public String getDefaultValueAsString() {
        if(getDefaultValue()!=null) {
            String valueString = getDefaultValue().toString();
            return removeZeroAfterDecimal(valueString);
        } else {
            return null;
        }
    }    
    
    /**
     * Strips only an exact ".0" suffix, so "1.0E10" is kept as is because it ends in "E10".
     */
    private String removeZeroAfterDecimal(String valueString) {
        int valueLength = valueString.length();
        if(valueString.endsWith(".0")) {
            return valueString.substring(0, valueLength-2);
        } else {
            return valueString;
        }
    }
}
