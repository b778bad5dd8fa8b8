/*
 * Float attribute that reads its value from text and writes it back as text. Null or empty input
 * clears the value, unparsable input falls back to the default with a warning, and whole numbers
 * are printed without their trailing ".0".
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataSourceFloatAttribute extends DataSourceNumericAttribute<Float> {

	private static final long serialVersionUID = 1L;
	private final static Logger logger = LogManager.getLogger();

	@SuppressWarnings("unused")
	private DataSourceFloatAttribute() {}
	public DataSourceFloatAttribute(final String name,
			final String description,
			final String label,
			final String role,
			final boolean isEditable,
			final boolean isEncrypt,
			final int guiorder,
			final Float defaultValue,
			final Float min,
			final Float max,
			final boolean isAdvanced,
			final boolean isCloneable,
			final boolean isBulkEditable){
		super(AttributeType.FLOAT, name, description, label, role, isEditable, isEncrypt, guiorder, defaultValue, min, max, isAdvanced, isCloneable, isBulkEditable);
	}
	
	DataSourceFloatAttribute(final DataSourceFloatAttribute original){
		super(original);
	}
	
	@Override
	public void setValueFromString(final String value) throws IllegalArgumentException {
	    
		// Only null and the exact empty string clear the value; a blank string such as " " reaches
		// parseFloat, throws NumberFormatException and so takes the default.
		if(value != null && !value.equals("")){
			try {
				float i = Float.parseFloat(value);
				setValue(i);
			} catch (NumberFormatException e) {
				setValue(getDefaultValue());
				logger.warn("Value [" + value + "] is not a float value. A float value is required " + 
				    "for property [" + getName() + "]. Assigning default value of " + getDefaultValue());
			}
		}
		else
			setValue(null);

		
	}

	/**
	 * Gives 5.0f as "5" and 2.5f as "2.5"; null stays null rather than becoming a string.
	 */
	@Override
	public String getValueAsString() {
		if (getValue() != null) {
			String valueString = getValue().toString();
			return removeZeroAfterDecimal(valueString);
		} else {
			return null;
		}
	}

	@Override
	public String getDefaultValueAsString() {
		if (getDefaultValue() != null) {
			String valueString = getDefaultValue().toString();
			return removeZeroAfterDecimal(valueString);
		} else {
			return null;
		}
	}

	/**
	 * Drops only a literal ".0" suffix: "12.0" becomes "12", while "12.05" and "1.0E10" are left
	 * as they are.
	 */
	private String removeZeroAfterDecimal(final String valueString) {
		int valueLength = valueString.length();
		if (valueString.endsWith(".0")) {
			return valueString.substring(0, valueLength-2);
		} else {
			return valueString;
		}
	}

}
