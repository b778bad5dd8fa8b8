package com.seldania.sanscreen.acquisition.simulation.results;

import org.apache.avro.specific.AvroGenerated;

// Avro generated class
@AvroGenerated
@SuppressWarnings({"all"})
public class SimulationResult extends org.apache.avro.specific.SpecificRecordBase
    implements org.apache.avro.specific.SpecificRecord {
  // Field order in this schema fixes the index used everywhere below. get, put, fields()[i] and
  // fieldSetFlags()[i] all assume srcRecording is 0 and performanceDataErrors is 13. Adding,
  // removing or reordering a field therefore means renumbering every switch and builder method
  // together. Nested records are declared inline where first used and later referenced by name
  // only. So ExceptionInfo must be defined inside SampleResult before the top-level exception
  // field refers to it, and its cause field points back to ExceptionInfo itself. OdataDiff and the
  // types beneath it live in a different namespace from the other records.
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse(
      "{\"type\":\"record\",\"name\":\"SimulationResult\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.results\",\"fields\":[{\"name\":\"srcRecording\",\"type\":\"string\"},{\"name\":\"dstRecording\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"siteName\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"skippedSuccessful\",\"type\":\"boolean\",\"default\":false},{\"name\":\"skippedFailed\",\"type\":\"boolean\",\"default\":false},{\"name\":\"sampleResults\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"SampleResult\",\"fields\":[{\"name\":\"srcSampleName\",\"type\":\"string\"},{\"name\":\"dstSampleName\",\"type\":\"string\",\"default\":\"unknown\"},{\"name\":\"expectedReportCount\",\"type\":\"int\",\"default\":0},{\"name\":\"actualReportCount\",\"type\":\"int\",\"default\":0},{\"name\":\"exception\",\"type\":[\"null\",{\"type\":\"record\",\"name\":\"ExceptionInfo\",\"fields\":[{\"name\":\"type\",\"type\":\"string\"},{\"name\":\"message\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"stackTrace\",\"type\":{\"type\":\"array\",\"items\":\"string\"}},{\"name\":\"cause\",\"type\":[\"null\",\"ExceptionInfo\"],\"default\":null}]}],\"default\":null},{\"name\":\"reportFiles\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"ReportFile\",\"fields\":[{\"name\":\"fileName\",\"type\":\"string\"},{\"name\":\"comparisonFailed\",\"type\":\"boolean\",\"default\":false},{\"name\":\"comparisonMessage\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"fileDiffs\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"FileDiff\",\"fields\":[{\"name\":\"signature\",\"type\":\"string\"},{\"name\":\"occurrenceCount\",\"type\":\"int\",\"default\":0}]}}],\"default\":null}]}}],\"default\":null},{\"name\":\"srcOciVersion\",\"type\":\"string\",\"default\":\"unknown\"},{\"name\":\"dstOciVersion\",\"type\":\"string\",\"default\":\"unknown\"}]}}],\"default\":null},{\"name\":\"expectedOdataCount\",\"type\":\"int\",\"default\":0},{\"name\":\"actualOdataCount\",\"type\":\"int\",\"default\":0},{\"name\":\"exception\",\"type\":[\"null\",\"ExceptionInfo\"],\"default\":null},{\"name\":\"odataReports\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"OdataReport\",\"fields\":[{\"name\":\"fileName\",\"type\":\"string\"},{\"name\":\"integrityCheckFailed\",\"type\":\"boolean\",\"default\":false},{\"name\":\"integrityCheckMessage\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"odataComparisonFailed\",\"type\":\"boolean\",\"default\":false},{\"name\":\"odataComparisonMessage\",\"type\":[\"null\",\"string\"],\"default\":null},{\"name\":\"odataDiffs\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"OdataDiff\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.odata.results\",\"fields\":[{\"name\":\"signature\",\"type\":\"string\"},{\"name\":\"diffType\",\"type\":{\"type\":\"enum\",\"name\":\"DiffType\",\"symbols\":[\"ADDED\",\"REMOVED\",\"CHANGED\"]}},{\"name\":\"path\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"OdataElement\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"attributes\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"OdataAttribute\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"diffType\",\"type\":[\"null\",\"DiffType\"],\"default\":null}]}}],\"default\":null}]}}},{\"name\":\"occurrenceCount\",\"type\":\"int\",\"default\":0}]}}],\"default\":null}]}}],\"default\":null},{\"name\":\"srcOciVersion\",\"type\":\"string\",\"default\":\"unknown\"},{\"name\":\"dstOciVersion\",\"type\":\"string\",\"default\":\"unknown\"},{\"name\":\"performanceDataComparisonFailed\",\"type\":\"boolean\",\"default\":false},{\"name\":\"performanceDataErrors\",\"type\":[\"null\",{\"type\":\"array\",\"items\":\"string\"}],\"default\":null}]}");

  // Returns the same schema instance as getSchema(), reachable without a record instance.
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }

  // These public fields bypass validation entirely. After the no-arg constructor the primitives
  // start at Java's false and 0, while strings and lists start null rather than at schema
  // defaults. That leaves srcOciVersion and dstOciVersion null, not "unknown". A null srcRecording
  // cannot be written, because its schema type has no null branch.
  @Deprecated public java.lang.CharSequence srcRecording;
  @Deprecated public java.lang.CharSequence dstRecording;
  @Deprecated public java.lang.CharSequence siteName;
  @Deprecated public boolean skippedSuccessful;
  @Deprecated public boolean skippedFailed;
  @Deprecated public java.util.List<SampleResult> sampleResults;
  @Deprecated public int expectedOdataCount;
  @Deprecated public int actualOdataCount;
  @Deprecated public ExceptionInfo exception;
  @Deprecated public java.util.List<OdataReport> odataReports;
  @Deprecated public java.lang.CharSequence srcOciVersion;
  @Deprecated public java.lang.CharSequence dstOciVersion;
  @Deprecated public boolean performanceDataComparisonFailed;
  @Deprecated public java.util.List<java.lang.CharSequence> performanceDataErrors;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use {@link #newBuilder()}. 
   */
  public SimulationResult() {}

  /**
   * All-args constructor.
   */
  public SimulationResult(java.lang.CharSequence srcRecording, java.lang.CharSequence dstRecording, java.lang.CharSequence siteName, java.lang.Boolean skippedSuccessful, java.lang.Boolean skippedFailed, java.util.List<SampleResult> sampleResults, java.lang.Integer expectedOdataCount, java.lang.Integer actualOdataCount, ExceptionInfo exception, java.util.List<OdataReport> odataReports, java.lang.CharSequence srcOciVersion, java.lang.CharSequence dstOciVersion, java.lang.Boolean performanceDataComparisonFailed, java.util.List<java.lang.CharSequence> performanceDataErrors) {
    // The Boolean and Integer arguments are unboxed into primitive fields, so passing null for any
    // of them throws NullPointerException. Strings and lists are stored as given, with no
    // validation or copying.
    this.srcRecording = srcRecording;
    this.dstRecording = dstRecording;
    this.siteName = siteName;
    this.skippedSuccessful = skippedSuccessful;
    this.skippedFailed = skippedFailed;
    this.sampleResults = sampleResults;
    this.expectedOdataCount = expectedOdataCount;
    this.actualOdataCount = actualOdataCount;
    this.exception = exception;
    this.odataReports = odataReports;
    this.srcOciVersion = srcOciVersion;
    this.dstOciVersion = dstOciVersion;
    this.performanceDataComparisonFailed = performanceDataComparisonFailed;
    this.performanceDataErrors = performanceDataErrors;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Primitive fields come back boxed, so slots 3, 4, 6, 7 and 12 never yield null.
    switch (field$) {
    case 0: return srcRecording;
    case 1: return dstRecording;
    case 2: return siteName;
    case 3: return skippedSuccessful;
    case 4: return skippedFailed;
    case 5: return sampleResults;
    case 6: return expectedOdataCount;
    case 7: return actualOdataCount;
    case 8: return exception;
    case 9: return odataReports;
    case 10: return srcOciVersion;
    case 11: return dstOciVersion;
    case 12: return performanceDataComparisonFailed;
    case 13: return performanceDataErrors;
    // Any index outside 0 to 13 lands here. put rejects the same range the same way.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    // Strings decoded by Avro may arrive as org.apache.avro.util.Utf8 rather than String, which is
    // why these fields are typed CharSequence. Compare them through toString(), not equals against
    // a String.
    case 0: srcRecording = (java.lang.CharSequence)value$; break;
    case 1: dstRecording = (java.lang.CharSequence)value$; break;
    case 2: siteName = (java.lang.CharSequence)value$; break;
    // A null for index 3, 4, 6, 7 or 12 throws NullPointerException on unboxing. Avro never
    // supplies one, since those schema types are plain boolean or int.
    case 3: skippedSuccessful = (java.lang.Boolean)value$; break;
    case 4: skippedFailed = (java.lang.Boolean)value$; break;
    case 5: sampleResults = (java.util.List<SampleResult>)value$; break;
    case 6: expectedOdataCount = (java.lang.Integer)value$; break;
    case 7: actualOdataCount = (java.lang.Integer)value$; break;
    case 8: exception = (ExceptionInfo)value$; break;
    case 9: odataReports = (java.util.List<OdataReport>)value$; break;
    case 10: srcOciVersion = (java.lang.CharSequence)value$; break;
    case 11: dstOciVersion = (java.lang.CharSequence)value$; break;
    case 12: performanceDataComparisonFailed = (java.lang.Boolean)value$; break;
    case 13: performanceDataErrors = (java.util.List<java.lang.CharSequence>)value$; break;
    // Mirrors get: only 0 to 13 are valid.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'srcRecording' field.
   */
  public java.lang.CharSequence getSrcRecording() {
    return srcRecording;
  }

  /**
   * Sets the value of the 'srcRecording' field.
   * @param value the value to set.
   */
  public void setSrcRecording(java.lang.CharSequence value) {
    this.srcRecording = value;
  }

  /**
   * Gets the value of the 'dstRecording' field.
   */
  public java.lang.CharSequence getDstRecording() {
    return dstRecording;
  }

  /**
   * Sets the value of the 'dstRecording' field.
   * @param value the value to set.
   */
  public void setDstRecording(java.lang.CharSequence value) {
    this.dstRecording = value;
  }

  /**
   * Gets the value of the 'siteName' field.
   */
  public java.lang.CharSequence getSiteName() {
    return siteName;
  }

  /**
   * Sets the value of the 'siteName' field.
   * @param value the value to set.
   */
  public void setSiteName(java.lang.CharSequence value) {
    this.siteName = value;
  }

  /**
   * Gets the value of the 'skippedSuccessful' field.
   */
  public java.lang.Boolean getSkippedSuccessful() {
    // Never returns null, since the backing field is a primitive boolean.
    return skippedSuccessful;
  }

  /**
   * Sets the value of the 'skippedSuccessful' field.
   * @param value the value to set.
   */
  public void setSkippedSuccessful(java.lang.Boolean value) {
    // Unboxing means a null argument throws NullPointerException. Unlike the builder setters, the
    // record setters do no schema validation.
    this.skippedSuccessful = value;
  }

  /**
   * Gets the value of the 'skippedFailed' field.
   */
  public java.lang.Boolean getSkippedFailed() {
    return skippedFailed;
  }

  /**
   * Sets the value of the 'skippedFailed' field.
   * @param value the value to set.
   */
  public void setSkippedFailed(java.lang.Boolean value) {
    this.skippedFailed = value;
  }

  /**
   * Gets the value of the 'sampleResults' field.
   */
  public java.util.List<SampleResult> getSampleResults() {
    return sampleResults;
  }

  /**
   * Sets the value of the 'sampleResults' field.
   * @param value the value to set.
   */
  public void setSampleResults(java.util.List<SampleResult> value) {
    this.sampleResults = value;
  }

  /**
   * Gets the value of the 'expectedOdataCount' field.
   */
  public java.lang.Integer getExpectedOdataCount() {
    // Never returns null, since the backing field is a primitive int.
    return expectedOdataCount;
  }

  /**
   * Sets the value of the 'expectedOdataCount' field.
   * @param value the value to set.
   */
  public void setExpectedOdataCount(java.lang.Integer value) {
    // A null argument throws NullPointerException on unboxing.
    this.expectedOdataCount = value;
  }

  /**
   * Gets the value of the 'actualOdataCount' field.
   */
  public java.lang.Integer getActualOdataCount() {
    return actualOdataCount;
  }

  /**
   * Sets the value of the 'actualOdataCount' field.
   * @param value the value to set.
   */
  public void setActualOdataCount(java.lang.Integer value) {
    this.actualOdataCount = value;
  }

  /**
   * Gets the value of the 'exception' field.
   */
  public ExceptionInfo getException() {
    return exception;
  }

  /**
   * Sets the value of the 'exception' field.
   * @param value the value to set.
   */
  public void setException(ExceptionInfo value) {
    this.exception = value;
  }

  /**
   * Gets the value of the 'odataReports' field.
   */
  public java.util.List<OdataReport> getOdataReports() {
    return odataReports;
  }

  /**
   * Sets the value of the 'odataReports' field.
   * @param value the value to set.
   */
  public void setOdataReports(java.util.List<OdataReport> value) {
    this.odataReports = value;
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
   * Gets the value of the 'performanceDataComparisonFailed' field.
   */
  public java.lang.Boolean getPerformanceDataComparisonFailed() {
    return performanceDataComparisonFailed;
  }

  /**
   * Sets the value of the 'performanceDataComparisonFailed' field.
   * @param value the value to set.
   */
  public void setPerformanceDataComparisonFailed(java.lang.Boolean value) {
    this.performanceDataComparisonFailed = value;
  }

  /**
   * Gets the value of the 'performanceDataErrors' field.
   */
  public java.util.List<java.lang.CharSequence> getPerformanceDataErrors() {
    return performanceDataErrors;
  }

  /**
   * Sets the value of the 'performanceDataErrors' field.
   * @param value the value to set.
   */
  public void setPerformanceDataErrors(java.util.List<java.lang.CharSequence> value) {
    this.performanceDataErrors = value;
  }

  /** Creates a new SimulationResult RecordBuilder */
  public static Builder newBuilder() {
    return new Builder();
  }
  
  /** Creates a new SimulationResult RecordBuilder by copying an existing Builder */
  public static Builder newBuilder(Builder other) {
    return new Builder(other);
  }
  
  /** Creates a new SimulationResult RecordBuilder by copying an existing SimulationResult instance */
  public static Builder newBuilder(SimulationResult other) {
    // Both copying builders deep-copy through the private constructors. The new builder shares no
    // lists or nested records with its source, and a null argument throws NullPointerException.
    return new Builder(other);
  }
  
  /**
   * RecordBuilder for SimulationResult instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<SimulationResult>
    implements org.apache.avro.data.RecordBuilder<SimulationResult> {

    /**
     * These hold candidate values only; fieldSetFlags decides whether each one is used. A
     * primitive sitting at false or 0 may still mean the schema default will be taken.
     */
    private java.lang.CharSequence srcRecording;
    private java.lang.CharSequence dstRecording;
    private java.lang.CharSequence siteName;
    private boolean skippedSuccessful;
    private boolean skippedFailed;
    private java.util.List<SampleResult> sampleResults;
    private int expectedOdataCount;
    private int actualOdataCount;
    private ExceptionInfo exception;
    private java.util.List<OdataReport> odataReports;
    private java.lang.CharSequence srcOciVersion;
    private java.lang.CharSequence dstOciVersion;
    private boolean performanceDataComparisonFailed;
    private java.util.List<java.lang.CharSequence> performanceDataErrors;

    /** Creates a new Builder */
    private Builder() {
      // Every flag starts unset, so build() falls back to each schema default until a setter runs.
      super(SimulationResult.SCHEMA$);
    }
    
    /** Creates a Builder by copying an existing Builder */
    private Builder(Builder other) {
      // super(other) brings over the source's flags; the checks below then set a flag for each
      // value that passes validation.
      super(other);
      // Every value passing isValidValue is deep-copied and flagged as set, whether or not it was
      // set in the source builder. An untouched primitive therefore arrives flagged, holding
      // Java's false or 0, which equals its schema default. A never-set srcRecording is null,
      // fails the check and stays unflagged.
      if (isValidValue(fields()[0], other.srcRecording)) {
        this.srcRecording = (java.lang.CharSequence) data().deepCopy(fields()[0].schema(), other.srcRecording);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.dstRecording)) {
        this.dstRecording = (java.lang.CharSequence) data().deepCopy(fields()[1].schema(), other.dstRecording);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.siteName)) {
        this.siteName = (java.lang.CharSequence) data().deepCopy(fields()[2].schema(), other.siteName);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.skippedSuccessful)) {
        this.skippedSuccessful = (java.lang.Boolean) data().deepCopy(fields()[3].schema(), other.skippedSuccessful);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.skippedFailed)) {
        this.skippedFailed = (java.lang.Boolean) data().deepCopy(fields()[4].schema(), other.skippedFailed);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.sampleResults)) {
        this.sampleResults = (java.util.List<SampleResult>) data().deepCopy(fields()[5].schema(), other.sampleResults);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.expectedOdataCount)) {
        this.expectedOdataCount = (java.lang.Integer) data().deepCopy(fields()[6].schema(), other.expectedOdataCount);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.actualOdataCount)) {
        this.actualOdataCount = (java.lang.Integer) data().deepCopy(fields()[7].schema(), other.actualOdataCount);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.exception)) {
        this.exception = (ExceptionInfo) data().deepCopy(fields()[8].schema(), other.exception);
        fieldSetFlags()[8] = true;
      }
      if (isValidValue(fields()[9], other.odataReports)) {
        this.odataReports = (java.util.List<OdataReport>) data().deepCopy(fields()[9].schema(), other.odataReports);
        fieldSetFlags()[9] = true;
      }
      if (isValidValue(fields()[10], other.srcOciVersion)) {
        this.srcOciVersion = (java.lang.CharSequence) data().deepCopy(fields()[10].schema(), other.srcOciVersion);
        fieldSetFlags()[10] = true;
      }
      if (isValidValue(fields()[11], other.dstOciVersion)) {
        this.dstOciVersion = (java.lang.CharSequence) data().deepCopy(fields()[11].schema(), other.dstOciVersion);
        fieldSetFlags()[11] = true;
      }
      if (isValidValue(fields()[12], other.performanceDataComparisonFailed)) {
        this.performanceDataComparisonFailed = (java.lang.Boolean) data().deepCopy(fields()[12].schema(), other.performanceDataComparisonFailed);
        fieldSetFlags()[12] = true;
      }
      if (isValidValue(fields()[13], other.performanceDataErrors)) {
        this.performanceDataErrors = (java.util.List<java.lang.CharSequence>) data().deepCopy(fields()[13].schema(), other.performanceDataErrors);
        fieldSetFlags()[13] = true;
      }
    }
    
    /** Creates a Builder by copying an existing SimulationResult instance */
    private Builder(SimulationResult other) {
            // A null record field fails isValidValue when its schema has no null branch, so its
            // flag stays unset. A null srcRecording makes a later build() throw. A null
            // srcOciVersion or dstOciVersion is replaced by "unknown" at build time. Nullable
            // fields such as dstRecording or exception come across as a set null.
            super(SimulationResult.SCHEMA$);
      if (isValidValue(fields()[0], other.srcRecording)) {
        this.srcRecording = (java.lang.CharSequence) data().deepCopy(fields()[0].schema(), other.srcRecording);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.dstRecording)) {
        this.dstRecording = (java.lang.CharSequence) data().deepCopy(fields()[1].schema(), other.dstRecording);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.siteName)) {
        this.siteName = (java.lang.CharSequence) data().deepCopy(fields()[2].schema(), other.siteName);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.skippedSuccessful)) {
        this.skippedSuccessful = (java.lang.Boolean) data().deepCopy(fields()[3].schema(), other.skippedSuccessful);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.skippedFailed)) {
        this.skippedFailed = (java.lang.Boolean) data().deepCopy(fields()[4].schema(), other.skippedFailed);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.sampleResults)) {
        this.sampleResults = (java.util.List<SampleResult>) data().deepCopy(fields()[5].schema(), other.sampleResults);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.expectedOdataCount)) {
        this.expectedOdataCount = (java.lang.Integer) data().deepCopy(fields()[6].schema(), other.expectedOdataCount);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.actualOdataCount)) {
        this.actualOdataCount = (java.lang.Integer) data().deepCopy(fields()[7].schema(), other.actualOdataCount);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.exception)) {
        this.exception = (ExceptionInfo) data().deepCopy(fields()[8].schema(), other.exception);
        fieldSetFlags()[8] = true;
      }
      if (isValidValue(fields()[9], other.odataReports)) {
        this.odataReports = (java.util.List<OdataReport>) data().deepCopy(fields()[9].schema(), other.odataReports);
        fieldSetFlags()[9] = true;
      }
      if (isValidValue(fields()[10], other.srcOciVersion)) {
        this.srcOciVersion = (java.lang.CharSequence) data().deepCopy(fields()[10].schema(), other.srcOciVersion);
        fieldSetFlags()[10] = true;
      }
      if (isValidValue(fields()[11], other.dstOciVersion)) {
        this.dstOciVersion = (java.lang.CharSequence) data().deepCopy(fields()[11].schema(), other.dstOciVersion);
        fieldSetFlags()[11] = true;
      }
      if (isValidValue(fields()[12], other.performanceDataComparisonFailed)) {
        this.performanceDataComparisonFailed = (java.lang.Boolean) data().deepCopy(fields()[12].schema(), other.performanceDataComparisonFailed);
        fieldSetFlags()[12] = true;
      }
      if (isValidValue(fields()[13], other.performanceDataErrors)) {
        this.performanceDataErrors = (java.util.List<java.lang.CharSequence>) data().deepCopy(fields()[13].schema(), other.performanceDataErrors);
        fieldSetFlags()[13] = true;
      }
    }

    /** Gets the value of the 'srcRecording' field */
    public java.lang.CharSequence getSrcRecording() {
      return srcRecording;
    }
    
    /** Sets the value of the 'srcRecording' field */
    public Builder setSrcRecording(java.lang.CharSequence value) {
      // validate rejects null here because the schema gives srcRecording neither a null branch nor
      // a default. The other string fields accept null, either through a null branch or because a
      // default exists.
      validate(fields()[0], value);
      this.srcRecording = value;
      fieldSetFlags()[0] = true;
      return this; 
    }
    
    /** Checks whether the 'srcRecording' field has been set */
    public boolean hasSrcRecording() {
      return fieldSetFlags()[0];
    }
    
    /** Clears the value of the 'srcRecording' field */
    public Builder clearSrcRecording() {
      // Reference fields are also nulled on clear, so unlike the primitive clears the getter
      // returns null afterwards.
      srcRecording = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /** Gets the value of the 'dstRecording' field */
    public java.lang.CharSequence getDstRecording() {
      return dstRecording;
    }
    
    /** Sets the value of the 'dstRecording' field */
    public Builder setDstRecording(java.lang.CharSequence value) {
      validate(fields()[1], value);
      this.dstRecording = value;
      fieldSetFlags()[1] = true;
      return this; 
    }
    
    /** Checks whether the 'dstRecording' field has been set */
    public boolean hasDstRecording() {
      return fieldSetFlags()[1];
    }
    
    /** Clears the value of the 'dstRecording' field */
    public Builder clearDstRecording() {
      dstRecording = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /** Gets the value of the 'siteName' field */
    public java.lang.CharSequence getSiteName() {
      return siteName;
    }
    
    /** Sets the value of the 'siteName' field */
    public Builder setSiteName(java.lang.CharSequence value) {
      validate(fields()[2], value);
      this.siteName = value;
      fieldSetFlags()[2] = true;
      return this; 
    }
    
    /** Checks whether the 'siteName' field has been set */
    public boolean hasSiteName() {
      return fieldSetFlags()[2];
    }
    
    /** Clears the value of the 'siteName' field */
    public Builder clearSiteName() {
      siteName = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /** Gets the value of the 'skippedSuccessful' field */
    public java.lang.Boolean getSkippedSuccessful() {
      return skippedSuccessful;
    }
    
    /** Sets the value of the 'skippedSuccessful' field */
    public Builder setSkippedSuccessful(boolean value) {
      // Booleans always pass validation, so this only records the value and its flag.
      validate(fields()[3], value);
      this.skippedSuccessful = value;
      fieldSetFlags()[3] = true;
      return this; 
    }
    
    /** Checks whether the 'skippedSuccessful' field has been set */
    public boolean hasSkippedSuccessful() {
      return fieldSetFlags()[3];
    }
    
    /** Clears the value of the 'skippedSuccessful' field */
    public Builder clearSkippedSuccessful() {
      // Clearing a primitive only drops its flag. The old value stays in the field and is still
      // returned by getSkippedSuccessful, but build() ignores it and uses the schema default
      // false.
      fieldSetFlags()[3] = false;
      return this;
    }

    /** Gets the value of the 'skippedFailed' field */
    public java.lang.Boolean getSkippedFailed() {
      return skippedFailed;
    }
    
    /** Sets the value of the 'skippedFailed' field */
    public Builder setSkippedFailed(boolean value) {
      validate(fields()[4], value);
      this.skippedFailed = value;
      fieldSetFlags()[4] = true;
      return this; 
    }
    
    /** Checks whether the 'skippedFailed' field has been set */
    public boolean hasSkippedFailed() {
      return fieldSetFlags()[4];
    }
    
    /** Clears the value of the 'skippedFailed' field */
    public Builder clearSkippedFailed() {
      // As with skippedSuccessful, the stale value remains visible through the getter while
      // build() uses false.
      fieldSetFlags()[4] = false;
      return this;
    }

    /** Gets the value of the 'sampleResults' field */
    public java.util.List<SampleResult> getSampleResults() {
      return sampleResults;
    }
    
    /** Sets the value of the 'sampleResults' field */
    public Builder setSampleResults(java.util.List<SampleResult> value) {
      // A null list is accepted because the schema's union includes null, and build() then keeps
      // that null rather than a default.
      validate(fields()[5], value);
      this.sampleResults = value;
      fieldSetFlags()[5] = true;
      return this; 
    }
    
    /** Checks whether the 'sampleResults' field has been set */
    public boolean hasSampleResults() {
      return fieldSetFlags()[5];
    }
    
    /** Clears the value of the 'sampleResults' field */
    public Builder clearSampleResults() {
      sampleResults = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /** Gets the value of the 'expectedOdataCount' field */
    public java.lang.Integer getExpectedOdataCount() {
      return expectedOdataCount;
    }
    
    /** Sets the value of the 'expectedOdataCount' field */
    public Builder setExpectedOdataCount(int value) {
      // Any int passes, including negatives; nothing here ties the count to the length of
      // odataReports.
      validate(fields()[6], value);
      this.expectedOdataCount = value;
      fieldSetFlags()[6] = true;
      return this; 
    }
    
    /** Checks whether the 'expectedOdataCount' field has been set */
    public boolean hasExpectedOdataCount() {
      return fieldSetFlags()[6];
    }
    
    /** Clears the value of the 'expectedOdataCount' field */
    public Builder clearExpectedOdataCount() {
      // The stale count remains visible through getExpectedOdataCount, but build() uses the schema
      // default 0.
      fieldSetFlags()[6] = false;
      return this;
    }

    /** Gets the value of the 'actualOdataCount' field */
    public java.lang.Integer getActualOdataCount() {
      return actualOdataCount;
    }
    
    /** Sets the value of the 'actualOdataCount' field */
    public Builder setActualOdataCount(int value) {
      validate(fields()[7], value);
      this.actualOdataCount = value;
      fieldSetFlags()[7] = true;
      return this; 
    }
    
    /** Checks whether the 'actualOdataCount' field has been set */
    public boolean hasActualOdataCount() {
      return fieldSetFlags()[7];
    }
    
    /** Clears the value of the 'actualOdataCount' field */
    public Builder clearActualOdataCount() {
      // The stale count remains visible through the getter, and build() uses 0.
      fieldSetFlags()[7] = false;
      return this;
    }

    /** Gets the value of the 'exception' field */
    public ExceptionInfo getException() {
      return exception;
    }
    
    /** Sets the value of the 'exception' field */
    public Builder setException(ExceptionInfo value) {
      validate(fields()[8], value);
      this.exception = value;
      fieldSetFlags()[8] = true;
      return this; 
    }
    
    /** Checks whether the 'exception' field has been set */
    public boolean hasException() {
      return fieldSetFlags()[8];
    }
    
    /** Clears the value of the 'exception' field */
    public Builder clearException() {
      exception = null;
      fieldSetFlags()[8] = false;
      return this;
    }

    /** Gets the value of the 'odataReports' field */
    public java.util.List<OdataReport> getOdataReports() {
      return odataReports;
    }
    
    /** Sets the value of the 'odataReports' field */
    public Builder setOdataReports(java.util.List<OdataReport> value) {
      validate(fields()[9], value);
      this.odataReports = value;
      fieldSetFlags()[9] = true;
      return this; 
    }
    
    /** Checks whether the 'odataReports' field has been set */
    public boolean hasOdataReports() {
      return fieldSetFlags()[9];
    }
    
    /** Clears the value of the 'odataReports' field */
    public Builder clearOdataReports() {
      odataReports = null;
      fieldSetFlags()[9] = false;
      return this;
    }

    /** Gets the value of the 'srcOciVersion' field */
    public java.lang.CharSequence getSrcOciVersion() {
      return srcOciVersion;
    }
    
    /** Sets the value of the 'srcOciVersion' field */
    public Builder setSrcOciVersion(java.lang.CharSequence value) {
      validate(fields()[10], value);
      this.srcOciVersion = value;
      fieldSetFlags()[10] = true;
      return this; 
    }
    
    /** Checks whether the 'srcOciVersion' field has been set */
    public boolean hasSrcOciVersion() {
      return fieldSetFlags()[10];
    }
    
    /** Clears the value of the 'srcOciVersion' field */
    public Builder clearSrcOciVersion() {
      srcOciVersion = null;
      fieldSetFlags()[10] = false;
      return this;
    }

    /** Gets the value of the 'dstOciVersion' field */
    public java.lang.CharSequence getDstOciVersion() {
      return dstOciVersion;
    }
    
    /** Sets the value of the 'dstOciVersion' field */
    public Builder setDstOciVersion(java.lang.CharSequence value) {
      validate(fields()[11], value);
      this.dstOciVersion = value;
      fieldSetFlags()[11] = true;
      return this; 
    }
    
    /** Checks whether the 'dstOciVersion' field has been set */
    public boolean hasDstOciVersion() {
      return fieldSetFlags()[11];
    }
    
    /** Clears the value of the 'dstOciVersion' field */
    public Builder clearDstOciVersion() {
      dstOciVersion = null;
      fieldSetFlags()[11] = false;
      return this;
    }

    /** Gets the value of the 'performanceDataComparisonFailed' field */
    public java.lang.Boolean getPerformanceDataComparisonFailed() {
      return performanceDataComparisonFailed;
    }
    
    /** Sets the value of the 'performanceDataComparisonFailed' field */
    public Builder setPerformanceDataComparisonFailed(boolean value) {
      validate(fields()[12], value);
      this.performanceDataComparisonFailed = value;
      fieldSetFlags()[12] = true;
      return this; 
    }
    
    /** Checks whether the 'performanceDataComparisonFailed' field has been set */
    public boolean hasPerformanceDataComparisonFailed() {
      return fieldSetFlags()[12];
    }
    
    /** Clears the value of the 'performanceDataComparisonFailed' field */
    public Builder clearPerformanceDataComparisonFailed() {
      // The stale value remains visible through the getter, and build() uses false.
      fieldSetFlags()[12] = false;
      return this;
    }

    /** Gets the value of the 'performanceDataErrors' field */
    public java.util.List<java.lang.CharSequence> getPerformanceDataErrors() {
      return performanceDataErrors;
    }
    
    /** Sets the value of the 'performanceDataErrors' field */
    public Builder setPerformanceDataErrors(java.util.List<java.lang.CharSequence> value) {
      validate(fields()[13], value);
      this.performanceDataErrors = value;
      fieldSetFlags()[13] = true;
      return this; 
    }
    
    /** Checks whether the 'performanceDataErrors' field has been set */
    public boolean hasPerformanceDataErrors() {
      return fieldSetFlags()[13];
    }
    
    /** Clears the value of the 'performanceDataErrors' field */
    public Builder clearPerformanceDataErrors() {
      performanceDataErrors = null;
      fieldSetFlags()[13] = false;
      return this;
    }

    @Override
    public SimulationResult build() {
      try {
        // Values that were set are stored by reference, not copied. A list passed to a builder
        // setter and changed after build() therefore changes the built record too.
        SimulationResult record = new SimulationResult();
        // srcRecording is the only field with neither a null branch nor a default. Building
        // without setting it makes defaultValue throw, and the catch below rethrows that as
        // AvroRuntimeException. With only srcRecording set, the result holds null for
        // dstRecording, siteName, exception and all three lists. Both skipped flags and
        // performanceDataComparisonFailed are false, both counts are 0, and both version fields
        // are "unknown".
        record.srcRecording = fieldSetFlags()[0] ? this.srcRecording : (java.lang.CharSequence) defaultValue(fields()[0]);
        record.dstRecording = fieldSetFlags()[1] ? this.dstRecording : (java.lang.CharSequence) defaultValue(fields()[1]);
        record.siteName = fieldSetFlags()[2] ? this.siteName : (java.lang.CharSequence) defaultValue(fields()[2]);
        record.skippedSuccessful = fieldSetFlags()[3] ? this.skippedSuccessful : (java.lang.Boolean) defaultValue(fields()[3]);
        record.skippedFailed = fieldSetFlags()[4] ? this.skippedFailed : (java.lang.Boolean) defaultValue(fields()[4]);
        record.sampleResults = fieldSetFlags()[5] ? this.sampleResults : (java.util.List<SampleResult>) defaultValue(fields()[5]);
        record.expectedOdataCount = fieldSetFlags()[6] ? this.expectedOdataCount : (java.lang.Integer) defaultValue(fields()[6]);
        record.actualOdataCount = fieldSetFlags()[7] ? this.actualOdataCount : (java.lang.Integer) defaultValue(fields()[7]);
        record.exception = fieldSetFlags()[8] ? this.exception : (ExceptionInfo) defaultValue(fields()[8]);
        record.odataReports = fieldSetFlags()[9] ? this.odataReports : (java.util.List<OdataReport>) defaultValue(fields()[9]);
        record.srcOciVersion = fieldSetFlags()[10] ? this.srcOciVersion : (java.lang.CharSequence) defaultValue(fields()[10]);
        record.dstOciVersion = fieldSetFlags()[11] ? this.dstOciVersion : (java.lang.CharSequence) defaultValue(fields()[11]);
        record.performanceDataComparisonFailed = fieldSetFlags()[12] ? this.performanceDataComparisonFailed : (java.lang.Boolean) defaultValue(fields()[12]);
        record.performanceDataErrors = fieldSetFlags()[13] ? this.performanceDataErrors : (java.util.List<java.lang.CharSequence>) defaultValue(fields()[13]);
        return record;
      } catch (Exception e) {
        // Wrapping keeps build() free of checked exceptions. A missing srcRecording surfaces as
        // this exception, with the underlying exception as its cause.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
