/*
 * Holds one parameter definition of a data source type and turns raw string settings into typed
 * fields. The main constructor runs each value through the getStringValue, getBooleanValue and
 * getIntValue helpers, fills defaults, parses the type through Type.fromString and splits the enum
 * list through translateEnums. The role string then drives isMandatory and isHidden, while
 * checkValueType tests a candidate value against the parsed type and enum set. toXML writes the
 * fields back as a single property element. The string and set forms of the enum list are only
 * built together in the constructor, and the two type forms only in the constructor and setType.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.domain;

import com.seldania.sanscreen.util.xml.XMLUtil;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Describe possible parameters for a datasource type
 */
public class DataSourceTypeAttribute {

	/**
	 * Not set by any constructor; stays 0 until setId is called.
	 */
	private long id;

	/**
	 * The constructors create a fresh DataSourceType carrying only the given type id;
	 * setDataSourceType replaces it.
	 */
	private DataSourceType dataSourceType;

	/**
	 * These key constants are read by the Map constructor and named in its missing-value messages.
	 * toXML reuses the same spellings for most attributes, but writes encrypt as password, derives
	 * mandatory and hidden from role, and omits role and guiorder.
	 */
	public static final String NAME = "name";
	private String name;

	public static final String VALUE = "value";
	private String value;

	public static final String DESCRIPTION = "description";
	private String description;

	public static final String LABEL = "label";
	private String label;

	/**
	 * Type of a data source type attribute.
	 */
	public enum Type {
		STRING("string"),
		INTEGER("integer"),
		FLOAT("float"),
		BOOLEAN("boolean"),
		ENUM("enum"),
		DYNAMIC_ENUM("dynamic_enum"),
		LIST("list");

		/**
		 * Lower-case spelling used both for parsing in fromString and as the toString output, so
		 * toXML writes dynamic_enum rather than DYNAMIC_ENUM.
		 */
		private String e;

		private Type(final String e) {
			this.e = e;
		}

		/**
		 * Matching is exact and case-sensitive: "integer" gives INTEGER, but "INTEGER" or
		 * "Integer" throw IllegalArgumentException.
		 */
		public static Type fromString(final String s) {
			if (s == null || s.length() == 0) {
				// Assume it is a string...
				return STRING;
			}

			for (Type type : Type.values()) {
				if (type.e.equals(s)) {
					return type;
				}
			}
			throw new IllegalArgumentException("Invalid argument type '" + s + "'");
		}

		public String toString() {
			return this.e;
		}
	}

	/**
	 * Never null after the main constructor, because fromString maps null or empty text to STRING.
	 */
	private Type type;

	public static final String TYPE = "type";
	/**
	 * Raw text passed to the constructor, so it can be null or empty while type is STRING; setType
	 * resets it to the lower-case spelling.
	 */
	private String typeString;

	public static final String MIN = "min";
	private String min;

	public static final String MAX = "max";
	private String max;

	// Only Enum
	private Set<String> enums;

	public static final String ENUM = "enum";
	/**
	 * Source text for enums, with values separated by ';'. setEnums and setEnumsStr each change
	 * one form without touching the other.
	 */
	private String enumsStr;

	public static final String ROLE = "role";
	private String role;

	public static final String EDITABLE = "editable";
	private boolean editable;

	public static final String ENCRYPT = "encrypt";
	private boolean encrypt;

	public static final String GUIORDER = "guiorder";
	/**
	 * Boxed, but the main constructor always stores a parsed int here.
	 */
	private Integer guiorder;

	private long version;

	public static final String CLONEABLE = "cloneable";
	private boolean cloneable;
	// Define an attribute as basic or  advanced (default is advanced)
	public enum Level {
		BASIC,
		ADVANCED
	};
	public static final String LEVEL = "level";
	/**
	 * Defaults to ADVANCED when no level is given.
	 */
	private DataSourceTypeAttribute.Level level;

	public static final String BULKEDITABLE = "bulkEditable";
	private boolean bulkEditable;

	public DataSourceTypeAttribute() {
	}

	/*
	 * Just for ease of use: by default the attribute is of string type with the "implementation" role
	 */
	public DataSourceTypeAttribute(final long ds_type_id, final String paramName, final String paramValue) {
		// Positional arguments to the main constructor: role implementation makes the attribute
		// hidden and not mandatory, and guiorder is 0. The null editable defaults to true and the
		// null encrypt to false, while cloneable and bulkEditable are passed as "true".
		this(ds_type_id, paramName, paramValue,null, null,"string", null,null,null,"implementation", null,null,"0", Boolean.TRUE.toString(), Level.ADVANCED.name(), Boolean.TRUE.toString());

	}

	/**
	 * Absent keys yield null and take the main constructor's defaults, except name, value and
	 * guiorder, which are mandatory there. A map missing any of these three throws
	 * IllegalArgumentException.
	 */
	public DataSourceTypeAttribute(final long ds_type_id, final Map<String, String> attributes) {
		this(ds_type_id, attributes.get(NAME),
				attributes.get(VALUE), 
				attributes.get(DESCRIPTION), 
				attributes.get(LABEL), 
				attributes.get(TYPE), 
				attributes.get(MIN), 
				attributes.get(MAX), 
				attributes.get(ENUM), 
				attributes.get(ROLE), 
				attributes.get(EDITABLE),
				attributes.get(ENCRYPT),
				attributes.get(GUIORDER),
				attributes.get(CLONEABLE),
				attributes.get(LEVEL),
				attributes.get(BULKEDITABLE)
				);
	}

	/**
	 * Every argument arrives as text. Mandatory name, value and guiorder throw when null, a
	 * non-numeric guiorder throws NumberFormatException, and an unknown type or level throws
	 * IllegalArgumentException. The boolean flags quietly fall back to their defaults for
	 * unrecognized text.
	 */
	public DataSourceTypeAttribute(final long ds_type_id, final String name, 
			final String value, final String description, final String label, final String type, 
			final String min, final String max, final String enums, final String role, final String editable, final String encrypt, final String guiorder,final String cloneable, final String level, final String bulkEditable) {

		this.dataSourceType = new DataSourceType();
		this.dataSourceType.setId(ds_type_id);
		this.name = this.getStringValue(NAME, name, true, null);
		this.value = this.getStringValue(VALUE, value, true, null);
		this.description = this.getStringValue(DESCRIPTION, description, false, "");
		this.label = this.getStringValue(LABEL, label, false, "");
		this.type = Type.fromString(type);
		this.typeString = type;
		this.min = this.getStringValue(MIN, min, false, "");
		this.max = this.getStringValue(MAX, max, false, "");
		this.enumsStr = this.getStringValue(ENUM, enums, false, "");
		// Must run after enumsStr is set, since translateEnums reads that field; an empty or
		// missing list leaves enums null.
		this.enums = translateEnums();
		// Role defaults to mandatory, so an attribute with no role is reported as mandatory and
		// not hidden.
		this.role = this.getStringValue(ROLE, role, false, "mandatory");
		this.editable = this.getBooleanValue(EDITABLE, editable, false, true);
		this.encrypt = this.getBooleanValue(ENCRYPT, encrypt, false, false);
		this.guiorder = this.getIntValue(GUIORDER, guiorder, true, 0);
		this.cloneable = this.getBooleanValue(CLONEABLE, cloneable, false, true);
		// Upper-cased before lookup, so "basic" and "Basic" both give BASIC.
		this.level = level==null?Level.ADVANCED:Level.valueOf(level.toUpperCase());
		this.bulkEditable = this.getBooleanValue(BULKEDITABLE, bulkEditable, false, true);
	}

	public long getId() {
		return id;
	}

	/*
	 * Get and set methods
	 */
	public void setId(final long id) {
		this.id = id;
	}

	public void setDataSourceType(final DataSourceType dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * Keeps typeString in step with type by storing the lower-case spelling.
	 */
	public void setType(final Type type) {
		this.type = type;
		this.typeString = type.toString();
	}

	public void setMin(final String min) {
		this.min = min;
	}

	public void setMax(final String max) {
		this.max = max;
	}

	public void setEnums(final Set<String> enums) {
		this.enums = enums;
	}

	public void setEnumsStr(final String enumsStr) {
		this.enumsStr = enumsStr;
	}

	public void setRole(final String role) {
		this.role = role;
	}

	public void setEditable(final boolean editable) {
		this.editable = editable;
	}

	public void setEncrypt(final boolean encrypt) {
		this.encrypt = encrypt;
	}

	public DataSourceType getDataSourceType() {
		return this.dataSourceType;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}

	public String getDescription() {
		return this.description;
	}

	public String getLabel() {
		return this.label;
	}

	public Type getType() {
		return this.type;
	}

	public String getTypeString() {
		return this.typeString;
	}

	public String getMin() {
		return this.min;
	}

	public String getMax() {
		return this.max;
	}

	public Set<String> getEnums() {
		return this.enums;
	}

	public String getEnumsStr() {
		return this.enumsStr;
	}

	public String getRole() {
		return this.role;
	}

	public boolean isEditable() {
		return this.editable;
	}

	public boolean isEncrypt() {
		return this.encrypt;
	}

	public int getGuiorder(){
		return this.guiorder;
	}

	/*
	 * Check if an attribute is mandatory
	 */
	public boolean isMandatory() {
		// Exact, case-sensitive match against role; any other role, including hidden and
		// implementation, counts as not mandatory.
		return this.role.equals("mandatory");
	}

	/*
	 * Check if an attribute is hidden
	 */
	public boolean isHidden() {
		// Exactly two roles hide an attribute: hidden and implementation.
		return this.role.equals("hidden") || this.role.equals("implementation");
	}

	/*
	 * Check if an attribute is system-related
	 */
	public boolean isSystemAttribute() {
		// Hardcoded... Assume all attribute starting with "transport" are system-related
		return this.name.startsWith("transport");
	}

	public boolean isCloneable() {
		return cloneable;
	}

	public void setCloneable(final boolean cloneable) {
		this.cloneable = cloneable;
	}
	

	public Level getLevel() {
		return this.level;
	}
	public void setLevel(Level level) {
		this.level = level;
	}
	public boolean isBulkEditable() {
		return this.bulkEditable;
	}
	
	
	
	public void setBulkEditable(boolean bulkEditable) {
		this.bulkEditable = bulkEditable;
	}

	/*
	 * Translate the enum parameter (discrete values list, separated with ';')
	 * in a set of strings.
	 */
	private Set<String> translateEnums() {
		// Returns null rather than an empty set when no list is given.
		if (this.enumsStr == null || this.enumsStr.length() == 0) {
			return null;
		}

		// Assigns the field directly as well as returning it, so the constructor's assignment
		// stores this same set.
		this.enums = new HashSet<String>(10);

		// StringTokenizer skips empty tokens and keeps whitespace, so "a;;b;" gives {a, b} and "a;
		// b" gives {a, " b"}. Duplicates collapse into one entry.
		final StringTokenizer tok = new StringTokenizer(this.enumsStr, ";");
		while (tok.hasMoreTokens()) {
			final String enumValue = tok.nextToken();
			this.enums.add(enumValue);
		}
		return this.enums;
	}

	/*
	 * Transform a string to a boolean
	 * Return the provided default value otherwise
	 */
	private boolean getBooleanValue(final String attrName, final String attrValue, final boolean isMandatory, final boolean defaultValueInCaseOfNull) {
		final boolean value;

		if (attrValue == null) {
			if (isMandatory) {
				throw new IllegalArgumentException("Missing value for a mandatroy attribute [" + attrName + "]");
			} 

			// Provide a default value 
			value = defaultValueInCaseOfNull;
		} else {
			// Case-insensitive: "TRUE", "True" and "true" all give true. Text such as "yes" falls
			// back to the default, so editable would stay true.
			if (attrValue.equalsIgnoreCase(Boolean.TRUE.toString())) {
				value = true;
			} else if (attrValue.equalsIgnoreCase(Boolean.FALSE.toString())) {
				value = false;
			} else {
				// Provide a default value 
				value = defaultValueInCaseOfNull;
			}
		}

		return value;
	}

	/*
	 * Get an integer value.
	 */
	private int getIntValue(final String attrName, final String attrValue, final boolean isMandatory, final int defaultValueInCaseOfNull) {
		final int value;

		if (attrValue == null) {
			if (isMandatory) {
				throw new IllegalArgumentException("Missing value for a mandatroy attribute [" + attrName + "]");
			} 

			// Provide a default value 
			value = defaultValueInCaseOfNull;
		} else {
			// Not caught here, so text like "1.5" throws NumberFormatException out of the
			// constructor.
			value = Integer.parseInt(attrValue);
		}

		return value;
	}

	/*
	 * Get a string value, or the provided default value if it is missing.
	 */
	private String getStringValue(final String attrName, final String attrValue, final boolean isMandatory, final String defaultValueInCaseOfNull) {

		// Only null counts as missing; an empty string is kept as is, even for the mandatory name
		// and value.
		if (attrValue == null) {
			if (isMandatory) {
				throw new IllegalArgumentException("Missing value for a mandatroy attribute [" + attrName + "]");
			}
			return defaultValueInCaseOfNull;
		}

		return attrValue;
	}

	/**
	 * Check if a given value is of the appropriate type.
	 * Some more checks could be done (such as check if value is in min/max for example).
	 */
	public boolean checkValueType(final String valueToCheck) {


		// This is not very precise, should have a value check methods specific to each type of parameter
		// and a generic one.
		if (valueToCheck == null || valueToCheck.length() == 0) {
			// Empty or null values pass for every type, so a blank value is never rejected here.
			return true;
		}

		final Type type = this.getType();

		switch (type) {
		case INTEGER:
			try {
				Integer.parseInt(valueToCheck);
				return true;
			} catch (NumberFormatException ne) {
				return false;
			}
		case BOOLEAN:
			// Unlike getBooleanValue, this check is case-sensitive: "true" passes and "TRUE"
			// fails.
			return valueToCheck.equals(Boolean.TRUE.toString()) || valueToCheck.equals(Boolean.FALSE.toString());

		case FLOAT:
			try {
				Float.parseFloat(valueToCheck);
				return true;
			} catch (NumberFormatException ne) {
				return false;
			}
		case ENUM:
			// Membership is exact: with enumsStr "a;b", the value "b" passes and "B" fails.
			return this.enums.contains(valueToCheck);
		default:
			// Other types are not checked (min/max are ignored)
			return true;
		}
	}


	/**
	 * Add the XML conversion of this object to a providing string builder.
	 * 
	 * @param builder
	 * the provided string builder
	 */
	public void toXML(final StringBuilder builder) {
		builder.append("<property ");

		// Values are written between the quotes with XML special characters escaped.
		builder.append("name=\"").append(XMLUtil.encode(this.name)).append("\" ");
		builder.append("value=\"").append(XMLUtil.encode(this.value)).append("\" ");

		if ((this.description != null) && (this.description.length() > 0)) {
			builder.append("description=\"").append(XMLUtil.encode(this.description))
			.append("\" ");
		}

		if ((this.label != null) && (this.label.length() > 0)) {
			builder.append("label=\"").append(XMLUtil.encode(this.label)).append("\" ");
		}

		if (this.type != null) {
			// Appended through Type.toString, so the lower-case spelling is written without
			// encoding.
			builder.append("type=\"").append(this.type).append("\" ");
		}

		if ((this.min != null) && (this.min.length() > 0)) {
			builder.append("min=\"").append(XMLUtil.encode(this.min)).append("\" ");
		}

		if ((this.max != null) && (this.max.length() > 0)) {
			builder.append("max=\"").append(XMLUtil.encode(this.max)).append("\" ");
		}

		if ((this.enums != null) && (this.enums.size() > 0)) {
			builder.append("enum=\"");
			// Order follows HashSet iteration, which need not match the order in enumsStr.
			for (String enumValue : this.enums) {
				builder.append(XMLUtil.encode(enumValue)).append(";");
			}

			// Suppress last separator
			builder.deleteCharAt(builder.length() - 1);
			builder.append("\" ");
		}

		// Derived from the role rather than stored directly: the mandatory role gives true and any
		// other role gives false.
		if (!isMandatory()) {
			builder.append("mandatory=\"").append("false").append("\" ");
		} else {
			builder.append("mandatory=\"").append("true").append("\" ");
		}

		if (this.editable) {
			builder.append("editable=\"").append("true").append("\" ");
		} else {
			builder.append("editable=\"").append("false").append("\" ");
		}

		// The encrypt flag appears in the XML under the name password.
		if (isEncrypt()) {
			builder.append("password=\"").append("true").append("\" ");
		} else {
			builder.append("password=\"").append("false").append("\" ");
		}

		// True for the roles hidden and implementation.
		if (isHidden()) {
			builder.append("hidden=\"").append("true").append("\" ");
		} else {
			builder.append("hidden=\"").append("false").append("\" ");
		}
		
		if (cloneable) {
			builder.append("cloneable=\"").append("true").append("\" ");
		} else {
			builder.append("cloneable=\"").append("false").append("\" ");
		}
		
		// Written as the upper-case constant name, e.g. ADVANCED, which the constructor's
		// upper-casing reads back.
		builder.append("level=\"").append(level.name()).append("\" ");
		
		if (bulkEditable) {
			builder.append("bulkEditable=\"").append("true").append("\" ");
		} else {
			builder.append("bulkEditable=\"").append("false").append("\" ");
		}

		builder.append("/>");
	}




}
