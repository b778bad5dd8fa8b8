/*
 * Exposes what a recording holds: its file handles, its descriptive properties and a timestamp.
 */
package com.seldania.sanscreen.acquisition.framework.recordings;

import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFile;

import java.util.List;
import java.util.Properties;

public interface RecordingInfo {
    /**
     * @return the fileHandles
     */
    public List<DSFile> getFileHandles();

    public Properties getDescription();

    public long getTimestamp();
}
