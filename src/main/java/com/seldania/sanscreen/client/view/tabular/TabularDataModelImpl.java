/*
 * Fixed-size table whose columns receive their positions in the order they are first written. The
 * values grid is allocated once from the sizes given to the constructor. The name list grows as
 * new names appear, and getColumnCount reports only the columns named so far. A column's position
 * never changes after it is assigned.
 */
package com.seldania.sanscreen.client.view.tabular;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a fixed size. A column gets its index the first time a value is set under its name,
 * so the columns keep the order in which they are first filled.
 */
public class TabularDataModelImpl implements TabularDataModel {

    private static final long serialVersionUID = 1L;

    private final List<String> columnNames;
    private final Object[][] values;

    public TabularDataModelImpl(int columnCount, int rowCount) {
        // Starts empty. A column exists only after a value is set under its name.
        this.columnNames = new ArrayList<String>(columnCount);
        // Allocated once with the full size, so writing past the sizes given can never grow the
        // table.
        this.values = new Object[rowCount][columnCount];
    }

    @Override
    public int getRowCount() {
        return values.length;
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return values[row][column];
    }

    /**
     * Throws IndexOutOfBoundsException for a row, or a new column, beyond the size given.
     */
    @Override
    public void setValueAt(int row, String columnName, Object value) {
        // Matches the name with equals, so names that differ only in case are separate columns.
        int column = columnNames.indexOf(columnName);
        if (column < 0) {
            column = columnNames.size();
            // The width is read from the first row, so a table with no rows takes no column at
            // all. For example, with 2 columns and 3 rows, "a" and "b" take positions 0 and 1, and
            // a third new name throws. The check runs before the add, so a failed call leaves the
            // names unchanged.
            if (row >= values.length || column >= (values.length > 0 ? values[0].length : 0)) {
                throw new IndexOutOfBoundsException("No room for column " + columnName);
            }
            columnNames.add(columnName);
        }
        // For a column that already exists, an out-of-range row is not checked above and fails
        // here with ArrayIndexOutOfBoundsException.
        values[row][column] = value;
    }
}
