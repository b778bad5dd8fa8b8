/*
 * Serializable table contract: values are read by row and column index but written by row and
 * column name.
 */
package com.seldania.sanscreen.client.view.tabular;

import java.io.Serializable;

/**
 * A table of values for the client views and reports: rows by index, columns by name.
 */
public interface TabularDataModel extends Serializable {

    int getRowCount();

    int getColumnCount();

    String getColumnName(int column);

    Object getValueAt(int row, int column);

    /**
     * Writing by name lets an implementation assign column positions itself. getColumnName maps
     * them back.
     */
    void setValueAt(int row, String columnName, Object value);
}
