/*
 * Pairs a temp file with a channel opened for reading and writing, created or truncated on open,
 * and deleted when the channel is closed.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.Objects;

class TempFile {

  private final File file;
  private final FileChannel fileChannel;

  TempFile(File file) throws IOException {
    this.file = Objects.requireNonNull(file);

    // Truncating makes a reused file start empty, so byte offsets counted from zero match its
    // contents.
    fileChannel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
        StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.DELETE_ON_CLOSE);
  }

  File getFile() {
    return file;
  }

  FileChannel getFileChannel() {
    return fileChannel;
  }

}
