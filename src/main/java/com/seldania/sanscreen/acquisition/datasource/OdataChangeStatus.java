package com.seldania.sanscreen.acquisition.datasource;

/**
 * Status for report of change within odata files. No change means that the output of two different runs is identical. A dynamic
 * change means that only dynamic parts have changed. A static change means that static parts of comparison between two different
 * runs has changed. Unexpected use of the interface will be marked with error type.
 */
public enum OdataChangeStatus
{
  NO_CHANGE,
  DYNAMIC_CHANGE,
  STATIC_CHANGE,
  /**
   * Returned when parsing fails; the previously stored checksums stay as they were.
   */
  ERROR
}
