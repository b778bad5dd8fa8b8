package com.seldania.sanscreen.acquisition.simulation.odata.results;

// CHECKSTYLE:OFF
@org.apache.avro.specific.AvroGenerated
public class OdataDiffSummary extends org.apache.avro.specific.SpecificRecordBase
    implements org.apache.avro.specific.SpecificRecord {
  /**
   * Field order in this schema fixes the indexes used by get, put and the builder: 0 odataDiff, 1
   * recordingCount, 2 odataFileCount, 3 expected, 4 notes. Only odataDiff has no default; the
   * counts default to 0, expected to false and notes to null.
   */
  public static final org.apache.avro.Schema SCHEMA$ =
      new org.apache.avro.Schema.Parser()
          .parse(
              "{\"type\":\"record\",\"name\":\"OdataDiffSummary\",\"namespace\":\"com.seldania.sanscreen.acquisition.simulation.odata.results\",\"fields\":[{\"name\":\"odataDiff\",\"type\":{\"type\":\"record\",\"name\":\"OdataDiff\",\"fields\":[{\"name\":\"signature\",\"type\":\"string\"},{\"name\":\"diffType\",\"type\":{\"type\":\"enum\",\"name\":\"DiffType\",\"symbols\":[\"ADDED\",\"REMOVED\",\"CHANGED\"]}},{\"name\":\"path\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"OdataElement\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"attributes\",\"type\":[\"null\",{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"OdataAttribute\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"diffType\",\"type\":[\"null\",\"DiffType\"],\"default\":null}]}}],\"default\":null}]}}},{\"name\":\"occurrenceCount\",\"type\":\"int\",\"default\":0}]}},{\"name\":\"recordingCount\",\"type\":\"int\",\"default\":0},{\"name\":\"odataFileCount\",\"type\":\"int\",\"default\":0},{\"name\":\"expected\",\"type\":\"boolean\",\"default\":false},{\"name\":\"notes\",\"type\":[\"null\",\"string\"],\"default\":null}]}");

  public static org.apache.avro.Schema getClassSchema() {
    return SCHEMA$;
  }

  /**
   * Counts and flag are primitives, so getters always return a non-null box, and a null Integer or
   * Boolean passed to a setter, put or the all-args constructor throws NullPointerException on
   * unboxing.
   */
  @Deprecated public OdataDiff odataDiff;
  @Deprecated public int recordingCount;
  @Deprecated public int odataFileCount;
  @Deprecated public boolean expected;
  @Deprecated public java.lang.CharSequence notes;

  /**
   * Default constructor. Note that this does not initialize fields to their default values from the
   * schema. If that is desired then one should use <code>newBuilder()</code>.
   */
  public OdataDiffSummary() {}

  /**
   * All-args constructor.
   *
   * @param odataDiff The new value for odataDiff
   * @param recordingCount The new value for recordingCount
   * @param odataFileCount The new value for odataFileCount
   * @param expected The new value for expected
   * @param notes The new value for notes
   */
  public OdataDiffSummary(
      OdataDiff odataDiff,
      java.lang.Integer recordingCount,
      java.lang.Integer odataFileCount,
      java.lang.Boolean expected,
      java.lang.CharSequence notes) {
    this.odataDiff = odataDiff;
    this.recordingCount = recordingCount;
    this.odataFileCount = odataFileCount;
    this.expected = expected;
    this.notes = notes;
  }

  public org.apache.avro.Schema getSchema() {
    return SCHEMA$;
  }
  // Used by DatumWriter.  Applications should not call.
  public java.lang.Object get(int field$) {
    // Indexes must stay in schema field order; any index outside 0 to 4 throws
    // AvroRuntimeException.
    switch (field$) {
      case 0:
        return odataDiff;
      case 1:
        return recordingCount;
      case 2:
        return odataFileCount;
      case 3:
        return expected;
      case 4:
        return notes;
      default:
        throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call.
  @SuppressWarnings(value = "unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
      case 0:
        odataDiff = (OdataDiff) value$;
        break;
      case 1:
        // A null value here fails on unboxing, since recordingCount is a primitive int.
        recordingCount = (java.lang.Integer) value$;
        break;
      case 2:
        odataFileCount = (java.lang.Integer) value$;
        break;
      case 3:
        expected = (java.lang.Boolean) value$;
        break;
      case 4:
        notes = (java.lang.CharSequence) value$;
        break;
      default:
        throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'odataDiff' field.
   *
   * @return The value of the 'odataDiff' field.
   */
  public OdataDiff getOdataDiff() {
    return odataDiff;
  }

  /**
   * Sets the value of the 'odataDiff' field.
   *
   * @param value the value to set.
   */
  public void setOdataDiff(OdataDiff value) {
    this.odataDiff = value;
  }

  /**
   * Gets the value of the 'recordingCount' field.
   *
   * @return The value of the 'recordingCount' field.
   */
  public java.lang.Integer getRecordingCount() {
    return recordingCount;
  }

  /**
   * Sets the value of the 'recordingCount' field.
   *
   * @param value the value to set.
   */
  public void setRecordingCount(java.lang.Integer value) {
    this.recordingCount = value;
  }

  /**
   * Gets the value of the 'odataFileCount' field.
   *
   * @return The value of the 'odataFileCount' field.
   */
  public java.lang.Integer getOdataFileCount() {
    return odataFileCount;
  }

  /**
   * Sets the value of the 'odataFileCount' field.
   *
   * @param value the value to set.
   */
  public void setOdataFileCount(java.lang.Integer value) {
    this.odataFileCount = value;
  }

  /**
   * Gets the value of the 'expected' field.
   *
   * @return The value of the 'expected' field.
   */
  public java.lang.Boolean getExpected() {
    return expected;
  }

  /**
   * Sets the value of the 'expected' field.
   *
   * @param value the value to set.
   */
  public void setExpected(java.lang.Boolean value) {
    this.expected = value;
  }

  /**
   * Gets the value of the 'notes' field.
   *
   * @return The value of the 'notes' field.
   */
  public java.lang.CharSequence getNotes() {
    return notes;
  }

  /**
   * Sets the value of the 'notes' field.
   *
   * @param value the value to set.
   */
  public void setNotes(java.lang.CharSequence value) {
    this.notes = value;
  }

  /**
   * Creates a new OdataDiffSummary RecordBuilder.
   *
   * @return A new OdataDiffSummary RecordBuilder
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Creates a new OdataDiffSummary RecordBuilder by copying an existing Builder.
   *
   * @param other The existing builder to copy.
   * @return A new OdataDiffSummary RecordBuilder
   */
  public static Builder newBuilder(Builder other) {
    return new Builder(other);
  }

  /**
   * Creates a new OdataDiffSummary RecordBuilder by copying an existing OdataDiffSummary instance.
   *
   * @param other The existing instance to copy.
   * @return A new OdataDiffSummary RecordBuilder
   */
  public static Builder newBuilder(OdataDiffSummary other) {
    return new Builder(other);
  }

  /** RecordBuilder for OdataDiffSummary instances. */
  public static class Builder
      extends org.apache.avro.specific.SpecificRecordBuilderBase<OdataDiffSummary>
      implements org.apache.avro.data.RecordBuilder<OdataDiffSummary> {

    private OdataDiff odataDiff;
    private int recordingCount;
    private int odataFileCount;
    private boolean expected;
    private java.lang.CharSequence notes;

    /** Creates a new Builder */
    private Builder() {
      super(com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSummary.SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     *
     * @param other The existing Builder to copy.
     */
    private Builder(Builder other) {
      super(other);
      // Primitive fields always pass isValidValue, so their flags end up set even if the source
      // never set them. The copied 0 or false matches the schema default, so build() gives the
      // same result either way.
      if (isValidValue(fields()[0], other.odataDiff)) {
        // Deep copy keeps this builder from sharing the nested OdataDiff with the source, so
        // changes made through one do not show in the other.
        this.odataDiff =
            data().deepCopy(fields()[0].schema(), other.odataDiff);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.recordingCount)) {
        this.recordingCount =
            data().deepCopy(fields()[1].schema(), other.recordingCount);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.odataFileCount)) {
        this.odataFileCount =
            data().deepCopy(fields()[2].schema(), other.odataFileCount);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.expected)) {
        this.expected = data().deepCopy(fields()[3].schema(), other.expected);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.notes)) {
        this.notes = data().deepCopy(fields()[4].schema(), other.notes);
        fieldSetFlags()[4] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing OdataDiffSummary instance
     *
     * @param other The existing instance to copy.
     */
    private Builder(OdataDiffSummary other) {
      super(com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSummary.SCHEMA$);
      // A null odataDiff is skipped and left unset because its schema does not accept null. A null
      // notes is copied, because notes is a union with null.
      if (isValidValue(fields()[0], other.odataDiff)) {
        this.odataDiff =
            data().deepCopy(fields()[0].schema(), other.odataDiff);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.recordingCount)) {
        this.recordingCount =
            data().deepCopy(fields()[1].schema(), other.recordingCount);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.odataFileCount)) {
        this.odataFileCount =
            data().deepCopy(fields()[2].schema(), other.odataFileCount);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.expected)) {
        this.expected = data().deepCopy(fields()[3].schema(), other.expected);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.notes)) {
        this.notes = data().deepCopy(fields()[4].schema(), other.notes);
        fieldSetFlags()[4] = true;
      }
    }

    /**
     * Gets the value of the 'odataDiff' field.
     *
     * @return The value.
     */
    public OdataDiff getOdataDiff() {
      return odataDiff;
    }

    /**
     * Sets the value of the 'odataDiff' field.
     *
     * @param value The value of 'odataDiff'.
     * @return This builder.
     */
    public Builder setOdataDiff(OdataDiff value) {
      // validate rejects null here because odataDiff is not nullable, so a null never reaches
      // build() through this setter.
      validate(fields()[0], value);
      this.odataDiff = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
     * Checks whether the 'odataDiff' field has been set.
     *
     * @return True if the 'odataDiff' field has been set, false otherwise.
     */
    public boolean hasOdataDiff() {
      return fieldSetFlags()[0];
    }

    /**
     * Clears the value of the 'odataDiff' field.
     *
     * @return This builder.
     */
    public Builder clearOdataDiff() {
      odataDiff = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
     * Gets the value of the 'recordingCount' field.
     *
     * @return The value.
     */
    public java.lang.Integer getRecordingCount() {
      return recordingCount;
    }

    /**
     * Sets the value of the 'recordingCount' field.
     *
     * @param value The value of 'recordingCount'.
     * @return This builder.
     */
    public Builder setRecordingCount(int value) {
      validate(fields()[1], value);
      this.recordingCount = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
     * Checks whether the 'recordingCount' field has been set.
     *
     * @return True if the 'recordingCount' field has been set, false otherwise.
     */
    public boolean hasRecordingCount() {
      return fieldSetFlags()[1];
    }

    /**
     * Clears the value of the 'recordingCount' field.
     *
     * @return This builder.
     */
    public Builder clearRecordingCount() {
      // Only the flag is cleared. The old value stays visible through getRecordingCount(), but
      // build() ignores it. For example, set 5, clear, build gives a record with recordingCount 0.
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
     * Gets the value of the 'odataFileCount' field.
     *
     * @return The value.
     */
    public java.lang.Integer getOdataFileCount() {
      return odataFileCount;
    }

    /**
     * Sets the value of the 'odataFileCount' field.
     *
     * @param value The value of 'odataFileCount'.
     * @return This builder.
     */
    public Builder setOdataFileCount(int value) {
      validate(fields()[2], value);
      this.odataFileCount = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
     * Checks whether the 'odataFileCount' field has been set.
     *
     * @return True if the 'odataFileCount' field has been set, false otherwise.
     */
    public boolean hasOdataFileCount() {
      return fieldSetFlags()[2];
    }

    /**
     * Clears the value of the 'odataFileCount' field.
     *
     * @return This builder.
     */
    public Builder clearOdataFileCount() {
      // As with recordingCount, the stale value stays in the builder, but build() uses the schema
      // default 0.
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
     * Gets the value of the 'expected' field.
     *
     * @return The value.
     */
    public java.lang.Boolean getExpected() {
      return expected;
    }

    /**
     * Sets the value of the 'expected' field.
     *
     * @param value The value of 'expected'.
     * @return This builder.
     */
    public Builder setExpected(boolean value) {
      validate(fields()[3], value);
      this.expected = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
     * Checks whether the 'expected' field has been set.
     *
     * @return True if the 'expected' field has been set, false otherwise.
     */
    public boolean hasExpected() {
      return fieldSetFlags()[3];
    }

    /**
     * Clears the value of the 'expected' field.
     *
     * @return This builder.
     */
    public Builder clearExpected() {
      // The stale value stays in the builder, but build() uses the schema default false.
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
     * Gets the value of the 'notes' field.
     *
     * @return The value.
     */
    public java.lang.CharSequence getNotes() {
      return notes;
    }

    /**
     * Sets the value of the 'notes' field.
     *
     * @param value The value of 'notes'.
     * @return This builder.
     */
    public Builder setNotes(java.lang.CharSequence value) {
      validate(fields()[4], value);
      this.notes = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
     * Checks whether the 'notes' field has been set.
     *
     * @return True if the 'notes' field has been set, false otherwise.
     */
    public boolean hasNotes() {
      return fieldSetFlags()[4];
    }

    /**
     * Clears the value of the 'notes' field.
     *
     * @return This builder.
     */
    public Builder clearNotes() {
      notes = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
     * A builder that never had odataDiff set fails here with AvroRuntimeException, because that
     * field has no schema default to fall back on.
     */
    @Override
    public OdataDiffSummary build() {
      try {
        OdataDiffSummary record = new OdataDiffSummary();
        // The record takes the builder's OdataDiff by reference with no copy. Later changes to it,
        // such as occurrenceCount updates, are seen through both.
        record.odataDiff =
            fieldSetFlags()[0]
                ? this.odataDiff
                : (OdataDiff) defaultValue(fields()[0]);
        record.recordingCount =
            fieldSetFlags()[1]
                ? this.recordingCount
                : (java.lang.Integer) defaultValue(fields()[1]);
        record.odataFileCount =
            fieldSetFlags()[2]
                ? this.odataFileCount
                : (java.lang.Integer) defaultValue(fields()[2]);
        record.expected =
            fieldSetFlags()[3] ? this.expected : (java.lang.Boolean) defaultValue(fields()[3]);
        record.notes =
            fieldSetFlags()[4]
                ? this.notes
                : (java.lang.CharSequence) defaultValue(fields()[4]);
        return record;
      } catch (Exception e) {
        // Any failure to resolve a default is rethrown unchecked, so callers of build() see only
        // AvroRuntimeException.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
// CHECKSTYLE:ON
