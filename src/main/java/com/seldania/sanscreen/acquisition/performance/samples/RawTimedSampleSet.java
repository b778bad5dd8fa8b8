/*
 * A sample set that also carries one capture timestamp in milliseconds, fixed at construction and
 * read through getTimestampMs.
 */
package com.seldania.sanscreen.acquisition.performance.samples;

public class RawTimedSampleSet<S extends Sample> extends SampleSet<S>
{
  private final long timestampMs;
  
  public RawTimedSampleSet(String key, SampleMetadata<S> sampleMetadata, long timestampMs)
  {
    super(key, sampleMetadata);
    this.timestampMs = timestampMs;
  }
  
  public long getTimestampMs()
  {
    return timestampMs;
  }

}
