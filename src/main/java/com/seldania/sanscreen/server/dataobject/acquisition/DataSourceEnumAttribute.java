/*
 * Holds a string attribute whose value must come from a fixed set of allowed names, parsed once
 * from a semicolon-separated string at construction. setValueFromString checks each incoming value
 * against that set, and the copy constructor gives each copy its own set.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataSourceEnumAttribute extends DataSourceSimpleAttribute<String> {
	private static final long serialVersionUID = 1L;
	
	
	private final Set<String> enums;



	/**
	 * Returns the stored set itself, not a copy, so changes a caller makes show up in this
	 * attribute's checks.
	 */
	public Set<String> getEnums() {
		return enums;
	}


	private final static Logger logger = LogManager.getLogger();

	@SuppressWarnings("unused")
	private DataSourceEnumAttribute() {
		enums = null; // dummy to set a value for final
	}

	public DataSourceEnumAttribute(final String name,
			final String description,
			final String label, 
			final String role,
			final boolean isEditable,
			final boolean isEncrypt,
			final int guiorder,
			final String defaultValue,
			final String enumString,
			final boolean isAdvanced,
			final boolean isCloneable,
			final boolean isBulkEditable){
		super(AttributeType.ENUM, name, description, label, role, isEditable, isEncrypt, guiorder, defaultValue, isAdvanced, isCloneable, isBulkEditable);
		this.enums = parseEnums(enumString);
	}
	
	DataSourceEnumAttribute(final DataSourceEnumAttribute original){
		super(original);
		
		// A fresh TreeSet keeps the copy from sharing the original's set.
		this.enums = new TreeSet<String>(original.enums);
	}
	
	/**
	 * The values are split on ";" and put in a TreeSet, so they come back sorted and duplicates
	 * merge: "b;a;b" gives [a, b].
	 */
	private Set<String> parseEnums(final String enumString){
		final String[] values = enumString.split(";");
		final List<String> valueList = Arrays.asList(values);
		return new TreeSet<String>(valueList);
	}
	
	@Override
	public void setValueFromString(final String value) throws IllegalArgumentException {
		
		// An unknown or null value falls back to the default with a warning instead of throwing.
		if(value == null || !enums.contains(value)){
			setValue(getDefaultValue());
			logger.warn("Value " + value + " is not one of the values defined for enum " + 
					getName() + ". Assigning default value of " + getDefaultValue() + 
					". Defined values are: [" + enums.toString() + "].");
		}
			
		else {
			setValue(value);
		}
	}
}
