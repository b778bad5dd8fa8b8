package com.seldania.sanscreen.acquisition.simulation.results;

import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificRecord;
import org.apache.avro.specific.SpecificRecordBase;

@AvroGenerated
public class OdataReport extends SpecificRecordBase implements SpecificRecord {

  /**
   * Parsed once when the class loads. The order of fields here fixes the indices used by get, put,
   * fields() and fieldSetFlags(), from 0 for fileName to 5 for odataDiffs, so reordering fields
   * means renumbering every index together. OdataDiff and its nested records are declared in the
   * odata.results namespace, so their classes belong to that package. DiffType is declared once
   * and reused by name for OdataAttribute.diffType. Nullable fields list "null" first in their
   * unions because an Avro default must match the first branch.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse(
    "{\"type\":\"record\",\"name\":\"OdataReport\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.results\",\"fields\":[{\"name\":\"fileName\",\"type\":\"string\"},{\"name\":\"integrityCheckFailed\",\"type\":\"boolean\",\"default\":false},{\"name\":\"integrityCheckMessage\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"odataComparisonFailed\",\"type\":\"boolean\",\"default\":false},{\"name\":\"odataComparisonMessage\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"odataDiffs\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"OdataDiff\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.odata.results\",\"fields\":[{\"name\":\"signature\",\"type\":\"string\"},{\"name\":\"diffType\",\"type\":{\"type\":\"enum\",\"name\":\"DiffType\",\"symbols\":[\"ADDED\",\"REMOVED\",\"CHANGED\"]}},{\"name\":\"path\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"OdataElement\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"attributes\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"OdataAttribute\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"diffType\",\"type\":[\"null\",\"DiffType\"],\"default\":null}]}}],\"default\":null}]}}},{\"name\":\"occurrenceCount\",\"type\":\"int\",\"default\":0}]}}],\"default\":null}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * fileName is a plain string with no default. The public field and setter accept null, but such
   * a record cannot be serialized.
   */
  @Deprecated public java.lang.CharSequence fileName;
  /**
   * Stored as a primitive boolean, although getters and setters use Boolean. Passing a null
   * Boolean to the setter, to the all-args constructor or through put throws NullPointerException
   * on unboxing. The same holds for odataComparisonFailed.
   */
  @Deprecated public boolean integrityCheckFailed;
  @Deprecated public java.lang.CharSequence integrityCheckMessage;
  @Deprecated public boolean odataComparisonFailed;
  @Deprecated public java.lang.CharSequence odataComparisonMessage;
  @Deprecated public java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff> odataDiffs;

  /**
   * Default constructor.
   */
  public OdataReport() {}

  /**
   * All-args constructor.
   */
  public OdataReport(java.lang.CharSequence fileName, java.lang.Boolean integrityCheckFailed, java.lang.CharSequence integrityCheckMessage, java.lang.Boolean odataComparisonFailed, java.lang.CharSequence odataComparisonMessage, java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff> odataDiffs) {
    this.fileName = fileName;
    this.integrityCheckFailed = integrityCheckFailed;
    this.integrityCheckMessage = integrityCheckMessage;
    this.odataComparisonFailed = odataComparisonFailed;
    this.odataComparisonMessage = odataComparisonMessage;
    this.odataDiffs = odataDiffs;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Cases must follow the field order in SCHEMA$. Any other index throws AvroRuntimeException.
    switch (field$) {
    case 0: return fileName;
    case 1: return integrityCheckFailed;
    case 2: return integrityCheckMessage;
    case 3: return odataComparisonFailed;
    case 4: return odataComparisonMessage;
    case 5: return odataDiffs;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    case 0: fileName = (java.lang.CharSequence)value$; break;
    case 1: integrityCheckFailed = (java.lang.Boolean)value$; break;
    case 2: integrityCheckMessage = (java.lang.CharSequence)value$; break;
    case 3: odataComparisonFailed = (java.lang.Boolean)value$; break;
    case 4: odataComparisonMessage = (java.lang.CharSequence)value$; break;
    // The cast is unchecked. A list holding the wrong element type is only detected when an
    // element is used.
    case 5: odataDiffs = (java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff>)value$; break;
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
   * Gets the value of the 'integrityCheckFailed' field.
   */
  public java.lang.Boolean getIntegrityCheckFailed() {
    return integrityCheckFailed;
  }

  /**
   * Sets the value of the 'integrityCheckFailed' field.
   * @param value the value to set.
   */
  public void setIntegrityCheckFailed(java.lang.Boolean value) {
    this.integrityCheckFailed = value;
  }

  /**
   * Gets the value of the 'integrityCheckMessage' field.
   */
  public java.lang.CharSequence getIntegrityCheckMessage() {
    return integrityCheckMessage;
  }

  /**
   * Sets the value of the 'integrityCheckMessage' field.
   * @param value the value to set.
   */
  public void setIntegrityCheckMessage(java.lang.CharSequence value) {
    this.integrityCheckMessage = value;
  }

  /**
   * Gets the value of the 'odataComparisonFailed' field.
   */
  public java.lang.Boolean getOdataComparisonFailed() {
    return odataComparisonFailed;
  }

  /**
   * Sets the value of the 'odataComparisonFailed' field.
   * @param value the value to set.
   */
  public void setOdataComparisonFailed(java.lang.Boolean value) {
    this.odataComparisonFailed = value;
  }

  /**
   * Gets the value of the 'odataComparisonMessage' field.
   */
  public java.lang.CharSequence getOdataComparisonMessage() {
    return odataComparisonMessage;
  }

  /**
   * Sets the value of the 'odataComparisonMessage' field.
   * @param value the value to set.
   */
  public void setOdataComparisonMessage(java.lang.CharSequence value) {
    this.odataComparisonMessage = value;
  }

  /**
   * Gets the value of the 'odataDiffs' field.
   */
  public java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff> getOdataDiffs() {
    // This returns the stored list itself, so changes made through it alter this record. The list
    // may be null, which is the schema default.
    return odataDiffs;
  }

  /**
   * Sets the value of the 'odataDiffs' field.
   * @param value the value to set.
   */
  public void setOdataDiffs(java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff> value) {
    this.odataDiffs = value;
  }

  /** Creates a new OdataReport RecordBuilder */
  public static com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder newBuilder() {
    return new com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder();
  }
  
  /** Creates a new OdataReport RecordBuilder by copying an existing Builder */
  public static com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder newBuilder(com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder other) {
    return new com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder(other);
  }
  
  /** Creates a new OdataReport RecordBuilder by copying an existing OdataReport instance */
  public static com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder newBuilder(com.seldania.sanscreen.acquisition.simulation.results.OdataReport other) {
    return new com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder(other);
  }
  
  /**
   * RecordBuilder for OdataReport instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<OdataReport>
    implements org.apache.avro.data.RecordBuilder<OdataReport> {

    /** The name of the file for which this report was generated. */
    private java.lang.CharSequence fileName;
    private boolean integrityCheckFailed;
    private java.lang.CharSequence integrityCheckMessage;
    private boolean odataComparisonFailed;
    private java.lang.CharSequence odataComparisonMessage;
    private java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff> odataDiffs;

    /** Creates a new Builder */
    private Builder() {
      super(com.seldania.sanscreen.acquisition.simulation.results.OdataReport.SCHEMA$);
    }
    
    /** Creates a Builder by copying an existing Builder */
    private Builder(com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder other) {
      super(other);
      // A value is copied only if it is valid for its field schema. A null fileName fails that
      // check, and its flag keeps the state taken over from other by super(other).
      if (isValidValue(fields()[0], other.fileName)) {
        // deepCopy gives this builder its own copy, so later changes to the source builder do not
        // reach it.
        this.fileName = (java.lang.CharSequence) data().deepCopy(fields()[0].schema(), other.fileName);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.integrityCheckFailed)) {
        this.integrityCheckFailed = (java.lang.Boolean) data().deepCopy(fields()[1].schema(), other.integrityCheckFailed);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.integrityCheckMessage)) {
        this.integrityCheckMessage = (java.lang.CharSequence) data().deepCopy(fields()[2].schema(), other.integrityCheckMessage);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.odataComparisonFailed)) {
        this.odataComparisonFailed = (java.lang.Boolean) data().deepCopy(fields()[3].schema(), other.odataComparisonFailed);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.odataComparisonMessage)) {
        this.odataComparisonMessage = (java.lang.CharSequence) data().deepCopy(fields()[4].schema(), other.odataComparisonMessage);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.odataDiffs)) {
        this.odataDiffs = (java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff>) data().deepCopy(fields()[5].schema(), other.odataDiffs);
        fieldSetFlags()[5] = true;
      }
    }
    
    /** Creates a Builder by copying an existing OdataReport instance */
    private Builder(com.seldania.sanscreen.acquisition.simulation.results.OdataReport other) {
            // The builder starts with every flag cleared, and only fields that pass isValidValue
            // are copied and marked set. A record with a null fileName therefore yields a builder
            // whose build() fails.
            super(com.seldania.sanscreen.acquisition.simulation.results.OdataReport.SCHEMA$);
      if (isValidValue(fields()[0], other.fileName)) {
        this.fileName = (java.lang.CharSequence) data().deepCopy(fields()[0].schema(), other.fileName);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.integrityCheckFailed)) {
        this.integrityCheckFailed = (java.lang.Boolean) data().deepCopy(fields()[1].schema(), other.integrityCheckFailed);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.integrityCheckMessage)) {
        this.integrityCheckMessage = (java.lang.CharSequence) data().deepCopy(fields()[2].schema(), other.integrityCheckMessage);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.odataComparisonFailed)) {
        this.odataComparisonFailed = (java.lang.Boolean) data().deepCopy(fields()[3].schema(), other.odataComparisonFailed);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.odataComparisonMessage)) {
        this.odataComparisonMessage = (java.lang.CharSequence) data().deepCopy(fields()[4].schema(), other.odataComparisonMessage);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.odataDiffs)) {
        this.odataDiffs = (java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff>) data().deepCopy(fields()[5].schema(), other.odataDiffs);
        fieldSetFlags()[5] = true;
      }
    }

    /** Gets the value of the 'fileName' field */
    public java.lang.CharSequence getFileName() {
      return fileName;
    }
    
    /** Sets the value of the 'fileName' field */
    public com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder setFileName(java.lang.CharSequence value) {
      // validate rejects null here because fileName is neither nullable nor defaulted. The value
      // is stored as given, not copied.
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
    public com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder clearFileName() {
      fileName = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /** Gets the value of the 'integrityCheckFailed' field */
    public java.lang.Boolean getIntegrityCheckFailed() {
      return integrityCheckFailed;
    }
    
    /** Sets the value of the 'integrityCheckFailed' field */
    public com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder setIntegrityCheckFailed(boolean value) {
      // The primitive argument is boxed for validate and is never null, so this check always
      // passes.
      validate(fields()[1], value);
      this.integrityCheckFailed = value;
      fieldSetFlags()[1] = true;
      return this; 
    }
    
    /** Checks whether the 'integrityCheckFailed' field has been set */
    public boolean hasIntegrityCheckFailed() {
      return fieldSetFlags()[1];
    }
    
    /** Clears the value of the 'integrityCheckFailed' field */
    public com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder clearIntegrityCheckFailed() {
      // Only the flag is reset and the stored boolean is left as it was. It is ignored, because
      // build() takes the schema default false for an unset field.
      fieldSetFlags()[1] = false;
      return this;
    }

    /** Gets the value of the 'integrityCheckMessage' field */
    public java.lang.CharSequence getIntegrityCheckMessage() {
      return integrityCheckMessage;
    }
    
    /** Sets the value of the 'integrityCheckMessage' field */
    public com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder setIntegrityCheckMessage(java.lang.CharSequence value) {
      validate(fields()[2], value);
      this.integrityCheckMessage = value;
      fieldSetFlags()[2] = true;
      return this; 
    }
    
    /** Checks whether the 'integrityCheckMessage' field has been set */
    public boolean hasIntegrityCheckMessage() {
      return fieldSetFlags()[2];
    }
    
    /** Clears the value of the 'integrityCheckMessage' field */
    public com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder clearIntegrityCheckMessage() {
      integrityCheckMessage = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /** Gets the value of the 'odataComparisonFailed' field */
    public java.lang.Boolean getOdataComparisonFailed() {
      return odataComparisonFailed;
    }
    
    /** Sets the value of the 'odataComparisonFailed' field */
    public com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder setOdataComparisonFailed(boolean value) {
      validate(fields()[3], value);
      this.odataComparisonFailed = value;
      fieldSetFlags()[3] = true;
      return this; 
    }
    
    /** Checks whether the 'odataComparisonFailed' field has been set */
    public boolean hasOdataComparisonFailed() {
      return fieldSetFlags()[3];
    }
    
    /** Clears the value of the 'odataComparisonFailed' field */
    public com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder clearOdataComparisonFailed() {
      // Only the flag is reset and the old value stays in the field. build() ignores it and uses
      // the schema default false.
      fieldSetFlags()[3] = false;
      return this;
    }

    /** Gets the value of the 'odataComparisonMessage' field */
    public java.lang.CharSequence getOdataComparisonMessage() {
      return odataComparisonMessage;
    }
    
    /** Sets the value of the 'odataComparisonMessage' field */
    public com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder setOdataComparisonMessage(java.lang.CharSequence value) {
      validate(fields()[4], value);
      this.odataComparisonMessage = value;
      fieldSetFlags()[4] = true;
      return this; 
    }
    
    /** Checks whether the 'odataComparisonMessage' field has been set */
    public boolean hasOdataComparisonMessage() {
      return fieldSetFlags()[4];
    }
    
    /** Clears the value of the 'odataComparisonMessage' field */
    public com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder clearOdataComparisonMessage() {
      odataComparisonMessage = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /** Gets the value of the 'odataDiffs' field */
    public java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff> getOdataDiffs() {
      return odataDiffs;
    }
    
    /** Sets the value of the 'odataDiffs' field */
    public com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder setOdataDiffs(java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff> value) {
      // The list is stored without copying, so the caller and any record built from here share it.
      validate(fields()[5], value);
      this.odataDiffs = value;
      fieldSetFlags()[5] = true;
      return this; 
    }
    
    /** Checks whether the 'odataDiffs' field has been set */
    public boolean hasOdataDiffs() {
      return fieldSetFlags()[5];
    }
    
    /** Clears the value of the 'odataDiffs' field */
    public com.seldania.sanscreen.acquisition.simulation.results.OdataReport.Builder clearOdataDiffs() {
      odataDiffs = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    @Override
    public OdataReport build() {
      try {
        OdataReport record = new OdataReport();
        // fileName has no default to fall back on. If it was never set, defaultValue fails and the
        // error comes out as the AvroRuntimeException below.
        record.fileName = fieldSetFlags()[0] ? this.fileName : (java.lang.CharSequence) defaultValue(fields()[0]);
        // An unset boolean becomes false, and unset messages and diffs become null, following the
        // schema defaults.
        record.integrityCheckFailed = fieldSetFlags()[1] ? this.integrityCheckFailed : (java.lang.Boolean) defaultValue(fields()[1]);
        record.integrityCheckMessage = fieldSetFlags()[2] ? this.integrityCheckMessage : (java.lang.CharSequence) defaultValue(fields()[2]);
        record.odataComparisonFailed = fieldSetFlags()[3] ? this.odataComparisonFailed : (java.lang.Boolean) defaultValue(fields()[3]);
        record.odataComparisonMessage = fieldSetFlags()[4] ? this.odataComparisonMessage : (java.lang.CharSequence) defaultValue(fields()[4]);
        // Set values go into the record by reference. A builder that is reused after build()
        // shares its list with records built earlier.
        record.odataDiffs = fieldSetFlags()[5] ? this.odataDiffs : (java.util.List<com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiff>) defaultValue(fields()[5]);
        return record;
      } catch (Exception e) {
        // Checked and unchecked failures alike reach callers as AvroRuntimeException.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
