package com.seldania.sanscreen.acquisition.simulation.results;

/**
 * Holds a throwable as a record: type name, optional message, stack trace lines, and an optional
 * cause that is itself an ExceptionInfo. A chain of causes nests one record per level and ends at
 * a null cause.
 */
@SuppressWarnings("all")
@org.apache.avro.specific.AvroGenerated
public class ExceptionInfo extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Field order sets the indices used by get, put and the Builder: 0 type, 1 message, 2
   * stackTrace, 3 cause. Reordering or inserting fields means changing every index below. Only
   * message and cause accept null and have a default. type and stackTrace have neither.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"ExceptionInfo\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.results\",\"fields\":[{\"name\":\"type\",\"type\":\"string\"},{\"name\":\"message\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"stackTrace\",\"type\":{\"type\":\"array\",\"items\":\"string\"}},{\"name\":\"cause\",\"type\":[\"null\",\"ExceptionInfo\"],\"default\":null}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * Writing these public fields directly skips the null checks that the Builder setters apply.
   */
  @Deprecated public java.lang.CharSequence type;
  @Deprecated public java.lang.CharSequence message;
  @Deprecated public java.util.List<java.lang.CharSequence> stackTrace;
  @Deprecated public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo cause;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use {@link \#newBuilder()}. 
   */
  public ExceptionInfo() {}

  /**
   * All-args constructor.
   */
  public ExceptionInfo(java.lang.CharSequence type, java.lang.CharSequence message, java.util.List<java.lang.CharSequence> stackTrace, com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo cause) {
    // Values are stored as given, with no check against the schema.
    this.type = type;
    this.message = message;
    this.stackTrace = stackTrace;
    this.cause = cause;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Indices follow the schema field order. Any other index throws AvroRuntimeException.
    switch (field$) {
    case 0: return type;
    case 1: return message;
    case 2: return stackTrace;
    case 3: return cause;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    case 0: type = (java.lang.CharSequence)value$; break;
    case 1: message = (java.lang.CharSequence)value$; break;
    case 2: stackTrace = (java.util.List<java.lang.CharSequence>)value$; break;
    case 3: cause = (com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'type' field.
   */
  public java.lang.CharSequence getType() {
    return type;
  }

  /**
   * Sets the value of the 'type' field.
   * @param value the value to set.
   */
  public void setType(java.lang.CharSequence value) {
    this.type = value;
  }

  /**
   * Gets the value of the 'message' field.
   */
  public java.lang.CharSequence getMessage() {
    return message;
  }

  /**
   * Sets the value of the 'message' field.
   * @param value the value to set.
   */
  public void setMessage(java.lang.CharSequence value) {
    this.message = value;
  }

  /**
   * Gets the value of the 'stackTrace' field.
   */
  public java.util.List<java.lang.CharSequence> getStackTrace() {
    return stackTrace;
  }

  /**
   * Sets the value of the 'stackTrace' field.
   * @param value the value to set.
   */
  public void setStackTrace(java.util.List<java.lang.CharSequence> value) {
    this.stackTrace = value;
  }

  /**
   * Gets the value of the 'cause' field.
   */
  public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo getCause() {
    return cause;
  }

  /**
   * Sets the value of the 'cause' field.
   * @param value the value to set.
   */
  public void setCause(com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo value) {
    this.cause = value;
  }

  /** Creates a new ExceptionInfo RecordBuilder */
  public static com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder newBuilder() {
    return new com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder();
  }
  
  /** Creates a new ExceptionInfo RecordBuilder by copying an existing Builder */
  public static com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder newBuilder(com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder other) {
    return new com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder(other);
  }
  
  /** Creates a new ExceptionInfo RecordBuilder by copying an existing ExceptionInfo instance */
  public static com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder newBuilder(com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo other) {
    return new com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder(other);
  }
  
  /**
   * RecordBuilder for ExceptionInfo instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<ExceptionInfo>
    implements org.apache.avro.data.RecordBuilder<ExceptionInfo> {

    private java.lang.CharSequence type;
    private java.lang.CharSequence message;
    private java.util.List<java.lang.CharSequence> stackTrace;
    private com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo cause;

    /** Creates a new Builder */
    private Builder() {
      super(com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.SCHEMA$);
    }
    
    /** Creates a Builder by copying an existing Builder */
    private Builder(com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder other) {
      // super(other) copies the source's set flags. Each block below then replaces the value with
      // a copy.
      super(other);
      // deepCopy gives this builder its own values, so later changes to the source's list or
      // nested cause do not reach it. A null type or stackTrace fails isValidValue, so that field
      // is not copied.
      if (isValidValue(fields()[0], other.type)) {
        this.type = (java.lang.CharSequence) data().deepCopy(fields()[0].schema(), other.type);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.message)) {
        this.message = (java.lang.CharSequence) data().deepCopy(fields()[1].schema(), other.message);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.stackTrace)) {
        this.stackTrace = (java.util.List<java.lang.CharSequence>) data().deepCopy(fields()[2].schema(), other.stackTrace);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.cause)) {
        // Copying the cause also copies its whole nested chain.
        this.cause = (com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo) data().deepCopy(fields()[3].schema(), other.cause);
        fieldSetFlags()[3] = true;
      }
    }
    
    /** Creates a Builder by copying an existing ExceptionInfo instance */
    private Builder(com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo other) {
            // Starts with no field marked set. Only values that pass isValidValue are copied and
            // marked.
            super(com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.SCHEMA$);
      if (isValidValue(fields()[0], other.type)) {
        this.type = (java.lang.CharSequence) data().deepCopy(fields()[0].schema(), other.type);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.message)) {
        this.message = (java.lang.CharSequence) data().deepCopy(fields()[1].schema(), other.message);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.stackTrace)) {
        this.stackTrace = (java.util.List<java.lang.CharSequence>) data().deepCopy(fields()[2].schema(), other.stackTrace);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.cause)) {
        this.cause = (com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo) data().deepCopy(fields()[3].schema(), other.cause);
        fieldSetFlags()[3] = true;
      }
    }

    /** Gets the value of the 'type' field */
    public java.lang.CharSequence getType() {
      return type;
    }
    
    /** Sets the value of the 'type' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder setType(java.lang.CharSequence value) {
      // Throws AvroRuntimeException on null, since type has no null branch in the schema.
      validate(fields()[0], value);
      this.type = value;
      fieldSetFlags()[0] = true;
      return this; 
    }
    
    /** Checks whether the 'type' field has been set */
    public boolean hasType() {
      return fieldSetFlags()[0];
    }
    
    /** Clears the value of the 'type' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder clearType() {
      // Clearing drops the set flag, so build() goes back to the schema default. type has none, so
      // build() then fails.
      type = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /** Gets the value of the 'message' field */
    public java.lang.CharSequence getMessage() {
      return message;
    }
    
    /** Sets the value of the 'message' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder setMessage(java.lang.CharSequence value) {
      // message is a union with null, so null is accepted here and counts as set.
      validate(fields()[1], value);
      this.message = value;
      fieldSetFlags()[1] = true;
      return this; 
    }
    
    /** Checks whether the 'message' field has been set */
    public boolean hasMessage() {
      return fieldSetFlags()[1];
    }
    
    /** Clears the value of the 'message' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder clearMessage() {
      message = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /** Gets the value of the 'stackTrace' field */
    public java.util.List<java.lang.CharSequence> getStackTrace() {
      return stackTrace;
    }
    
    /** Sets the value of the 'stackTrace' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder setStackTrace(java.util.List<java.lang.CharSequence> value) {
      // Null is rejected, but an empty list is accepted. The caller's list is stored without
      // copying, so later changes to it show up in the built record.
      validate(fields()[2], value);
      this.stackTrace = value;
      fieldSetFlags()[2] = true;
      return this; 
    }
    
    /** Checks whether the 'stackTrace' field has been set */
    public boolean hasStackTrace() {
      return fieldSetFlags()[2];
    }
    
    /** Clears the value of the 'stackTrace' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder clearStackTrace() {
      stackTrace = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /** Gets the value of the 'cause' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo getCause() {
      return cause;
    }
    
    /** Sets the value of the 'cause' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder setCause(com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo value) {
      validate(fields()[3], value);
      this.cause = value;
      fieldSetFlags()[3] = true;
      return this; 
    }
    
    /** Checks whether the 'cause' field has been set */
    public boolean hasCause() {
      return fieldSetFlags()[3];
    }
    
    /** Clears the value of the 'cause' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo.Builder clearCause() {
      // With the flag cleared, build() gives cause the schema default of null.
      cause = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    @Override
    public ExceptionInfo build() {
      // Any failure while filling the record is rethrown as AvroRuntimeException, including a
      // field left unset that has no default.
      try {
        ExceptionInfo record = new ExceptionInfo();
        // Unset fields take their schema default. type and stackTrace have none, so both must be
        // set before build(). Set values go into the record without copying.
        record.type = fieldSetFlags()[0] ? this.type : (java.lang.CharSequence) defaultValue(fields()[0]);
        record.message = fieldSetFlags()[1] ? this.message : (java.lang.CharSequence) defaultValue(fields()[1]);
        record.stackTrace = fieldSetFlags()[2] ? this.stackTrace : (java.util.List<java.lang.CharSequence>) defaultValue(fields()[2]);
        record.cause = fieldSetFlags()[3] ? this.cause : (com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo) defaultValue(fields()[3]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
