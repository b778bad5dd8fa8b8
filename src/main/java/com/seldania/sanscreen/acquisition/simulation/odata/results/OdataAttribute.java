/*
 * Avro specific record with a required name string and an optional DiffType. Avro readers and
 * writers reach fields by position through get and put, where 0 is name and 1 is diffType,
 * matching the schema's field order. Instances are built through newBuilder, whose build fills any
 * unset field from its schema default.
 */
package com.seldania.sanscreen.acquisition.simulation.odata.results;

/**
 * Avro record for one attribute of an element on an {@link OdataDiff} path: its name and, on the
 * last element of a CHANGED diff, how the attribute differs (null when it is unchanged).
 */
@SuppressWarnings("all")
@org.apache.avro.specific.AvroGenerated
public class OdataAttribute extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * diffType is a union of null and the enum with default null, so it may be left out; name has no
   * default and no null branch.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"OdataAttribute\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.odata.results\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"diffType\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"DiffType\",\"symbols\":[\"ADDED\",\"REMOVED\",\"CHANGED\"]}],\"default\":null}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  @Deprecated public java.lang.CharSequence name;
  @Deprecated public com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType diffType;

  public OdataAttribute() {}

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Indices follow the field order of SCHEMA$; any other index throws AvroRuntimeException.
    switch (field$) {
    case 0: return name;
    case 1: return diffType;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    // Casts without checks, so a value of the wrong type fails with ClassCastException.
    case 0: name = (java.lang.CharSequence)value$; break;
    case 1: diffType = (com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  public java.lang.CharSequence getName() {
    return name;
  }

  public com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType getDiffType() {
    return diffType;
  }

  /** Creates a new OdataAttribute RecordBuilder */
  public static com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute.Builder newBuilder() {
    return new com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute.Builder();
  }

  /**
   * RecordBuilder for OdataAttribute instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<OdataAttribute>
    implements org.apache.avro.data.RecordBuilder<OdataAttribute> {

    private java.lang.CharSequence name;
    private com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType diffType;

    /**
     * Private, so builders come only from newBuilder.
     */
    private Builder() {
      super(com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute.SCHEMA$);
    }

    public com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute.Builder setName(java.lang.CharSequence value) {
      // validate rejects a null name because the schema field is not nullable; the set flag makes
      // build use this value instead of a default.
      validate(fields()[0], value);
      this.name = value;
      fieldSetFlags()[0] = true;
      return this; 
    }

    public com.seldania.sanscreen.acquisition.simulation.odata.results.OdataAttribute.Builder setDiffType(com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType value) {
      validate(fields()[1], value);
      this.diffType = value;
      fieldSetFlags()[1] = true;
      return this; 
    }

    @Override
    public OdataAttribute build() {
      try {
        OdataAttribute record = new OdataAttribute();
        // A name that was never set has no default to fall back on, so build fails and the failure
        // comes out as AvroRuntimeException; an unset diffType becomes null.
        record.name = fieldSetFlags()[0] ? this.name : (java.lang.CharSequence) defaultValue(fields()[0]);
        record.diffType = fieldSetFlags()[1] ? this.diffType : (com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType) defaultValue(fields()[1]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
