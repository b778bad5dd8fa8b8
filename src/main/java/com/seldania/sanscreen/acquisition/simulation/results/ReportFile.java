package com.seldania.sanscreen.acquisition.simulation.results;

import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificRecord;
import org.apache.avro.specific.SpecificRecordBase;

@AvroGenerated
public class ReportFile extends SpecificRecordBase implements SpecificRecord {

  /**
   * Parsed once at class load. Field order fixes the indices used by get, put, fields() and
   * fieldSetFlags(): 0 fileName, 1 comparisonFailed, 2 comparisonMessage, 3 fileDiffs. FileDiff is
   * declared inline in this namespace, so its class is in this package, and its occurrenceCount
   * defaults to 0. The nullable fields put "null" first so that their default can be null.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse(
    "{\"type\":\"record\",\"name\":\"ReportFile\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.results\",\"fields\":[{\"name\":\"fileName\",\"type\":\"string\"},{\"name\":\"comparisonFailed\",\"type\":\"boolean\",\"default\":false},{\"name\":\"comparisonMessage\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"fileDiffs\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"FileDiff\",\"fields\":[{\"name\":\"signature\",\"type\":\"string\"},{\"name\":\"occurrenceCount\",\"type\":\"int\",\"default\":0}]}}],\"default\":null}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * fileName is a non-nullable string with no default. A null set directly here is accepted, but
   * the record then cannot be serialized.
   */
  @Deprecated public java.lang.CharSequence fileName;
  /**
   * Held as a primitive boolean behind Boolean getters and setters. A null Boolean given to
   * setComparisonFailed, to the all-args constructor or through put(1, ...) throws
   * NullPointerException on unboxing.
   */
  @Deprecated public boolean comparisonFailed;
  @Deprecated public java.lang.CharSequence comparisonMessage;
  @Deprecated public java.util.List<com.seldania.sanscreen.acquisition.simulation.results.FileDiff> fileDiffs;

  /**
   * Default constructor.
   */
  public ReportFile() {}

  /**
   * All-args constructor.
   */
  public ReportFile(java.lang.CharSequence fileName, java.lang.Boolean comparisonFailed, java.lang.CharSequence comparisonMessage, java.util.List<com.seldania.sanscreen.acquisition.simulation.results.FileDiff> fileDiffs) {
    this.fileName = fileName;
    this.comparisonFailed = comparisonFailed;
    this.comparisonMessage = comparisonMessage;
    this.fileDiffs = fileDiffs;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Cases must follow the field order in SCHEMA$. Other indices throw AvroRuntimeException.
    switch (field$) {
    case 0: return fileName;
    case 1: return comparisonFailed;
    case 2: return comparisonMessage;
    case 3: return fileDiffs;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    case 0: fileName = (java.lang.CharSequence)value$; break;
    case 1: comparisonFailed = (java.lang.Boolean)value$; break;
    case 2: comparisonMessage = (java.lang.CharSequence)value$; break;
    // The unchecked cast does not verify element types, so a wrong list surfaces only when its
    // elements are read.
    case 3: fileDiffs = (java.util.List<com.seldania.sanscreen.acquisition.simulation.results.FileDiff>)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'fileName' field.
   */
  public java.lang.CharSequence getFileName() {
    return fileName;
  }

  /**
   * Sets the value of the 'fileName' field.
   * @param value the value to set.
   */
  public void setFileName(java.lang.CharSequence value) {
    this.fileName = value;
  }

  /**
   * Gets the value of the 'comparisonFailed' field.
   */
  public java.lang.Boolean getComparisonFailed() {
    return comparisonFailed;
  }

  /**
   * Sets the value of the 'comparisonFailed' field.
   * @param value the value to set.
   */
  public void setComparisonFailed(java.lang.Boolean value) {
    this.comparisonFailed = value;
  }

  /**
   * Gets the value of the 'comparisonMessage' field.
   */
  public java.lang.CharSequence getComparisonMessage() {
    return comparisonMessage;
  }

  /**
   * Sets the value of the 'comparisonMessage' field.
   * @param value the value to set.
   */
  public void setComparisonMessage(java.lang.CharSequence value) {
    this.comparisonMessage = value;
  }

  /**
   * Gets the value of the 'fileDiffs' field.
   */
  public java.util.List<com.seldania.sanscreen.acquisition.simulation.results.FileDiff> getFileDiffs() {
    // This returns the stored list, not a copy, and may be null when no diffs were given.
    return fileDiffs;
  }

  /**
   * Sets the value of the 'fileDiffs' field.
   * @param value the value to set.
   */
  public void setFileDiffs(java.util.List<com.seldania.sanscreen.acquisition.simulation.results.FileDiff> value) {
    this.fileDiffs = value;
  }

  /** Creates a new ReportFile RecordBuilder */
  public static com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder newBuilder() {
    return new com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder();
  }
  
  /** Creates a new ReportFile RecordBuilder by copying an existing Builder */
  public static com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder newBuilder(com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder other) {
    return new com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder(other);
  }
  
  /** Creates a new ReportFile RecordBuilder by copying an existing ReportFile instance */
  public static com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder newBuilder(com.seldania.sanscreen.acquisition.simulation.results.ReportFile other) {
    return new com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder(other);
  }
  
  /**
   * RecordBuilder for ReportFile instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<ReportFile>
    implements org.apache.avro.data.RecordBuilder<ReportFile> {

    /** The name of the file for which this report was generated. */
    private java.lang.CharSequence fileName;
    private boolean comparisonFailed;
    private java.lang.CharSequence comparisonMessage;
    private java.util.List<com.seldania.sanscreen.acquisition.simulation.results.FileDiff> fileDiffs;

    /** Creates a new Builder */
    private Builder() {
      super(com.seldania.sanscreen.acquisition.simulation.results.ReportFile.SCHEMA$);
    }
    
    /** Creates a Builder by copying an existing Builder */
    private Builder(com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder other) {
      super(other);
      // Only schema-valid values are deep-copied and marked set. A null fileName is skipped,
      // leaving the flag state copied from other by super(other).
      if (isValidValue(fields()[0], other.fileName)) {
        this.fileName = (java.lang.CharSequence) data().deepCopy(fields()[0].schema(), other.fileName);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.comparisonFailed)) {
        this.comparisonFailed = (java.lang.Boolean) data().deepCopy(fields()[1].schema(), other.comparisonFailed);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.comparisonMessage)) {
        this.comparisonMessage = (java.lang.CharSequence) data().deepCopy(fields()[2].schema(), other.comparisonMessage);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.fileDiffs)) {
        this.fileDiffs = (java.util.List<com.seldania.sanscreen.acquisition.simulation.results.FileDiff>) data().deepCopy(fields()[3].schema(), other.fileDiffs);
        fieldSetFlags()[3] = true;
      }
    }
    
    /** Creates a Builder by copying an existing ReportFile instance */
    private Builder(com.seldania.sanscreen.acquisition.simulation.results.ReportFile other) {
            // Every flag starts cleared. A record whose fileName is null gives a builder whose
            // build() fails for lack of that field.
            super(com.seldania.sanscreen.acquisition.simulation.results.ReportFile.SCHEMA$);
      if (isValidValue(fields()[0], other.fileName)) {
        this.fileName = (java.lang.CharSequence) data().deepCopy(fields()[0].schema(), other.fileName);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.comparisonFailed)) {
        this.comparisonFailed = (java.lang.Boolean) data().deepCopy(fields()[1].schema(), other.comparisonFailed);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.comparisonMessage)) {
        this.comparisonMessage = (java.lang.CharSequence) data().deepCopy(fields()[2].schema(), other.comparisonMessage);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.fileDiffs)) {
        this.fileDiffs = (java.util.List<com.seldania.sanscreen.acquisition.simulation.results.FileDiff>) data().deepCopy(fields()[3].schema(), other.fileDiffs);
        fieldSetFlags()[3] = true;
      }
    }

    /** Gets the value of the 'fileName' field */
    public java.lang.CharSequence getFileName() {
      return fileName;
    }
    
    /** Sets the value of the 'fileName' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder setFileName(java.lang.CharSequence value) {
      // null is refused because fileName is neither nullable nor defaulted. Non-null values are
      // kept as given, without copying.
      validate(fields()[0], value);
      this.fileName = value;
      fieldSetFlags()[0] = true;
      return this; 
    }
    
    /** Checks whether the 'fileName' field has been set */
    public boolean hasFileName() {
      return fieldSetFlags()[0];
    }
    
    /** Clears the value of the 'fileName' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder clearFileName() {
      fileName = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /** Gets the value of the 'comparisonFailed' field */
    public java.lang.Boolean getComparisonFailed() {
      return comparisonFailed;
    }
    
    /** Sets the value of the 'comparisonFailed' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder setComparisonFailed(boolean value) {
      validate(fields()[1], value);
      this.comparisonFailed = value;
      fieldSetFlags()[1] = true;
      return this; 
    }
    
    /** Checks whether the 'comparisonFailed' field has been set */
    public boolean hasComparisonFailed() {
      return fieldSetFlags()[1];
    }
    
    /** Clears the value of the 'comparisonFailed' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder clearComparisonFailed() {
      // Only the flag is cleared and comparisonFailed keeps its old value. build() ignores it and
      // uses the schema default false.
      fieldSetFlags()[1] = false;
      return this;
    }

    /** Gets the value of the 'comparisonMessage' field */
    public java.lang.CharSequence getComparisonMessage() {
      return comparisonMessage;
    }
    
    /** Sets the value of the 'comparisonMessage' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder setComparisonMessage(java.lang.CharSequence value) {
      validate(fields()[2], value);
      this.comparisonMessage = value;
      fieldSetFlags()[2] = true;
      return this; 
    }
    
    /** Checks whether the 'comparisonMessage' field has been set */
    public boolean hasComparisonMessage() {
      return fieldSetFlags()[2];
    }
    
    /** Clears the value of the 'comparisonMessage' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder clearComparisonMessage() {
      comparisonMessage = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /** Gets the value of the 'fileDiffs' field */
    public java.util.List<com.seldania.sanscreen.acquisition.simulation.results.FileDiff> getFileDiffs() {
      return fileDiffs;
    }
    
    /** Sets the value of the 'fileDiffs' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder setFileDiffs(java.util.List<com.seldania.sanscreen.acquisition.simulation.results.FileDiff> value) {
      // The list is stored by reference, so records built afterwards share it with the caller.
      validate(fields()[3], value);
      this.fileDiffs = value;
      fieldSetFlags()[3] = true;
      return this; 
    }
    
    /** Checks whether the 'fileDiffs' field has been set */
    public boolean hasFileDiffs() {
      return fieldSetFlags()[3];
    }
    
    /** Clears the value of the 'fileDiffs' field */
    public com.seldania.sanscreen.acquisition.simulation.results.ReportFile.Builder clearFileDiffs() {
      fileDiffs = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    @Override
    public ReportFile build() {
      try {
        ReportFile record = new ReportFile();
        // fileName has no schema default. Building without setting it makes defaultValue fail, and
        // the error is rethrown as AvroRuntimeException.
        record.fileName = fieldSetFlags()[0] ? this.fileName : (java.lang.CharSequence) defaultValue(fields()[0]);
        // Unset fields take the schema defaults: false for comparisonFailed and null for
        // comparisonMessage and fileDiffs.
        record.comparisonFailed = fieldSetFlags()[1] ? this.comparisonFailed : (java.lang.Boolean) defaultValue(fields()[1]);
        record.comparisonMessage = fieldSetFlags()[2] ? this.comparisonMessage : (java.lang.CharSequence) defaultValue(fields()[2]);
        // Set values are passed to the record by reference, not copied.
        record.fileDiffs = fieldSetFlags()[3] ? this.fileDiffs : (java.util.List<com.seldania.sanscreen.acquisition.simulation.results.FileDiff>) defaultValue(fields()[3]);
        return record;
      } catch (Exception e) {
        // Callers see every failure in build() as AvroRuntimeException.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
