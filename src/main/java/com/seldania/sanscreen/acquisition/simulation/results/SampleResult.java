package com.seldania.sanscreen.acquisition.simulation.results;

/**
 * Avro specific record whose layout is fixed by SCHEMA$. Field indices 0 to 7 follow the schema's
 * field order, and get, put and the Builder's fieldSetFlags all depend on that order.
 */
@org.apache.avro.specific.AvroGenerated
public class SampleResult extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Parsed once at class load. ExceptionInfo, ReportFile and FileDiff are defined inline here, and
   * ExceptionInfo refers to itself through cause, so causes can nest to any depth. The schema
   * defaults apply only through the Builder: dstSampleName, srcOciVersion and dstOciVersion
   * default to "unknown", both counts to 0, and exception and reportFiles to null. srcSampleName
   * has no default.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"SampleResult\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.results\",\"fields\":[{\"name\":\"srcSampleName\",\"type\":\"string\"},{\"name\":\"dstSampleName\",\"type\":\"string\",\"default\":\"unknown\"},{\"name\":\"expectedReportCount\",\"type\":\"int\",\"default\":0},{\"name\":\"actualReportCount\",\"type\":\"int\",\"default\":0},{\"name\":\"exception\",\"type\":[\"null\",{\"type\":\"record\",\"name\":\"ExceptionInfo\",\"fields\":[{\"name\":\"type\",\"type\":\"string\"},{\"name\":\"message\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"stackTrace\",\"type\":{\"type\":\"array\",\"items\":\"string\"}},{\"name\":\"cause\",\"type\":[\"null\",\"ExceptionInfo\"],\"default\":null}]}],\"default\":null},{\"name\":\"reportFiles\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"ReportFile\",\"fields\":[{\"name\":\"fileName\",\"type\":\"string\"},{\"name\":\"comparisonFailed\",\"type\":\"boolean\",\"default\":false},{\"name\":\"comparisonMessage\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"fileDiffs\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"FileDiff\",\"fields\":[{\"name\":\"signature\",\"type\":\"string\"},{\"name\":\"occurrenceCount\",\"type\":\"int\",\"default\":0}]}}],\"default\":null}]}}],\"default\":null},{\"name\":\"srcOciVersion\",\"type\":\"string\",\"default\":\"unknown\"},{\"name\":\"dstOciVersion\",\"type\":\"string\",\"default\":\"unknown\"}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * These public fields hold null or 0 after the no-arg constructor until something assigns them.
   */
  @Deprecated public java.lang.CharSequence srcSampleName;
  @Deprecated public java.lang.CharSequence dstSampleName;
  @Deprecated public int expectedReportCount;
  @Deprecated public int actualReportCount;
  @Deprecated public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo exception;
  @Deprecated public java.util.List<com.seldania.sanscreen.acquisition.simulation.results.ReportFile> reportFiles;
  @Deprecated public java.lang.CharSequence srcOciVersion;
  @Deprecated public java.lang.CharSequence dstOciVersion;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>.
   */
  public SampleResult() {}

  /**
   * All-args constructor.
   */
  public SampleResult(java.lang.CharSequence srcSampleName, java.lang.CharSequence dstSampleName, java.lang.Integer expectedReportCount, java.lang.Integer actualReportCount, com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo exception, java.util.List<com.seldania.sanscreen.acquisition.simulation.results.ReportFile> reportFiles, java.lang.CharSequence srcOciVersion, java.lang.CharSequence dstOciVersion) {
    this.srcSampleName = srcSampleName;
    this.dstSampleName = dstSampleName;
    this.expectedReportCount = expectedReportCount;
    this.actualReportCount = actualReportCount;
    this.exception = exception;
    this.reportFiles = reportFiles;
    this.srcOciVersion = srcOciVersion;
    this.dstOciVersion = dstOciVersion;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  /**
   * The index must follow the schema order. The int fields come back boxed, and any index outside
   * 0 to 7 throws AvroRuntimeException.
   */
  public java.lang.Object get(int field$) {
    switch (field$) {
    case 0: return srcSampleName;
    case 1: return dstSampleName;
    case 2: return expectedReportCount;
    case 3: return actualReportCount;
    case 4: return exception;
    case 5: return reportFiles;
    case 6: return srcOciVersion;
    case 7: return dstOciVersion;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    case 0: srcSampleName = (java.lang.CharSequence)value$; break;
    case 1: dstSampleName = (java.lang.CharSequence)value$; break;
    case 2: expectedReportCount = (java.lang.Integer)value$; break;
    case 3: actualReportCount = (java.lang.Integer)value$; break;
    case 4: exception = (com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo)value$; break;
    case 5: reportFiles = (java.util.List<com.seldania.sanscreen.acquisition.simulation.results.ReportFile>)value$; break;
    case 6: srcOciVersion = (java.lang.CharSequence)value$; break;
    case 7: dstOciVersion = (java.lang.CharSequence)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'srcSampleName' field.
   */
  public java.lang.CharSequence getSrcSampleName() {
    return srcSampleName;
  }

  /**
   * Sets the value of the 'srcSampleName' field.
   * @param value the value to set.
   */
  public void setSrcSampleName(java.lang.CharSequence value) {
    this.srcSampleName = value;
  }

  /**
   * Gets the value of the 'dstSampleName' field.
   */
  public java.lang.CharSequence getDstSampleName() {
    return dstSampleName;
  }

  /**
   * Sets the value of the 'dstSampleName' field.
   * @param value the value to set.
   */
  public void setDstSampleName(java.lang.CharSequence value) {
    this.dstSampleName = value;
  }

  /**
   * Gets the value of the 'expectedReportCount' field.
   */
  public java.lang.Integer getExpectedReportCount() {
    // Never returns null, because the int field is boxed on return.
    return expectedReportCount;
  }

  /**
   * Sets the value of the 'expectedReportCount' field.
   * @param value the value to set.
   */
  public void setExpectedReportCount(java.lang.Integer value) {
    // The value is unboxed into an int field, so null throws NullPointerException.
    this.expectedReportCount = value;
  }

  /**
   * Gets the value of the 'actualReportCount' field.
   */
  public java.lang.Integer getActualReportCount() {
    return actualReportCount;
  }

  /**
   * Sets the value of the 'actualReportCount' field.
   * @param value the value to set.
   */
  public void setActualReportCount(java.lang.Integer value) {
    // The value is unboxed into an int field, so null throws NullPointerException.
    this.actualReportCount = value;
  }

  /**
   * Gets the value of the 'exception' field.
   */
  public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo getException() {
    return exception;
  }

  /**
   * Sets the value of the 'exception' field.
   * @param value the value to set.
   */
  public void setException(com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo value) {
    this.exception = value;
  }

  /**
   * Gets the value of the 'reportFiles' field.
   */
  public java.util.List<com.seldania.sanscreen.acquisition.simulation.results.ReportFile> getReportFiles() {
    // Returns the stored list itself, so changes made through it alter this record.
    return reportFiles;
  }

  /**
   * Sets the value of the 'reportFiles' field.
   * @param value the value to set.
   */
  public void setReportFiles(java.util.List<com.seldania.sanscreen.acquisition.simulation.results.ReportFile> value) {
    this.reportFiles = value;
  }

  /**
   * Gets the value of the 'srcOciVersion' field.
   */
  public java.lang.CharSequence getSrcOciVersion() {
    return srcOciVersion;
  }

  /**
   * Sets the value of the 'srcOciVersion' field.
   * @param value the value to set.
   */
  public void setSrcOciVersion(java.lang.CharSequence value) {
    this.srcOciVersion = value;
  }

  /**
   * Gets the value of the 'dstOciVersion' field.
   */
  public java.lang.CharSequence getDstOciVersion() {
    return dstOciVersion;
  }

  /**
   * Sets the value of the 'dstOciVersion' field.
   * @param value the value to set.
   */
  public void setDstOciVersion(java.lang.CharSequence value) {
    this.dstOciVersion = value;
  }

  /**
   * Creates a new SampleResult RecordBuilder.
   * @return A new SampleResult RecordBuilder
   */
  public static com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder newBuilder() {
    return new com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder();
  }

  /**
   * Creates a new SampleResult RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new SampleResult RecordBuilder
   */
  public static com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder newBuilder(com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder other) {
    return new com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder(other);
  }

  /**
   * Creates a new SampleResult RecordBuilder by copying an existing SampleResult instance.
   * @param other The existing instance to copy.
   * @return A new SampleResult RecordBuilder
   */
  public static com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder newBuilder(com.seldania.sanscreen.acquisition.simulation.results.SampleResult other) {
    return new com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder(other);
  }

  /**
   * RecordBuilder for SampleResult instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<SampleResult>
    implements org.apache.avro.data.RecordBuilder<SampleResult> {

    /**
     * Builder state. Each field pairs with the fieldSetFlags entry at the same index, and build()
     * falls back to the schema default for any field whose flag is false.
     */
    private java.lang.CharSequence srcSampleName;
    private java.lang.CharSequence dstSampleName;
    private int expectedReportCount;
    private int actualReportCount;
    private com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo exception;
    private java.util.List<com.seldania.sanscreen.acquisition.simulation.results.ReportFile> reportFiles;
    private java.lang.CharSequence srcOciVersion;
    private java.lang.CharSequence dstOciVersion;

    /** Creates a new Builder */
    private Builder() {
      super(com.seldania.sanscreen.acquisition.simulation.results.SampleResult.SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder other) {
      // Copies only values the schema accepts, so a null in a non-nullable field such as
      // srcSampleName is not copied. Accepted values are deep-copied, so the two builders share no
      // lists or nested records.
      super(other);
      if (isValidValue(fields()[0], other.srcSampleName)) {
        this.srcSampleName = (java.lang.CharSequence) data().deepCopy(fields()[0].schema(), other.srcSampleName);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.dstSampleName)) {
        this.dstSampleName = (java.lang.CharSequence) data().deepCopy(fields()[1].schema(), other.dstSampleName);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.expectedReportCount)) {
        this.expectedReportCount = (java.lang.Integer) data().deepCopy(fields()[2].schema(), other.expectedReportCount);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.actualReportCount)) {
        this.actualReportCount = (java.lang.Integer) data().deepCopy(fields()[3].schema(), other.actualReportCount);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.exception)) {
        this.exception = (com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo) data().deepCopy(fields()[4].schema(), other.exception);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.reportFiles)) {
        this.reportFiles = (java.util.List<com.seldania.sanscreen.acquisition.simulation.results.ReportFile>) data().deepCopy(fields()[5].schema(), other.reportFiles);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.srcOciVersion)) {
        this.srcOciVersion = (java.lang.CharSequence) data().deepCopy(fields()[6].schema(), other.srcOciVersion);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.dstOciVersion)) {
        this.dstOciVersion = (java.lang.CharSequence) data().deepCopy(fields()[7].schema(), other.dstOciVersion);
        fieldSetFlags()[7] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing SampleResult instance
     * @param other The existing instance to copy.
     */
    private Builder(com.seldania.sanscreen.acquisition.simulation.results.SampleResult other) {
            // Starts with no flags set and marks each copied field as set. The two counts are
            // never null, so they are always copied and flagged, even when 0. The nullable
            // exception and reportFiles are copied and flagged even when null.
            super(com.seldania.sanscreen.acquisition.simulation.results.SampleResult.SCHEMA$);
      if (isValidValue(fields()[0], other.srcSampleName)) {
        this.srcSampleName = (java.lang.CharSequence) data().deepCopy(fields()[0].schema(), other.srcSampleName);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.dstSampleName)) {
        this.dstSampleName = (java.lang.CharSequence) data().deepCopy(fields()[1].schema(), other.dstSampleName);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.expectedReportCount)) {
        this.expectedReportCount = (java.lang.Integer) data().deepCopy(fields()[2].schema(), other.expectedReportCount);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.actualReportCount)) {
        this.actualReportCount = (java.lang.Integer) data().deepCopy(fields()[3].schema(), other.actualReportCount);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.exception)) {
        this.exception = (com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo) data().deepCopy(fields()[4].schema(), other.exception);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.reportFiles)) {
        this.reportFiles = (java.util.List<com.seldania.sanscreen.acquisition.simulation.results.ReportFile>) data().deepCopy(fields()[5].schema(), other.reportFiles);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.srcOciVersion)) {
        this.srcOciVersion = (java.lang.CharSequence) data().deepCopy(fields()[6].schema(), other.srcOciVersion);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.dstOciVersion)) {
        this.dstOciVersion = (java.lang.CharSequence) data().deepCopy(fields()[7].schema(), other.dstOciVersion);
        fieldSetFlags()[7] = true;
      }
    }

    /**
      * Gets the value of the 'srcSampleName' field.
      */
    public java.lang.CharSequence getSrcSampleName() {
      return srcSampleName;
    }

    /**
      * Sets the value of the 'srcSampleName' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder setSrcSampleName(java.lang.CharSequence value) {
      // validate throws AvroRuntimeException for null because this field's schema does not allow
      // null. The same applies to dstSampleName and both version setters.
      validate(fields()[0], value);
      this.srcSampleName = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'srcSampleName' field has been set.
      */
    public boolean hasSrcSampleName() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'srcSampleName' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder clearSrcSampleName() {
      // After clearing, build() needs a default, and srcSampleName has none, so build() then
      // throws.
      srcSampleName = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'dstSampleName' field.
      */
    public java.lang.CharSequence getDstSampleName() {
      return dstSampleName;
    }

    /**
      * Sets the value of the 'dstSampleName' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder setDstSampleName(java.lang.CharSequence value) {
      validate(fields()[1], value);
      this.dstSampleName = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'dstSampleName' field has been set.
      */
    public boolean hasDstSampleName() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'dstSampleName' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder clearDstSampleName() {
      // After clearing, build() writes "unknown".
      dstSampleName = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'expectedReportCount' field.
      */
    public java.lang.Integer getExpectedReportCount() {
      return expectedReportCount;
    }

    /**
      * Sets the value of the 'expectedReportCount' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder setExpectedReportCount(int value) {
      validate(fields()[2], value);
      this.expectedReportCount = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'expectedReportCount' field has been set.
      */
    public boolean hasExpectedReportCount() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'expectedReportCount' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder clearExpectedReportCount() {
      // Only the flag is reset. The int field keeps its old value, which getExpectedReportCount
      // still returns, while build() writes the schema default 0.
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'actualReportCount' field.
      */
    public java.lang.Integer getActualReportCount() {
      return actualReportCount;
    }

    /**
      * Sets the value of the 'actualReportCount' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder setActualReportCount(int value) {
      validate(fields()[3], value);
      this.actualReportCount = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'actualReportCount' field has been set.
      */
    public boolean hasActualReportCount() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'actualReportCount' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder clearActualReportCount() {
      // As with expectedReportCount, the old value stays readable here, but build() writes 0.
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'exception' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo getException() {
      return exception;
    }

    /**
      * Sets the value of the 'exception' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder setException(com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo value) {
      // null is accepted because the schema type is a union with null.
      validate(fields()[4], value);
      this.exception = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'exception' field has been set.
      */
    public boolean hasException() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'exception' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder clearException() {
      exception = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'reportFiles' field.
      */
    public java.util.List<com.seldania.sanscreen.acquisition.simulation.results.ReportFile> getReportFiles() {
      return reportFiles;
    }

    /**
      * Sets the value of the 'reportFiles' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder setReportFiles(java.util.List<com.seldania.sanscreen.acquisition.simulation.results.ReportFile> value) {
      validate(fields()[5], value);
      this.reportFiles = value;
      fieldSetFlags()[5] = true;
      return this;
    }

    /**
      * Checks whether the 'reportFiles' field has been set.
      */
    public boolean hasReportFiles() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'reportFiles' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder clearReportFiles() {
      reportFiles = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /**
      * Gets the value of the 'srcOciVersion' field.
      */
    public java.lang.CharSequence getSrcOciVersion() {
      return srcOciVersion;
    }

    /**
      * Sets the value of the 'srcOciVersion' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder setSrcOciVersion(java.lang.CharSequence value) {
      validate(fields()[6], value);
      this.srcOciVersion = value;
      fieldSetFlags()[6] = true;
      return this;
    }

    /**
      * Checks whether the 'srcOciVersion' field has been set.
      */
    public boolean hasSrcOciVersion() {
      return fieldSetFlags()[6];
    }


    /**
      * Clears the value of the 'srcOciVersion' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder clearSrcOciVersion() {
      srcOciVersion = null;
      fieldSetFlags()[6] = false;
      return this;
    }

    /**
      * Gets the value of the 'dstOciVersion' field.
      */
    public java.lang.CharSequence getDstOciVersion() {
      return dstOciVersion;
    }

    /**
      * Sets the value of the 'dstOciVersion' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder setDstOciVersion(java.lang.CharSequence value) {
      validate(fields()[7], value);
      this.dstOciVersion = value;
      fieldSetFlags()[7] = true;
      return this;
    }

    /**
      * Checks whether the 'dstOciVersion' field has been set.
      */
    public boolean hasDstOciVersion() {
      return fieldSetFlags()[7];
    }


    /**
      * Clears the value of the 'dstOciVersion' field.
      */
    public com.seldania.sanscreen.acquisition.simulation.results.SampleResult.Builder clearDstOciVersion() {
      dstOciVersion = null;
      fieldSetFlags()[7] = false;
      return this;
    }

    @Override
    public SampleResult build() {
      // Builder values are assigned directly, so the built record shares any list or nested record
      // with this builder. Unset fields take schema defaults. For example, a builder with only
      // srcSampleName set yields dstSampleName "unknown", counts 0, and exception and reportFiles
      // null.
      try {
        SampleResult record = new SampleResult();
        record.srcSampleName = fieldSetFlags()[0] ? this.srcSampleName : (java.lang.CharSequence) defaultValue(fields()[0]);
        record.dstSampleName = fieldSetFlags()[1] ? this.dstSampleName : (java.lang.CharSequence) defaultValue(fields()[1]);
        record.expectedReportCount = fieldSetFlags()[2] ? this.expectedReportCount : (java.lang.Integer) defaultValue(fields()[2]);
        record.actualReportCount = fieldSetFlags()[3] ? this.actualReportCount : (java.lang.Integer) defaultValue(fields()[3]);
        record.exception = fieldSetFlags()[4] ? this.exception : (com.seldania.sanscreen.acquisition.simulation.results.ExceptionInfo) defaultValue(fields()[4]);
        record.reportFiles = fieldSetFlags()[5] ? this.reportFiles : (java.util.List<com.seldania.sanscreen.acquisition.simulation.results.ReportFile>) defaultValue(fields()[5]);
        record.srcOciVersion = fieldSetFlags()[6] ? this.srcOciVersion : (java.lang.CharSequence) defaultValue(fields()[6]);
        record.dstOciVersion = fieldSetFlags()[7] ? this.dstOciVersion : (java.lang.CharSequence) defaultValue(fields()[7]);
        return record;
      } catch (Exception e) {
        // Any failure here, such as srcSampleName never being set with no default to fall back on,
        // surfaces as AvroRuntimeException.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
