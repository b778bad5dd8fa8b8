/*
 * A string attribute limited to a sorted set of allowed values parsed from a semicolon-separated
 * string. setValueFromString accepts only exact members of that set; any other input, null
 * included, falls back to the default value and logs a warning.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class DataSourceEnumAttribute extends DataSourceSimpleAttribute<String> {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger("com.seldania.sanscreen.server.dataobject.acquisition");

    public Set<String> getEnums() {
        return enums;
    }
    
    /**
     * A TreeSet, so the allowed values are sorted and duplicates are dropped.
     */
    private final Set<String> enums;
    
    
    @SuppressWarnings("unused")
    private DataSourceEnumAttribute(){
        super();
        this.enums = null;
    }
    
    public DataSourceEnumAttribute(String name, String description, String label, String role, boolean editable, boolean encrypt, int guiorder, String defaultValue, String enumString, boolean isAdvanced, boolean isCloneable, boolean isBulkEditable){
        super(AttributeType.ENUM, name, description, label, role, editable, encrypt, guiorder,  defaultValue,  isAdvanced, isCloneable, isBulkEditable);
        this.enums = parseEnums(enumString);
    }

    /**
     * Copies the set into a new TreeSet, so the copy and the original never share it.
     */
    DataSourceEnumAttribute(DataSourceEnumAttribute original) {
        super(original);
        enums = new TreeSet<String>(original.enums);
    }
    
    private Set<String> parseEnums(String enumString){
        // Example: "b;a;b" gives {a, b}. A null enumString throws NullPointerException here, so
        // the public constructor needs non-null text.
        String[] values =  enumString.split(";");
        List<String> valueList = Arrays.asList(values);
        Set<String> ret = new TreeSet<String>(valueList);
        return ret;
    }

    @Override
    public void setValueFromString(String value) throws IllegalArgumentException{
        //values outside the defined enums fall back to the default value

        if(value == null || !enums.contains(value)){
            setValue(getDefaultValue());
            logger.warn("Value "+value+"is not one of the values defined for enum "+getName()+". Assigning default value of "+getDefaultValue()+". Defined values are: ["+enums.toString()+"].");
        }else{
            setValue(value);
        }
        
    }
}
