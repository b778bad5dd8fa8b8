package com.seldania.sanscreen.acquisition.performance.samples;

/**
 * A sample that only stores a key, avoiding the overhead associated with storing all values/measurements, and
 * therefore requires less memory. Great for storing all samples of an entity, such as storing all vms in a sample
 * set.
 */
public abstract class LiteSample<K>
{
  /**
   * Written as the "Key" column when a LiteSampleSet is dumped to CSV.
   */
  @CsvField(headerName = "Key")
  private final K key;
  
  public LiteSample(K key)
  {
    // A key is required because LiteSampleSet orders and looks up samples by key in a TreeMap.
    if (key == null)
    {
      throw new NullPointerException();
    }
    this.key = key;
  }
  
  public K getKey()
  {
    return key;
  }

}
