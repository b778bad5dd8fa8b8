package com.seldania.sanscreen.acquisition.simulation.odata.results;

@org.apache.avro.specific.AvroGenerated
public enum DiffType {
  /** Enum symbol for ADDED */
  ADDED,
  /** Enum symbol for REMOVED */
  REMOVED,
  /** Enum symbol for CHANGED */
  CHANGED;
  /**
   * Avro encodes an enum by its symbol's position in this list. Reordering the symbols or the
   * constants changes how stored values decode.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"DiffType\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.odata.results\",\"symbols\":[\"ADDED\",\"REMOVED\",\"CHANGED\"]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
}
