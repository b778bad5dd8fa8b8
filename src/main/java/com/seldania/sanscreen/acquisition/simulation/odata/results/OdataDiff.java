package com.seldania.sanscreen.acquisition.simulation.odata.results;

/**
 * Avro record for one distinct diff: its signature, its kind, the element path it occurred at, and
 * how many times it was seen.
 */
@org.apache.avro.specific.AvroGenerated
public class OdataDiff extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Field order in this schema fixes the indexes used by get and put. Only occurrenceCount
   * declares a default (0), and element attributes may be null.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"OdataDiff\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.odata.results\",\"fields\":[{\"name\":\"signature\",\"type\":\"string\"},{\"name\":\"diffType\",\"type\":{\"type\":\"enum\",\"name\":\"DiffType\",\"symbols\":[\"ADDED\",\"REMOVED\",\"CHANGED\"]}},{\"name\":\"path\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"OdataElement\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"attributes\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"OdataAttribute\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"diffType\",\"type\":[\"null\",\"DiffType\"],\"default\":null}]}}],\"default\":null}]}}},{\"name\":\"occurrenceCount\",\"type\":\"int\",\"default\":0}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  @Deprecated public java.lang.CharSequence signature;
  @Deprecated public com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType diffType;
  @Deprecated public java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement> path;
  /**
   * The no-arg constructor leaves this at 0 and the three reference fields null. Schema defaults
   * apply only through the Builder.
   */
  @Deprecated public int occurrenceCount;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use {@link #newBuilder()}. 
   */
  public OdataDiff() {}

  /**
   * All-args constructor.
   * @param signature The new value for signature
   * @param diffType The new value for diffType
   * @param path The new value for path
   * @param occurrenceCount The new value for occurrenceCount
   */
  public OdataDiff(java.lang.CharSequence signature, com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType diffType, java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement> path, java.lang.Integer occurrenceCount) {
    this.signature = signature;
    this.diffType = diffType;
    this.path = path;
    // The Integer is unboxed here, so a null count throws NullPointerException.
    this.occurrenceCount = occurrenceCount;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Indexes 0 to 3 follow the schema's field order. Any other index throws AvroRuntimeException.
    switch (field$) {
    case 0: return signature;
    case 1: return diffType;
    case 2: return path;
    case 3: return occurrenceCount;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    case 0: signature = (java.lang.CharSequence)value$; break;
    case 1: diffType = (com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType)value$; break;
    case 2: path = (java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement>)value$; break;
    // The cast unboxes, so null throws NullPointerException and a non-Integer throws
    // ClassCastException.
    case 3: occurrenceCount = (java.lang.Integer)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'signature' field.
   * @return The value of the 'signature' field.
   */
  public java.lang.CharSequence getSignature() {
    return signature;
  }

  /**
   * Sets the value of the 'signature' field.
   * @param value the value to set.
   */
  public void setSignature(java.lang.CharSequence value) {
    this.signature = value;
  }

  /**
   * Gets the value of the 'diffType' field.
   * @return The value of the 'diffType' field.
   */
  public com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType getDiffType() {
    return diffType;
  }

  /**
   * Sets the value of the 'diffType' field.
   * @param value the value to set.
   */
  public void setDiffType(com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType value) {
    this.diffType = value;
  }

  /**
   * Gets the value of the 'path' field.
   * @return The value of the 'path' field.
   */
  public java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement> getPath() {
    return path;
  }

  /**
   * Sets the value of the 'path' field.
   * @param value the value to set.
   */
  public void setPath(java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement> value) {
    this.path = value;
  }

  /**
   * Gets the value of the 'occurrenceCount' field.
   * @return The value of the 'occurrenceCount' field.
   */
  public java.lang.Integer getOccurrenceCount() {
    // Autoboxed from the primitive field, so this never returns null.
    return occurrenceCount;
  }

  /**
   * Sets the value of the 'occurrenceCount' field.
   * @param value the value to set.
   */
  public void setOccurrenceCount(java.lang.Integer value) {
    // A null argument throws NullPointerException on unboxing.
    this.occurrenceCount = value;
  }

  /** Creates a new OdataDiff RecordBuilder */
  public static com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder newBuilder() {
    // Fields left unset take their schema default in build(), and only occurrenceCount has one.
    return new com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder();
  }
  
  /** Creates a new OdataDiff RecordBuilder by copying an existing Builder */
  public static com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder newBuilder(com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder other) {
    return new com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder(other);
  }
  
  /** Creates a new OdataDiff RecordBuilder by copying an existing OdataDiff instance */
  public static com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder newBuilder(com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff other) {
    return new com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder(other);
  }
  
  /**
   * RecordBuilder for OdataDiff instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<OdataDiff>
    implements org.apache.avro.data.RecordBuilder<OdataDiff> {

    private java.lang.CharSequence signature;
    private com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType diffType;
    private java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement> path;
    private int occurrenceCount;

    /** Creates a new Builder */
    private Builder() {
      super(OdataDiff.SCHEMA$);
    }
    
    /** Creates a Builder by copying an existing Builder */
    private Builder(com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder other) {
      // Values are deep-copied, so the new builder shares no mutable list with the source builder.
      super(other);
      if (isValidValue(fields()[0], other.signature)) {
        this.signature = data().deepCopy(fields()[0].schema(), other.signature);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.diffType)) {
        this.diffType = data().deepCopy(fields()[1].schema(), other.diffType);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.path)) {
        this.path = data().deepCopy(fields()[2].schema(), other.path);
        fieldSetFlags()[2] = true;
      }
      // The boxed int is never null, so this field is always copied and flagged as set.
      if (isValidValue(fields()[3], other.occurrenceCount)) {
        this.occurrenceCount = data().deepCopy(fields()[3].schema(), other.occurrenceCount);
        fieldSetFlags()[3] = true;
      }
    }
    
    /** Creates a Builder by copying an existing OdataDiff instance */
    private Builder(com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff other) {
            // Starts from the bare schema. Every copied field is flagged as set, so build() keeps
            // the record's values instead of defaults.
            super(OdataDiff.SCHEMA$);
      if (isValidValue(fields()[0], other.signature)) {
        this.signature = data().deepCopy(fields()[0].schema(), other.signature);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.diffType)) {
        this.diffType = data().deepCopy(fields()[1].schema(), other.diffType);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.path)) {
        this.path = data().deepCopy(fields()[2].schema(), other.path);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.occurrenceCount)) {
        this.occurrenceCount = data().deepCopy(fields()[3].schema(), other.occurrenceCount);
        fieldSetFlags()[3] = true;
      }
    }

    /** Gets the value of the 'signature' field */
    public java.lang.CharSequence getSignature() {
      return signature;
    }
    
    /** Sets the value of the 'signature' field */
    public com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder setSignature(java.lang.CharSequence value) {
      // The value is checked against the field's schema before it is stored and flagged.
      validate(fields()[0], value);
      this.signature = value;
      fieldSetFlags()[0] = true;
      return this; 
    }
    
    /** Checks whether the 'signature' field has been set */
    public boolean hasSignature() {
      return fieldSetFlags()[0];
    }
    
    /** Clears the value of the 'signature' field */
    public com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder clearSignature() {
      // Clearing the flag makes build() fall back to the schema default.
      signature = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /** Gets the value of the 'diffType' field */
    public com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType getDiffType() {
      return diffType;
    }
    
    /** Sets the value of the 'diffType' field */
    public com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder setDiffType(com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType value) {
      validate(fields()[1], value);
      this.diffType = value;
      fieldSetFlags()[1] = true;
      return this; 
    }
    
    /** Checks whether the 'diffType' field has been set */
    public boolean hasDiffType() {
      return fieldSetFlags()[1];
    }
    
    /** Clears the value of the 'diffType' field */
    public com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder clearDiffType() {
      diffType = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /** Gets the value of the 'path' field */
    public java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement> getPath() {
      return path;
    }
    
    /** Sets the value of the 'path' field */
    public com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder setPath(java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement> value) {
      validate(fields()[2], value);
      this.path = value;
      fieldSetFlags()[2] = true;
      return this; 
    }
    
    /** Checks whether the 'path' field has been set */
    public boolean hasPath() {
      return fieldSetFlags()[2];
    }
    
    /** Clears the value of the 'path' field */
    public com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder clearPath() {
      path = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /** Gets the value of the 'occurrenceCount' field */
    public java.lang.Integer getOccurrenceCount() {
      return occurrenceCount;
    }
    
    /** Sets the value of the 'occurrenceCount' field */
    public com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder setOccurrenceCount(int value) {
      // Takes a primitive int, unlike the record's setter, so it cannot receive null.
      validate(fields()[3], value);
      this.occurrenceCount = value;
      fieldSetFlags()[3] = true;
      return this; 
    }
    
    /** Checks whether the 'occurrenceCount' field has been set */
    public boolean hasOccurrenceCount() {
      return fieldSetFlags()[3];
    }
    
    /** Clears the value of the 'occurrenceCount' field */
    public com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff.Builder clearOccurrenceCount() {
      // Only the flag is reset. The stored value stays, but build() ignores it and uses the
      // default 0.
      fieldSetFlags()[3] = false;
      return this;
    }

    @Override
    @SuppressWarnings(value="unchecked")
    public OdataDiff build() {
      try {
        OdataDiff record = new OdataDiff();
        // Each field takes the builder's value only when its flag is set, and otherwise takes the
        // schema default.
        record.signature = fieldSetFlags()[0] ? this.signature : (java.lang.CharSequence) defaultValue(fields()[0]);
        record.diffType = fieldSetFlags()[1] ? this.diffType : (com.seldania.sanscreen.acquisition.simulation.odata.results.DiffType) defaultValue(fields()[1]);
        record.path = fieldSetFlags()[2] ? this.path : (java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataElement>) defaultValue(fields()[2]);
        record.occurrenceCount = fieldSetFlags()[3] ? this.occurrenceCount : (java.lang.Integer) defaultValue(fields()[3]);
        return record;
      } catch (Exception e) {
        // Any failure, including an unset field with no default, is rethrown as an unchecked
        // AvroRuntimeException.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
