/*
 * Holds a point-in-time copy of a recording's file handles, description and timestamp, exposed
 * through RecordingInfo.
 */
package com.seldania.sanscreen.acquisition.framework.recordings;

import com.seldania.sanscreen.acquisition.framework.common.SortedProperties;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RootSnapshot implements RecordingInfo {

  private final List<DSFile> fileHandles;
  private final Properties description;
  private final long timestamp;

  RootSnapshot(List<DSFile> fileHandles, Properties description,
      long timestamp) {
    // Both collections are copied here, so later changes to the source list or properties are not
    // reflected in the snapshot.
    this.fileHandles = new ArrayList<DSFile>(fileHandles);
    this.description = new SortedProperties(description);
    this.timestamp = timestamp;
  }

  @Override
  public List<DSFile> getFileHandles() {
    return fileHandles;
  }

  @Override
  public Properties getDescription() {
    return description;
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

}
