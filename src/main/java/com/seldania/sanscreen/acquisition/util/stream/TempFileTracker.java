/*
 * Creates temp file channels through a creator and remembers each one, so that close or
 * deleteTempFiles can close every channel and remove its file. The list is shared between threads,
 * and creating a channel after close throws IllegalStateException.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class TempFileTracker implements Closeable {
  private static final Logger logger = Logger.getLogger(TempFileTracker.class);

  private final TempFileCreator tempFileCreator;
  /**
   * A synchronized list; iterating it must hold its lock, as deleteTempFiles does.
   */
  private final List<TempFile> tempFiles = Collections.synchronizedList(new ArrayList<TempFile>());
  protected volatile boolean closed = false;

  public TempFileTracker(TempFileCreator tempFileCreator) {
    this.tempFileCreator = tempFileCreator;
  }

  public FileChannel createTempFileChannel() throws IOException {
    if (closed) {
      throw new IllegalStateException("Already closed");
    }

    TempFile tempFile = new TempFile(tempFileCreator.createTempFile());
    tempFiles.add(tempFile);

    if (logger.isDebugEnabled()) {
      logger.debug("Created temporary file: " + tempFile.getFile().getAbsolutePath());
    }

    return tempFile.getFileChannel();
  }

  public static void deleteTempFile(File file) {
    // Only existing regular files are deleted; a failed delete is logged, not thrown.
    if (file != null && file.isFile()) {
      boolean deleted = file.delete();
      if (!deleted) {
        logger.warn("Failed to delete temporary file: " + file.getAbsolutePath());
      }
    }
  }

  public void deleteTempFiles() {
    synchronized (tempFiles) {
      for (TempFile tempFile : tempFiles) {
        // Closing the channel deletes its file through the delete-on-close option; the explicit
        // delete covers any file still present.
        IOUtils.closeQuietly(tempFile.getFileChannel());
        deleteTempFile(tempFile.getFile());
      }
      if (logger.isDebugEnabled()) {
        logger.debug("Deleted " + tempFiles.size() + " temporary file(s)");
      }
      tempFiles.clear();
    }
  }

  @Override
  public void close() throws IOException {
    closed = true;
    deleteTempFiles();
  }

}
