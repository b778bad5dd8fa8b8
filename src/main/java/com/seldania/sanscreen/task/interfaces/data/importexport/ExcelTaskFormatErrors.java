/*
 * Collects validation messages per row, keeping rows in ascending order and dropping duplicate
 * messages within a row, and renders them as one line per row.
 */
package com.seldania.sanscreen.task.interfaces.data.importexport;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class ExcelTaskFormatErrors implements Serializable {

  private static final long serialVersionUID = 1L;
  /**
   * Keys are 1-based row numbers; each row's messages sit in a HashSet, so within a row they print
   * in no fixed order.
   */
  private SortedMap<Integer, Set<String>> errors = new TreeMap<Integer, Set<String>>();

  public void add(int row, String error) {
    // Converts the 0-based row index to 1-based: add(0, "x") files the message under row 1.
    Integer key = new Integer(row + 1);
    Set<String> rowErrors = errors.get(key);
    if (rowErrors == null) {
      rowErrors = new HashSet<String>();
      errors.put(key, rowErrors);
    }
    rowErrors.add(error);
  }

  /**
   * Example: messages a and b on row 1 and c on row 3 give "[1] a, b" and "[3] c" on separate
   * lines, with no trailing newline.
   */
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    for (Iterator<Integer> rowsItr = errors.keySet().iterator(); rowsItr.hasNext();) {
      Integer rowNumber = rowsItr.next();
      Set<String> rowErrors = errors.get(rowNumber);
      buffer.append('[').append(rowNumber).append("] ");
      for (Iterator<String> errorsItr = rowErrors.iterator(); errorsItr.hasNext();) {
        buffer.append(errorsItr.next());
        if (errorsItr.hasNext()) {
          buffer.append(", ");
        }
      }
      if (rowsItr.hasNext()) {
        buffer.append('\n');
      }
    }
    return buffer.toString();
  }

  public boolean hasErrors() {
    return !errors.isEmpty();
  }

  /**
   * Returns the map itself, so changes made by callers alter this collection.
   */
  public SortedMap<Integer, Set<String>> getErrors() {
    return errors;
  }
}
