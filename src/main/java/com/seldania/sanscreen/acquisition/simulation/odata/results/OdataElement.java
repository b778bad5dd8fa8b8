/*
 * Avro specific record for one element of an OdataDiff path: a required name and an optional list
 * of OdataAttribute records. The Avro serialization code reaches the fields by position through
 * get and put, and application code reads them through the getters. The Builder records which
 * fields were set and, in build, fills each unset field from its schema default.
 */
package com.seldania.sanscreen.acquisition.simulation.odata.results;

/**
 * Avro record for one element on an {@link OdataDiff} path: its name and its attributes (null or
 * empty when it has none).
 */
@SuppressWarnings("all")
@org.apache.avro.specific.AvroGenerated
public class OdataElement extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Parsed once when the class loads. The name field is a non-null string with no default. The
   * attributes field is a union of null and an array of OdataAttribute, with a default of null.
   * Each OdataAttribute has its own name and an optional diffType taken from ADDED, REMOVED or
   * CHANGED.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"OdataElement\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.odata.results\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"attributes\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"OdataAttribute\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"diffType\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"DiffType\",\"symbols\":[\"ADDED\",\"REMOVED\",\"CHANGED\"]}],\"default\":null}]}}],\"default\":null}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  @Deprecated public java.lang.CharSequence name;
  @Deprecated public java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute> attributes;

  public OdataElement() {}

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // The positions follow the order of the fields in SCHEMA$: 0 is name and 1 is attributes. Any
    // other index throws AvroRuntimeException.
    switch (field$) {
    case 0: return name;
    case 1: return attributes;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    // The casts are unchecked, so a value of the wrong type fails here with ClassCastException
    // instead of a schema error.
    case 0: name = (java.lang.CharSequence)value$; break;
    case 1: attributes = (java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute>)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  public java.lang.CharSequence getName() {
    return name;
  }

  public java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute> getAttributes() {
    return attributes;
  }

  /** Creates a new OdataElement RecordBuilder */
  public static com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement.Builder newBuilder() {
    return new com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement.Builder();
  }

  /**
   * RecordBuilder for OdataElement instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<OdataElement>
    implements org.apache.avro.data.RecordBuilder<OdataElement> {

    private java.lang.CharSequence name;
    private java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute> attributes;

    private Builder() {
      // The base class reads the field list, the defaults and the set flags from SCHEMA$, so the
      // builder and the record always share one schema.
      super(com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement.SCHEMA$);
    }

    public com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement.Builder setName(java.lang.CharSequence value) {
      // Avro's validate rejects a null for a field that does not allow null, so setName(null)
      // throws while setAttributes(null) is accepted.
      validate(fields()[0], value);
      this.name = value;
      // Without this flag, build would ignore the value and look for a schema default instead.
      fieldSetFlags()[0] = true;
      return this; 
    }

    public com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement.Builder setAttributes(java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute> value) {
      validate(fields()[1], value);
      this.attributes = value;
      fieldSetFlags()[1] = true;
      return this; 
    }

    @Override
    public OdataElement build() {
      try {
        OdataElement record = new OdataElement();
        // name has no default in the schema, so building without setName fails with an exception,
        // which the catch below wraps.
        record.name = fieldSetFlags()[0] ? this.name : (java.lang.CharSequence) defaultValue(fields()[0]);
        // An unset attributes field takes the schema default, which is null, not an empty list.
        record.attributes = fieldSetFlags()[1] ? this.attributes : (java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute>) defaultValue(fields()[1]);
        return record;
      } catch (Exception e) {
        // Every failure inside build, including a missing default, reaches the caller as an
        // unchecked AvroRuntimeException.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
