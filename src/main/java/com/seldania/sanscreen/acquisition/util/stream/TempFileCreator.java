/*
 * Abstracts how temp files are named and placed; each call returns a new file to back a temp
 * channel.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import java.io.File;
import java.io.IOException;

public interface TempFileCreator {
  public static final String TEMP_FILE_EXTENSION = ".tmp";

  File createTempFile() throws IOException;

}
