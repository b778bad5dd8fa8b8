package com.seldania.sanscreen.acquisition.simulation.results;

/**
 * Records one diff signature and how many times it was seen. signature is required, and
 * occurrenceCount defaults to 0 in the schema.
 */
@SuppressWarnings("all")
@org.apache.avro.specific.AvroGenerated
public class FileDiff extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Field order sets the indices: 0 signature, 1 occurrenceCount. Only occurrenceCount has a
   * default.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"FileDiff\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.results\",\"fields\":[{\"name\":\"signature\",\"type\":\"string\"},{\"name\":\"occurrenceCount\",\"type\":\"int\",\"default\":0}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  @Deprecated public java.lang.CharSequence signature;
  /**
   * The field is a primitive int while the accessors use Integer. Passing null to the constructor,
   * setOccurrenceCount or put therefore throws NullPointerException on unboxing.
   */
  @Deprecated public int occurrenceCount;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use {@link \#newBuilder()}. 
   */
  public FileDiff() {}

  /**
   * All-args constructor.
   */
  public FileDiff(java.lang.CharSequence signature, java.lang.Integer occurrenceCount) {
    this.signature = signature;
    this.occurrenceCount = occurrenceCount;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    switch (field$) {
    case 0: return signature;
    case 1: return occurrenceCount;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    case 0: signature = (java.lang.CharSequence)value$; break;
    case 1: occurrenceCount = (java.lang.Integer)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'signature' field.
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
   * Gets the value of the 'occurrenceCount' field.
   */
  public java.lang.Integer getOccurrenceCount() {
    return occurrenceCount;
  }

  /**
   * Sets the value of the 'occurrenceCount' field.
   * @param value the value to set.
   */
  public void setOccurrenceCount(java.lang.Integer value) {
    this.occurrenceCount = value;
  }

  /** Creates a new FileDiff RecordBuilder */
  public static com.seldania.sanscreen.acquisition.simulation.results.FileDiff.Builder newBuilder() {
    return new com.seldania.sanscreen.acquisition.simulation.results.FileDiff.Builder();
  }
  
  /** Creates a new FileDiff RecordBuilder by copying an existing Builder */
  public static com.seldania.sanscreen.acquisition.simulation.results.FileDiff.Builder newBuilder(com.seldania.sanscreen.acquisition.simulation.results.FileDiff.Builder other) {
    return new com.seldania.sanscreen.acquisition.simulation.results.FileDiff.Builder(other);
  }
  
  /** Creates a new FileDiff RecordBuilder by copying an existing FileDiff instance */
  public static com.seldania.sanscreen.acquisition.simulation.results.FileDiff.Builder newBuilder(com.seldania.sanscreen.acquisition.simulation.results.FileDiff other) {
    return new com.seldania.sanscreen.acquisition.simulation.results.FileDiff.Builder(other);
  }
  
  /**
   * RecordBuilder for FileDiff instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<FileDiff>
    implements org.apache.avro.data.RecordBuilder<FileDiff> {

    private java.lang.CharSequence signature;
    /**
     * Also an int, so a fresh builder holds 0, the same as the schema default.
     */
    private int occurrenceCount;

    /** Creates a new Builder */
    private Builder() {
      super(com.seldania.sanscreen.acquisition.simulation.results.FileDiff.SCHEMA$);
    }
    
    /** Creates a Builder by copying an existing Builder */
    private Builder(com.seldania.sanscreen.acquisition.simulation.results.FileDiff.Builder other) {
      super(other);
      // A null signature fails isValidValue and is left unset in the copy.
      if (isValidValue(fields()[0], other.signature)) {
        this.signature = (java.lang.CharSequence) data().deepCopy(fields()[0].schema(), other.signature);
        fieldSetFlags()[0] = true;
      }
      // The boxed int is never null, so this check always passes and the copy always marks
      // occurrenceCount as set.
      if (isValidValue(fields()[1], other.occurrenceCount)) {
        this.occurrenceCount = (java.lang.Integer) data().deepCopy(fields()[1].schema(), other.occurrenceCount);
        fieldSetFlags()[1] = true;
      }
    }
    
    /** Creates a Builder by copying an existing FileDiff instance */
    private Builder(com.seldania.sanscreen.acquisition.simulation.results.FileDiff other) {
            super(com.seldania.sanscreen.acquisition.simulation.results.FileDiff.SCHEMA$);
      if (isValidValue(fields()[0], other.signature)) {
        this.signature = (java.lang.CharSequence) data().deepCopy(fields()[0].schema(), other.signature);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.occurrenceCount)) {
        this.occurrenceCount = (java.lang.Integer) data().deepCopy(fields()[1].schema(), other.occurrenceCount);
        fieldSetFlags()[1] = true;
      }
    }

    /** Gets the value of the 'signature' field */
    public java.lang.CharSequence getSignature() {
      return signature;
    }
    
    /** Sets the value of the 'signature' field */
    public com.seldania.sanscreen.acquisition.simulation.results.FileDiff.Builder setSignature(java.lang.CharSequence value) {
      // Throws AvroRuntimeException on null, since signature has no null branch in the schema.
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
    public com.seldania.sanscreen.acquisition.simulation.results.FileDiff.Builder clearSignature() {
      signature = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /** Gets the value of the 'occurrenceCount' field */
    public java.lang.Integer getOccurrenceCount() {
      return occurrenceCount;
    }
    
    /** Sets the value of the 'occurrenceCount' field */
    public com.seldania.sanscreen.acquisition.simulation.results.FileDiff.Builder setOccurrenceCount(int value) {
      validate(fields()[1], value);
      this.occurrenceCount = value;
      fieldSetFlags()[1] = true;
      return this; 
    }
    
    /** Checks whether the 'occurrenceCount' field has been set */
    public boolean hasOccurrenceCount() {
      return fieldSetFlags()[1];
    }
    
    /** Clears the value of the 'occurrenceCount' field */
    public com.seldania.sanscreen.acquisition.simulation.results.FileDiff.Builder clearOccurrenceCount() {
      // Only the flag is reset. The old value stays in the field, but build() ignores it and uses
      // the default 0.
      fieldSetFlags()[1] = false;
      return this;
    }

    @Override
    public FileDiff build() {
      try {
        FileDiff record = new FileDiff();
        record.signature = fieldSetFlags()[0] ? this.signature : (java.lang.CharSequence) defaultValue(fields()[0]);
        // Example: a builder with only signature set gives occurrenceCount 0, and after
        // setOccurrenceCount(3) it gives 3. signature has no default, so build() throws
        // AvroRuntimeException if it was never set.
        record.occurrenceCount = fieldSetFlags()[1] ? this.occurrenceCount : (java.lang.Integer) defaultValue(fields()[1]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
