/*
 * Integer attribute that reads its value from text. Null or empty input clears the value, and text
 * that does not parse falls back to the default with a warning instead of throwing.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataSourceIntegerAttribute extends DataSourceNumericAttribute<Integer> {

	private static final long serialVersionUID = 1L;

	private final static Logger logger = LogManager.getLogger();

	@SuppressWarnings("unused")
	private DataSourceIntegerAttribute() {}
	public DataSourceIntegerAttribute(final String name,
			final String description,
			final String label,
			final String role,
			final boolean isEditable,
			final boolean isEncrypt,
			final int guiorder,
			final Integer defaultValue,
			final Integer min,
			final Integer max,
			final boolean isAdvanced,
			final boolean isCloneable,
			final boolean isBulkEditable){
		super(AttributeType.INTEGER, name, description, label, role, isEditable, isEncrypt, guiorder, defaultValue, min, max, isAdvanced, isCloneable, isBulkEditable);
	}
	
	DataSourceIntegerAttribute(final DataSourceIntegerAttribute original){
		super(original);
	}
	
	@Override
	public void setValueFromString(final String value) throws IllegalArgumentException {
	    
		// Integer.parseInt does not trim or accept decimals, so " 5", "5.0" and out-of-range text
		// such as "3000000000" all throw NumberFormatException and take the default.
		if(value != null && !value.equals("")){
			try {
				final int i = Integer.parseInt(value);
				setValue(i);
			} catch (NumberFormatException e) {
				// The default may itself be null, in which case bad input leaves the value empty.
				setValue(getDefaultValue());
				logger.warn("Value " + value + " is not an integer value as required for property " + getName() + 
					". Assigning default value of " + getDefaultValue());
			}
		}
		else 
			setValue(null);
		
	}


}
