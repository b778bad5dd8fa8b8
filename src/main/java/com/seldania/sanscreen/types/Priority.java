/*
 * Fixes one stored text per constant at construction; the declaration order makes CRITICAL ordinal
 * 0 and LOW ordinal 3, and compareTo follows that order.
 */
package com.seldania.sanscreen.types;

/**
 * The priority of an application; getDbValue is its stored text, for example "High" for HIGH.
 */
public enum Priority {
  CRITICAL("Critical"),
  HIGH("High"),
  MEDIUM("Medium"),
  LOW("Low");

  private final String dbValue;

  Priority(String dbValue) {
    this.dbValue = dbValue;
  }

  public String getDbValue() {
    return dbValue;
  }
}
