/*
 * Holds one configurable property definition from a package definition: name, default value,
 * display text, type, bounds, enum choices, role and flags. The main constructor fills defaults
 * for missing optional fields and rejects a missing name or value; the map constructor reads the
 * same keys plus level, bulkEditable and cloneable. checkValueType tests a candidate value against
 * the type, and toXML renders the definition as a property element, masking encrypted values.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.metadata;

import com.google.common.collect.ImmutableSet;
import com.soltevo.oci.common.vault.VaultException;
import com.soltevo.oci.common.vault.Vaults;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.util.xml.XMLUtil;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class Attribute {
	
	private boolean generated=false;
	private final String name;
	private final String value;
	private final String description;
	private final String label;
	private final Type type;
	private final String min;
	private final String max;
	/**
	 * Null when no enum text was given, otherwise an immutable set of the ";"-separated choices.
	 */
	private final Set<String> enums;
	/**
	 * Only "mandatory" (the default) and "hidden" have meaning; any other role makes the attribute
	 * neither mandatory nor hidden.
	 */
	private final String role;
	private final boolean editable;
	private final boolean encrypt;
	private boolean bulkEditable;
	private boolean cloneable;
	private String level;
	
	Attribute(boolean generated, String name, String value, String description,
			String label, String type, String min, String max, String enums,
			String role, String editable, String encrypt) throws FrameworkException {
		this.generated=generated;
		this.name      = getStringValue( "name", name, true, null);
		this.value     = getStringValue("value", value, true, null);
		this.description = getStringValue("description", description, false, "");
		this.label     = getStringValue("label", label, false, "");
		// Missing or empty type means STRING; unknown type text throws IllegalArgumentException
		// rather than FrameworkException.
		this.type      = Type.fromString(type);
		this.min       = getStringValue("min", min, false, "");
		this.max       = getStringValue("max", max, false, "");
		this.enums     = translateEnums(getStringValue("enum", enums, false, ""));
		this.role      = getStringValue("role", role, false, "mandatory");
		// "true"/"false" are accepted in any case; other text falls back to the default, e.g.
		// editable="yes" stays true and encrypt="yes" stays false.
		this.editable  = getBooleanValue("editable", editable, false, true);
		this.encrypt   = getBooleanValue("encrypt", encrypt, false, false);

		// Encryption is allowed only for STRING, so encrypt="true" with no type passes but with
		// type "integer" throws.
		if( this.encrypt && ( this.type != Type.STRING ) ) {
			throw new FrameworkException( "Encrypted value can only be of type string. Attribute ["+ this.name + "] is defined with type "+ this.type );
		}
	}

	
	private Set<String> translateEnums(String enumsStr) {
		if(StringUtils.isEmpty(enumsStr)){
			return null;
		}else{
			// split treats adjacent separators as one and drops empty tokens, e.g. "a;;b;" gives
			// {a, b}; ImmutableSet keeps first-seen order and removes duplicates.
			return ImmutableSet.copyOf(StringUtils.split(enumsStr, ';'));
		}
		
	}

	Attribute( Map<String, String> attributes) throws FrameworkException {
		// Keys absent from the map arrive as null and take the same defaults as in the main
		// constructor.
		this( false, attributes.get( "name"), attributes.get( "value"), attributes.get( "description"), attributes.get("label"),
			  attributes.get( "type"), attributes.get( "min"), attributes.get( "max"), attributes.get( "enum"), attributes.get( "role"),
			  attributes.get( "editable"), attributes.get( "encrypt"));
		setLevel(attributes.get( "level"));
		String bulkEditable = attributes.get( "bulkEditable");
		// Only "true" in any case enables the flag; missing or other text leaves it false.
		setBulkEditable(bulkEditable!=null & Boolean.parseBoolean(bulkEditable));
		String cloneable = attributes.get( "cloneable");
		setCloneable(cloneable!=null & Boolean.parseBoolean(cloneable));
	}
	
	public boolean isGenerated() {
		return generated;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	public String getLabel() {
		return label;
	}

	public Type getType() {
		return type;
	}

	public String getMin() {
		return min;
	}

	public String getMax() {
		return max;
	}
	
	public Set<String> getEnums() {
		return enums;
	}
	
	public boolean isMandatory() {
		// The comparison is case-sensitive, so the role "Mandatory" is not mandatory.
		return role.equals("mandatory");
	}
	
	public boolean isEditable() {
		return editable;
	}
	
	public boolean isEncrypt() {
		return encrypt;
	}
	
	public boolean isHidden() {
		return role.equals("hidden");
	}
	
	public boolean isBulkEditable() {
		return bulkEditable;
	}

	public void setBulkEditable(boolean bulkEditable) {
		this.bulkEditable = bulkEditable;
	}

	public boolean isCloneable() {
		return cloneable;
	}

	public void setCloneable(boolean cloneable) {
		this.cloneable = cloneable;
	}
	
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public boolean isBasic() {
		// level may be null; the constant-first comparison then returns false.
		return "BASIC".equalsIgnoreCase(level);
	}
	
	public boolean isSystemAttribute() {
		// Any name beginning with "transport", case-sensitive, counts as a system attribute.
		return name.startsWith("transport");
	}
	
	public static String decrypt(String data) throws VaultException {
		// The vault is checked first, so an absent vault gives a VaultException instead of a
		// NullPointerException.
		if( Vaults.ACQUISITION == null ) throw new VaultException( "No acquisition vault available" );
		return Vaults.ACQUISITION.decrypt(data);
	}

	private String getStringValue(String attrName, String attrValue, boolean  isMandatory, String defaultValueInCaseOfNull) throws FrameworkException {
		// Only null triggers the default; an empty string is kept as given.
		if (attrValue == null) {
			if (isMandatory) {
				throw new FrameworkException("Missing value for a mandatroy attribute [" + attrName + "]");
			} else {
				return defaultValueInCaseOfNull;
			}
		}

		return attrValue;
	}

	private boolean getBooleanValue(String attrName, String attrValue, boolean  isMandatory, boolean defaultValueInCaseOfNull) throws FrameworkException {
		boolean value;
		if( attrValue == null ) {
			if( isMandatory ) {
				throw new FrameworkException("Missing value for a mandatroy attribute [" + attrName + "]");
			} else {
				value = defaultValueInCaseOfNull;
			}
		} else if(attrValue.equalsIgnoreCase(Boolean.TRUE.toString())) {
			value = true;
		} else if(attrValue.equalsIgnoreCase(Boolean.FALSE.toString())) {
			value = false;
		} else {
			value = defaultValueInCaseOfNull;
		}
		
		return value;
	}
	
	public boolean checkValueType(String valueToCheck){
		
		// Null or empty values pass for every type.
		if(StringUtils.isEmpty(valueToCheck)){
			return true;
		}
		
		switch(this.getType())
		{
			case INTEGER:
				try{
					// The value must fit a 32-bit int, e.g. "2147483648" is rejected.
					Integer.parseInt(valueToCheck);
				}catch(NumberFormatException e){
					return false;
				}
				break;
				
			case BOOLEAN:
				// Unlike the constructor's boolean parsing, this check is case-sensitive: "TRUE"
				// is rejected.
				if(!valueToCheck.equals(Boolean.TRUE.toString())&&!valueToCheck.equals(Boolean.FALSE.toString())){
					return false;
				}
				break;
			case FLOAT:
				try{
					// Float.parseFloat also accepts forms such as "1e3", " 2.5 " and "NaN".
					Float.parseFloat(valueToCheck);
				}catch(NumberFormatException e){
					return false;
				}
				break;
			case ENUM:
				// Membership is exact and case-sensitive against the parsed enum set.
				return enums.contains(valueToCheck);
				

			case STRING:
			// STRING, DYNAMIC_ENUM and LIST values pass without checks.
			default:
				break;
		}
		
		return true;
		
	}
	
	public void toXML(StringBuilder builder) {
		
		builder.append("<property ");
		builder.append("name=\"").append(XMLUtil.encode(name)).append("\" ");
		// Encrypted attributes never expose their value; a fixed mask is written instead.
		builder.append("value=\"").append(XMLUtil.encode(encrypt ? "******" : value)).append("\" ");
		if (description != null && description.length() > 0) {
			builder.append("description=\"").append(XMLUtil.encode(description)).append("\" ");
		}
		if (label != null && label.length() > 0) {
			builder.append("label=\"").append(XMLUtil.encode(label)).append("\" ");
		}
		if (type != null) {
			// type is never null after construction, so the lowercase name from Type.toString is
			// always written.
			builder.append("type=\"").append(type).append("\" ");
		}
		if (min != null && min.length() > 0) {
			builder.append("min=\"").append(XMLUtil.encode(min)).append("\" ");
		}
		if (max != null && max.length() > 0) {
			builder.append("max=\"").append(XMLUtil.encode(max)).append("\" ");
		}
		if (enums != null && enums.size() > 0) {
			builder.append("enum=\"");
			for (String enumValue : enums) {
				builder.append(XMLUtil.encode(enumValue)).append(";");
			}
			// Removes the ";" left after the last choice, e.g. "a;b;" becomes "a;b".
			builder.deleteCharAt(builder.length() - 1);
			builder.append("\" ");
		}
		// mandatory is always written, while editable, password and hidden appear only when they
		// differ from their defaults.
		if (!isMandatory()) {
			builder.append("mandatory=\"").append(false).append("\" ");
		}
		else{
			builder.append("mandatory=\"").append(true).append("\" ");
		}
		if (!editable) {
			builder.append("editable=\"").append(false).append("\" ");
		}
		if (encrypt) {
			builder.append("password=\"").append(true).append("\" ");
		}
		if(isHidden()){
		    builder.append("hidden=\"").append("true").append("\" ");
		}
		builder.append("/>");
	}
	
	public enum Type {
		STRING("string"),
		INTEGER("integer"),
		FLOAT("float"),
		BOOLEAN("boolean"),
		ENUM("enum"),
		DYNAMIC_ENUM("dynamic_enum"),
		LIST("list");

		private final String e;

		Type(String e) {
			this.e = e;
		}

		/**
		 * Matching is exact and case-sensitive on the lowercase name, e.g. "integer" gives INTEGER
		 * but "INTEGER" throws.
		 */
		public static Type fromString(String s) {
			if (s == null || s.length() == 0) {
				return STRING;
			}

			for (Type type : Type.values()) {
				if (type.e.equals(s)) {
					return type;
				}
			}

			throw new IllegalArgumentException("Invalid argument type '" + s + "'");
		}

		@Override
		public String toString() {
			return e;
		}
	}
}
