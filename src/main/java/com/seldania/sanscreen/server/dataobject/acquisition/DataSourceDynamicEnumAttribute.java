package com.seldania.sanscreen.server.dataobject.acquisition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * String-valued attribute whose enumClass is stored as given. The only known values are the
 * display-name-to-id entries passed to setEnums.
 */
public class DataSourceDynamicEnumAttribute extends DataSourceSimpleAttribute<String> {

	private static final long serialVersionUID = 1L;
	private final static Logger logger = Logger.getLogger("com.seldania.sanscreen.server.dataobject.acquisition");

	private final Map<String, Long> enums = new HashMap<String, Long>();
	private final String enumClass;

	@SuppressWarnings("unused")
	private DataSourceDynamicEnumAttribute() {
        // for serialization, so no need to initiate 
		enumClass = null; // dummy to set a value for final 

	}

	public DataSourceDynamicEnumAttribute(final String name,
			final String description,
			final String label,
			final String role,
			final boolean isEditable,
			final boolean isEncrypt,
			final int guiorder,
			final String defaultValue,
			final String enumClass,
			final boolean isAdvanced,
			final boolean isCloneable,
			final boolean isBulkEditable){

		super(AttributeType.DYNAMIC_ENUM, name, description, label, role, isEditable, isEncrypt, guiorder, defaultValue, isAdvanced, isCloneable, isBulkEditable);
		this.enumClass = enumClass;
	}

	/**
	 * Copies the entries into this instance's own map, so a later setEnums on either object does
	 * not affect the other.
	 */
	public DataSourceDynamicEnumAttribute(final DataSourceDynamicEnumAttribute original){
		super(original);

		this.setEnums(original.getEnumMap());
		this.enumClass = original.getEnumClass();
	}


	private Map<String, Long> getEnumMap(){
		return Collections.unmodifiableMap(this.enums);
	}

	public String getEnumClass(){
		return enumClass;
	}

	/**
	 * Clears the map before copying. If enums is null, putAll throws and the map is left empty.
	 */
	public void setEnums(final Map<String, Long> enums){
		this.enums.clear();
		this.enums.putAll(enums);
	}

	public Collection<String> getEnums(){
		return Collections.unmodifiableSet(this.enums.keySet());
	}

	/**
	 * Due to the fact that the possible enum keys are not fixed in this class
	 * this logic cannot reside in setValueFromString. There is no way to validate
	 * in this class the enum passed in.
	 */
	@Override
	public void setValue(final String value) {
		super.setValue(value);
	}

	@Override
	public void setValueFromString(final String enumValueDisplayName) {
		setValue(enumValueDisplayName);
	}

	@Override
	public String getDefaultValue() {
		return super.getDefaultValue();
	}

}
