/*
 * Categories of collected data; InputType pairs one category with an ObjectType.
 */
package com.seldania.sanscreen.types;

public enum DataType {
  CONFIGURATION, PERFORMANCE;
}
