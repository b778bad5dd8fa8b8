/*
 * Abstract base for a data source attribute's metadata: its type, name, texts, role, flags and GUI
 * order. Subclasses supply the conversion of values to and from strings. The natural ordering
 * sorts by guiorder, and the role string decides the mandatory and hidden checks. A package-level
 * copy constructor lets subclasses duplicate the metadata.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import java.io.Serializable;

public abstract class DataSourceAttribute implements Comparable<DataSourceAttribute>, Serializable {


    private static final long serialVersionUID = -3454090881716786861L;

    public enum AttributeType {
        STRING("string"),
        INTEGER("integer"),
        FLOAT("float"),
        BOOLEAN("boolean"),
        ENUM("enum"),
        DYNAMIC_ENUM("dynamic_enum"),
        LIST("list");

        private String text;

        AttributeType(String text) {
            this.text = text;
        }

        /**
         * Null or empty text gives STRING; any other text must exactly match a lower-case constant
         * text, so "dynamic_enum" gives DYNAMIC_ENUM while "STRING" throws.
         */
        public static AttributeType fromString(String text) {
            if ((text == null) || (text.length() == 0))
                return AttributeType.STRING;

            for (AttributeType type : AttributeType.values()) {
                if (type.text.equals(text)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Invalid argument type '" + text +  "'");
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private AttributeType type;
    private String name;
    private String description;
    private String label;
    private String role;
    private boolean editable;
    private boolean encrypt;
    private int guiorder;
    /**
     * A one-way flag: markValueChanged sets it, and nothing in this class clears it.
     */
    private boolean isValueChanged = false;
    
    /**
     * Neither packageName nor isValueChanged is copied by the copy constructor, so a copy starts
     * with a null package and an unchanged flag.
     */
    private Package.PackageName packageName;
    private boolean isCloneable;
    private boolean isAdvanced;
    private boolean isBulkEditable;

    public Package.PackageName getPackageName() {
		return packageName;
	}

	public void setPackageName(Package.PackageName packageName) {
		this.packageName = packageName;
	}

	protected DataSourceAttribute() {
    }

    protected DataSourceAttribute(AttributeType type, String name, String description, String label, String role, boolean editable,
                                  boolean encrypt, int guiorder, boolean isAdvanced, boolean isCloneable, boolean isBulkEditable) {
        this.type = type;
        this.name = name;
        this.description = description;
        this.label = label;
        this.role = role;
        this.editable = editable;
        this.encrypt = encrypt;
        this.guiorder = guiorder;
        this.isAdvanced = isAdvanced;
        this.isCloneable = isCloneable;
        this.isBulkEditable = isBulkEditable;
    }

    //clone private attributes from source
    DataSourceAttribute(DataSourceAttribute source) {
        this.type = source.type;
        this.name = source.name;
        this.description = source.description;
        this.label = source.label;
        this.role = source.role;
        this.editable = source.editable;
        this.encrypt = source.encrypt;
        this.guiorder = source.guiorder;
        this.isAdvanced = source.isAdvanced;
        this.isCloneable = source.isCloneable;
        this.isBulkEditable = source.isBulkEditable;
    }
    public boolean isCloneable() {
        return isCloneable;
    }

    public void setCloneable(boolean cloneable) {
        isCloneable = cloneable;
    }

    public boolean isBulkEditable() {
        return isBulkEditable;
    }

    public void setBulkEditable(boolean bulkEditable) {
        isBulkEditable = bulkEditable;
    }

    public boolean isAdvanced() {
        return isAdvanced;
    }

    public void setAdvanced(boolean advanced) {
        isAdvanced = advanced;
    }
    public AttributeType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Exact, case-sensitive match on the role; the role must be non-null, or equals throws
     * NullPointerException.
     */
    public boolean isMandatory() {
        return role.equals("mandatory");
    }

    public boolean isHidden(){
        return role.equals("hidden");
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

    @Override
    public int compareTo(DataSourceAttribute otherAttribute) {
        // Lower guiorder sorts first: 3 against 7 gives -4. Equal orders compare as 0.
        return guiorder - otherAttribute.getGuiorder();
    }

    /**
     * Subclasses define the string form of the default and current value and how a string is
     * parsed back into a value.
     */
    public abstract String getDefaultValueAsString();

    public abstract String getValueAsString();

    public abstract void setValueFromString(final String valueStr);

    public boolean isValueChanged() {
        return isValueChanged;
    }

    public void markValueChanged() {
        this.isValueChanged = true;
    }
}
