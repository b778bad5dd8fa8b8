/*
 * Holds a LIST-typed data source attribute whose value is a table: a set of simple-attribute
 * columns plus a list of rows. createRow builds a row by copying every column through a
 * type-specific copy constructor; the caller then adds it to getRows(). The Rows list checks each
 * added row's field names and types against the columns and throws IllegalArgumentException on a
 * mismatch. The single-string accessors return null and setValueFromString throws, so row data is
 * reached only through getRows. Rows takes the JSON object shape, and its @JsonCreator constructor
 * reads columns, name and items properties.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A special attribute that is actually a list of other sub attributes (that are defined as columns)
 * 
 * 
 */
public class DataSourceListAttribute extends DataSourceAttribute
{

    private static final long serialVersionUID = 1L;
    /**
     * The same list object is handed to Rows, so sorting it in getColumns reorders the list Rows
     * validates against as well.
     */
    private List<DataSourceSimpleAttribute> columns;
    private Rows values;
    /**
     * Stored and returned only through its own getter and setter; getValueAsString does not read
     * it.
     */
    private String attrValue;

    private DataSourceListAttribute()
    {

    }

    public DataSourceListAttribute(String name, String description, String label, String role,
            boolean editable, boolean encrypt, int guiorder, List<DataSourceSimpleAttribute> columns, boolean isAdvanced, boolean isCloneable, boolean isBulkEditable)
    {
        super(AttributeType.LIST, name, description, label, role, editable, encrypt, guiorder, isAdvanced, isCloneable, isBulkEditable);
        this.columns = columns;
        // Rows keeps the attribute name only to put it into validation error messages.
        this.values = new Rows(columns, name, new ArrayList<Row>()); // values is empty, columns is set
    }

    @Override
    public String getDefaultValueAsString()
    {
        // A list has no single-string default, so callers get null here.
        return null;
    }

    @Override
    public String getValueAsString()
    {
        return null;
    }

    @Override
    public void setValueFromString(String value)
    {
        throw new UnsupportedOperationException("Cannot set a value for a list type.");
    }

    public List<DataSourceSimpleAttribute> getColumns()
    {
        // Sorts the shared list in place on every call, using the columns' natural ordering, and
        // returns the live list rather than a copy.
        Collections.sort(columns);
        return columns;
    }

    public List<Row> getRows()
    {
        // Returns the Rows instance itself, so add and addAll calls made on it go through the
        // column check.
        return values;
    }

    public Row createRow()
    {
        // Each column, with its current value and default, is copied, so editing a row's fields
        // never changes the column definitions; the new row is not added to the list here.
        List<DataSourceSimpleAttribute> newRowAttributes = new ArrayList<DataSourceSimpleAttribute>();
        for (DataSourceSimpleAttribute column : columns)
        {
            DataSourceSimpleAttribute copy = copy(column);
            newRowAttributes.add(copy);
        }

        return new Row(newRowAttributes);
    }

    private DataSourceSimpleAttribute copy(DataSourceSimpleAttribute column)
    {
        AttributeType type = column.getType();

        // Picks the copy constructor by attribute type; INTEGER, FLOAT, ENUM and DYNAMIC_ENUM cast
        // to their subclass so subclass state such as numeric bounds is carried over.
        if (type.equals(AttributeType.BOOLEAN))
        {
            return new DataSourceBooleanAttribute(column);
        }
        else if (type.equals(AttributeType.STRING))
        {
            return new DataSourceStringAttribute(column);
        }
        else if (type.equals(AttributeType.INTEGER))
        {
            return new DataSourceIntegerAttribute((DataSourceIntegerAttribute) column);
        }
        else if (type.equals(AttributeType.FLOAT))
        {
            return new DataSourceFloatAttribute((DataSourceFloatAttribute) column);
        }
        else if (type.equals(AttributeType.ENUM))
        {
            return new DataSourceEnumAttribute((DataSourceEnumAttribute) column);
        }
        else if (type.equals(AttributeType.DYNAMIC_ENUM))
        {
            return new DataSourceDynamicEnumAttribute((DataSourceDynamicEnumAttribute) column);
        }
        // Only the simple types are copied; any other type returns null, and createRow adds
        // that null to the row.
        return null;
    }

    public static class Row implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Package-private so Rows can read the fields directly during validation.
         */
        List<DataSourceSimpleAttribute> rowValues = new ArrayList<DataSourceSimpleAttribute>();

        private Row()
        {
        }
        
        Row(List<DataSourceSimpleAttribute> rowValues)
        {
            this.rowValues = rowValues;
            // Sorts the caller's list in place, so getAttributeByIndex indexes follow sorted
            // order, not insertion order.
            Collections.sort(this.rowValues);
        }

        public DataSourceSimpleAttribute getAttributeByIndex(int index)
        {
            return rowValues.get(index);
        }

        public List<DataSourceSimpleAttribute> getRowValues()
        {
            // A read-only view; the row's fields can still be changed through the attribute
            // objects it returns.
            return Collections.unmodifiableList(rowValues);
        }

        public Map<String, DataSourceSimpleAttribute> getRowFieldsAsMapByName()
        {
            // A TreeMap keeps the names in alphabetical order, and if two fields share a name the
            // later one wins.
            Map<String, DataSourceSimpleAttribute> result = new TreeMap<String, DataSourceSimpleAttribute>();
            for (DataSourceSimpleAttribute field : rowValues)
            {
                result.put(field.getName(), field);
            }
            return result;
        }
    }

    /**
     * Overrides add, add at index and both addAll overloads so each row is checked against the
     * columns before it is stored.
     */
    @JsonFormat(shape = JsonFormat.Shape.OBJECT)
    private static class Rows extends ArrayList<Row>
    {
        private static final long serialVersionUID = 1L;

        private List<DataSourceSimpleAttribute> columns;
        private String name;

        private Rows()
        {
        }

        @JsonCreator
        Rows(@JsonProperty("columns") List<DataSourceSimpleAttribute> columns,
                @JsonProperty("name") String name, @JsonProperty("items") ArrayList<Row> items)
        {
            // Rows passed in here are copied in without the column check that add applies.
            super(items);
            this.columns = columns;
            this.name = name;
        }

        @Override
        public boolean add(Row row)
        {
            validateRowAgainstColumns(row);
            return super.add(row);
        }

        private Map<String, DataSourceSimpleAttribute> getColumnsAsMapByName()
        {
            Map<String, DataSourceSimpleAttribute> result = new TreeMap<String, DataSourceSimpleAttribute>();
            for (DataSourceSimpleAttribute column : columns)
            {
                result.put(column.getName(), column);
            }
            return result;
        }

        private void validateRowAgainstColumns(Row row) throws IllegalArgumentException
        {
            for (DataSourceSimpleAttribute rowField : row.rowValues)
            {
                // The name map is rebuilt for every field, so the cost grows with fields times
                // columns.
                DataSourceSimpleAttribute column = getColumnsAsMapByName().get(rowField.getName());

                // Example: with columns host (STRING) and port (INTEGER), a field port of type
                // STRING or a field named user fails; a row holding only host passes, since only
                // the row's own fields are checked.
                if (column == null || !column.getType().equals((rowField.getType())))

                {
                    throw new IllegalArgumentException("Added row does not match the columns for this list."
                            + "Field " + rowField.getName()
                            + " is not a column or is the wrong type in list " + name);
                }
            }
        }

        private void validateRowsAgainstColumns(Collection<? extends Row> c)
        {
            for (Row row : c)
            {
                validateRowAgainstColumns(row);
            }
        }

        @Override
        public void add(int index, Row o)
        {
            validateRowAgainstColumns(o);
            super.add(index, o);
        }

        @Override
        public boolean addAll(Collection<? extends Row> c)
        {
            // The whole collection is checked before anything is added, so one bad row leaves the
            // list unchanged.
            validateRowsAgainstColumns(c);
            return super.addAll(c);
        }

        @Override
        public boolean addAll(int index, Collection<? extends Row> c)
        {
            validateRowsAgainstColumns(c);
            return super.addAll(index, c);
        }

        @JsonProperty(value = "items")
        public ArrayList<Row> items()
        {
            // Serialized as the items property; the returned copy can be changed without affecting
            // this list.
            return new ArrayList<Row>(this);
        }

    }

	public String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}

  }
