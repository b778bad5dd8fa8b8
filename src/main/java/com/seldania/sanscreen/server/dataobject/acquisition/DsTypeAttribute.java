/*
 * Describes one configurable attribute of a data source type and checks candidate values against
 * its declared type. Every constructor funnels into the sixteen-argument one, which applies
 * defaults and rejects missing mandatory inputs through the getStringValue, getBooleanValue and
 * getIntValue helpers. The role string is the source of isMandatory and isHidden, and the
 * semicolon-separated enum string is parsed once into the enums set. toXML writes the state back
 * out as a single property element in which those derived flags replace the raw role.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import com.seldania.sanscreen.util.xml.XMLUtil;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class DsTypeAttribute implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private long ds_type_id;        
    private String name;
    private String value;
    private String description;
    private String label;
    private Type type;
    private String min;
    private String max;
    private Set<String> enums;
    private String enumsStr;
    private String role;
    private boolean editable;
    private boolean encrypt;
    private int guiorder;
    private boolean cloneable;
    private Level level;
    private boolean bulkEditable;
    
    /**
     * The defaults give a string-typed attribute with role "implementation", so isHidden is true,
     * and with guiorder 0 and level ADVANCED. Editable, cloneable and bulkEditable are true, and
     * encrypt is false because null falls back to its default.
     */
    public DsTypeAttribute(long ds_type_id, String name, String value) {
        this(ds_type_id, name, value, null, null, Type.STRING.toString(), null, null, null, 
        		"implementation", null, null, "0", Boolean.TRUE.toString(), Level.ADVANCED.name(), Boolean.TRUE.toString());
        
    }
    
    /**
     * Map keys match the XML attribute names. A map without "name", "value" or "guiorder" throws
     * IllegalArgumentException, because all three are mandatory in the full constructor.
     */
    public DsTypeAttribute(long ds_type_id, Map<String, String> attributes) {
        this(ds_type_id, 
                attributes.get("name"), 
                attributes.get("value"), 
                attributes.get("description"), 
                attributes.get("label"), 
                attributes.get("type"), 
                attributes.get("min"), 
                attributes.get("max"), 
                attributes.get("enum"), 
                attributes.get("role"), 
                attributes.get("editable"), 
                attributes.get("encrypt"),
                attributes.get("guiorder"),
                attributes.get("cloneable"),
                attributes.get("level"),
                attributes.get("bulkEditable")
        );
    }
    
    public DsTypeAttribute(long ds_type_id, String name, String value, 
            String description, String label, String type, String min, String max, String enums, String role, 
            String editable, String encrypt, String guiorder, String cloneable, String level, String bulkEditable) {
        this.ds_type_id = ds_type_id;
        this.name = getStringValue("name",name,true, null);
        this.value = getStringValue("value",value,true, null);
        this.description = getStringValue("description",description,false,"");
        this.label = getStringValue("label",label,false,"");
        // A null or empty type becomes STRING, and text outside the lowercase Type names throws
        // IllegalArgumentException.
        this.type = Type.fromString(type);
        this.min = getStringValue("min",min,false,"");
        this.max = getStringValue("max",max,false,"");
        this.enumsStr = getStringValue("enum",enums,false,"");
        // Must run after enumsStr is assigned, since translateEnums reads the field rather than a
        // parameter.
        this.enums=translateEnums();
		// With a null role the attribute counts as mandatory, so isMandatory and the later string
		// comparisons see a non-null role.
		this.role = getStringValue("role",role,false,"mandatory");
        this.editable = getBooleanValue("editable",editable,false,true);
        this.encrypt = getBooleanValue("encrypt",encrypt,false,false);
        // guiorder is mandatory here: null throws IllegalArgumentException, and non-numeric text
        // throws NumberFormatException from Integer.parseInt.
        this.guiorder = getIntValue("guiorder", guiorder,true,0);
        this.cloneable = getBooleanValue("cloneable",cloneable,false,true);
        // level defaults to ADVANCED when not given
        this.level = (level == null) ? Level.ADVANCED : Level.valueOf(level.toUpperCase());
        this.bulkEditable = getBooleanValue("bulkEditable",bulkEditable,false,true);
    }
    
    
    public void setDsTypeId(long ds_type_id) {
		this.ds_type_id = ds_type_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public void setEnums(Set<String> enums) {
		this.enums = enums;
	}

	/**
	 * Sets only the raw string; the enums set is derived from it in the constructor alone, so
	 * setEnumsStr and setEnums each leave the other field as it was.
	 */
	public void setEnumsStr(String enumsStr) {
		this.enumsStr = enumsStr;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public long getDsTypeId() {
		return ds_type_id;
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
	
	public String getEnumsStr() {
		return enumsStr;
	}

	public String getRole() {
		return role;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public int getGuiorder() {
		return guiorder;
	}

	
	/**
	 * Only the exact, case-sensitive role "mandatory" counts. Any other role, including "hidden",
	 * makes the attribute optional.
	 */
	public boolean isMandatory() {
        return (role.equals("mandatory"));
    }
    
    public boolean isHidden() {
        return (role.equals("hidden") || role.equals("implementation"));
    }
    
    public boolean isSystemAttribute() {
        // Any name with the "transport" prefix counts, for example "transportType"; the match is
        // case-sensitive.
        return name.startsWith("transport");
    }

    public boolean isCloneable() {
        return cloneable;
    }

    public void setCloneable(boolean cloneable) {
        this.cloneable = cloneable;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }
    
    public boolean isBulkEditable() {
        return bulkEditable;
    }

    public void setBulkEditable(boolean bulkeditable) {
        this.bulkEditable = bulkeditable;
    }
    

    // splits the semicolon-separated enum string into a set; null when empty
    private Set<String> translateEnums() {
        Set<String> enums = null;
        if(enumsStr != null && enumsStr.length() != 0) {
            enums = new HashSet<String>(10);
            // StringTokenizer skips empty tokens, and the HashSet drops duplicates and order.
            // Example: "a;;b;a" gives {a, b}.
            StringTokenizer tok = new StringTokenizer(enumsStr, ";");
            while (tok.hasMoreTokens()) {
                String enumValue = tok.nextToken();
                enums.add(enumValue);
            }
        }
        return enums;
    }
    
    
    /**
     * Matching is case-insensitive, so "TRUE" parses as true. Text that is neither true nor false
     * falls back to the default silently instead of throwing, for example "yes" gives the default.
     */
    private boolean getBooleanValue(String attrName, String attrValue, boolean isMandatory, boolean defaultValueInCaseOfNull) {
        boolean value;
        if (attrValue == null) {
            if (isMandatory) {
                throw new IllegalArgumentException("Missing value for a mandatroy attribute [" + attrName + "]");
            } else {
                value = defaultValueInCaseOfNull;
            }
        } else {
            if (attrValue.equalsIgnoreCase(Boolean.TRUE.toString())) {
                value = true;
            } else if (attrValue.equalsIgnoreCase(Boolean.FALSE.toString())) {
                value = false;
            } else {
                value = defaultValueInCaseOfNull;
            }
        }
        return value;
    }

    private int getIntValue(String attrName, String attrValue, boolean isMandatory, int defaultValueInCaseOfNull) {
        int value;
        if (attrValue == null) {
            if (isMandatory) {
                throw new IllegalArgumentException("Missing value for a mandatroy attribute [" + attrName + "]");
            } else {
                value = defaultValueInCaseOfNull;
            }
        } else {
            // Non-numeric text throws NumberFormatException; it does not fall back to the default.
            value = Integer.parseInt(attrValue);
        }
        return value;
    }
    
    private String getStringValue(String attrName, String attrValue, boolean isMandatory, String defaultValueInCaseOfNull) {
        // Only null triggers the default; an empty string is kept as given.
        if (attrValue == null) {
            if (isMandatory) {
                throw new IllegalArgumentException("Missing value for a mandatroy attribute [" + attrName + "]");
            } else {
                return defaultValueInCaseOfNull;
            }
        } 
        return attrValue;
    }
    
    public boolean checkValueType(String valueToCheck) {
    	boolean result;
    	// Null and empty values always pass, whatever the type, so emptiness is not rejected here.
    	if ((valueToCheck == null) || (valueToCheck.length() == 0)){
    		result = true;
    	}
    	else {
    		switch (getType()) {
    			case INTEGER:
    				try {
    					Integer.parseInt(valueToCheck);
    					result = true;
    				} catch (NumberFormatException e) {
    					result = false;
    				}
    				break;
    			case BOOLEAN:
    				// Stricter than the constructor's parsing: only lowercase "true" or "false"
    				// pass here, so "True" is rejected.
    				if ((valueToCheck.equals(Boolean.TRUE.toString())) || (valueToCheck.equals(Boolean.FALSE.toString()))) {
    					result = true;
    				}
    				else {
    					result = false;
    				}
    				break;
    			case FLOAT:
    				try {
    					// Float.parseFloat also accepts forms such as "1e3", "NaN" and a trailing
    					// "f", so these count as valid floats.
    					Float.parseFloat(valueToCheck);
    					result = true;
    				} catch (NumberFormatException e) {
    					result = false;
    				}
    				break;

    			case ENUM:
    				result = enums.contains(valueToCheck);
    				break;
    		    // STRING, DYNAMIC_ENUM and LIST accept any non-empty value without checking.
    		    default:
    		        result = true;
    		}
    		
    	}
    	
    	return result;
    }   
    
    /**
     * Appends a self-closing property element to the caller's builder. description, label, min,
     * max and enum are written only when non-empty, and every boolean flag and the level are
     * always written. ds_type_id, guiorder and role are not written themselves; role appears only
     * through the mandatory and hidden flags.
     */
    public void toXML(StringBuilder builder) {
        builder.append("<property ");
        
        // Only name, value, description and label go through XMLUtil.encode. type, min, max and
        // the enum values are appended as they are.
        builder.append("name=\"").append(XMLUtil.encode(name)).append("\" ");
        builder.append("value=\"").append(XMLUtil.encode(value)).append("\" ");

        if (description != null && description.length() > 0) {
            builder.append("description=\"").append(XMLUtil.encode(description)).append("\" ");    
        }
        
        if (label != null && label.length() > 0) {
            builder.append("label=\"").append(XMLUtil.encode(label)).append("\" ");    
        }
        
        if (type != null) {
            builder.append("type=\"").append(type).append("\" ");    
        }
        
        if (min != null && min.length() > 0) {
            builder.append("min=\"").append(min).append("\" ");    
        }

        if (max != null && max.length() > 0) {
            builder.append("max=\"").append(max).append("\" ");    
        }
        
        if (enums != null && enums.size() > 0) {
            builder.append("enum=\"");
            for(String enumValue : enums) {
                // Values come out in HashSet order, which can differ from the order in the
                // original enum string.
                builder.append(enumValue).append(";");
            }
            // Removes the trailing semicolon left after the last value; the size check above
            // ensures there is at least one.
            builder.deleteCharAt(builder.length() - 1);
            builder.append("\" ");
        }
        
        if (! isMandatory()) {
            builder.append("mandatory=\"").append("false").append("\" ");    
        }
        else {
            builder.append("mandatory=\"").append("true").append("\" ");    
        }
        
        if (editable) {
            builder.append("editable=\"").append("true").append("\" ");    
        }
        else {
            builder.append("editable=\"").append("false").append("\" ");
        }
        
        if (this.isEncrypt()) {
            // The encrypt flag is written under the attribute name "password".
            builder.append("password=\"").append("true").append("\" ");
        } 
        else {
            builder.append("password=\"").append("false").append("\" ");
        }
        
		if (isHidden()) {
			builder.append("hidden=\"").append("true").append("\" ");
		} else {
			builder.append("hidden=\"").append("false").append("\" ");
		}

        if (cloneable) {
            builder.append("cloneable=\"").append("true").append("\" ");    
        }
        else {
            builder.append("cloneable=\"").append("false").append("\" ");
        }

        builder.append("level=\"").append(level.name()).append("\" ");

        if (bulkEditable) {
            builder.append("bulkEditable=\"").append("true").append("\" ");    
        }
        else {
            builder.append("bulkEditable=\"").append("false").append("\" ");
        }
        
        builder.append("/>");
    }

    /**
     * Each constant carries the lowercase text that fromString matches and toString returns, so a
     * type written by toXML parses back to the same constant.
     */
    public static enum Type {
        STRING("string"), INTEGER("integer"), FLOAT("float"), BOOLEAN("boolean"), ENUM("enum"), DYNAMIC_ENUM("dynamic_enum"), LIST("list");
        
        private String text;
        
        Type(String text) {
            this.text = text;
        }
        
        public static Type fromString(String s) {
            if (s != null && s.length() != 0) {
                for (Type type : Type.values()) {
                    if (type.text.equals(s)) {
                        return type;
                    }
                }
            }
            else {
                return STRING;
            }
            // Reached only when a non-empty string matches none of the texts, for example
            // "Integer" with a capital letter.
            throw new IllegalArgumentException("Invalid argument type '" + s + "'");
        }

        @Override
        public String toString(){
            return text;
        }
    }

	/**
	 * The constructor upper-cases its input, so the names here are matched case-insensitively.
	 */
	public static enum Level {
        BASIC, ADVANCED
    }
    
}
