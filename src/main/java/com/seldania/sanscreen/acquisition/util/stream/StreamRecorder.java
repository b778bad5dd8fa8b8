/*
 * Records request/response pairs into a shared recording stream in the tagged text format defined
 * by StreamTool. Each call first writes the whole framed record (request, response and elapsed
 * time) to a temp file, then copies that block to the recording stream under a lock. Records from
 * concurrent callers therefore never interleave.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class StreamRecorder<REQ, RES> extends StreamTool<REQ, RES> {
  private static final Logger logger = Logger.getLogger(StreamRecorder.class);

  private final OutputStream recordingOut;
  /**
   * Runs after the superclass constructor has set tempFileTracker, so the inherited field is
   * already usable here.
   */
  private final CountingFileChannelOutputStreamLocal countingFcOutputStream = new CountingFileChannelOutputStreamLocal(
      tempFileTracker);

  public StreamRecorder(StreamEnv<REQ, RES> env, TempFileTracker tempFileTracker, OutputStream recordingOut) {
    super(env, tempFileTracker);
    this.recordingOut = recordingOut;
  }

  public RES record(REQ request, RES response, long startTimeMs, boolean isBad) throws IOException {
    if (closed) {
      throw new IOException("Recorder is closed");
    }

    CountingFileChannelOutputStream out = countingFcOutputStream.get();

    IOException ioException = null;
    RuntimeException runtimeException = null;
    boolean responseConsumed = true;
    long recordStart;
    long responseStart;
    long responseLength;
    long recordLength;

    try {
      recordStart = out.getByteCount();

      out.write(REQUEST_HEADER);
      out.write(ByteUtils.CR_LF);

      env.writeRequest(request, out);

      out.write(ByteUtils.CR_LF);
      out.write(REQUEST_FOOTER);
      out.write(ByteUtils.CR_LF);

      out.write(isBad ? BAD_RESPONSE_HEADER : RESPONSE_HEADER);
      out.write(ByteUtils.CR_LF);

      responseStart = out.getByteCount();
      // Response write failures are held back until the framing, time block and copy are done, so
      // the recording still gets a complete record before the exception is rethrown.
      try {
        responseConsumed = env.writeResponse(response, out);
      } catch (IOException e) {
        ioException = e;
      } catch (RuntimeException e) {
        runtimeException = e;
      }
      responseLength = out.getByteCount() - responseStart;

      out.write(ByteUtils.CR_LF);
      out.write(isBad ? BAD_RESPONSE_FOOTER : RESPONSE_FOOTER);
      out.write(ByteUtils.CR_LF);

      out.write(TIME_HEADER);
      out.write(ByteUtils.CR_LF);

      // Time elapsed since the caller's start time, written as decimal text.
      long executionTimeMs = System.currentTimeMillis() - startTimeMs;
      out.write(ByteUtils.getBytes(Long.toString(executionTimeMs)));

      out.write(ByteUtils.CR_LF);
      out.write(TIME_FOOTER);
      out.write(ByteUtils.CR_LF);

      recordLength = out.getByteCount() - recordStart;
    } finally {
      out.flush();
    }

    try (InputStream in = new FileChannelInputStream(out.getFileChannel(), recordStart, recordLength)) {
      synchronized (recordingOut) {
        IOUtils.copy(in, recordingOut);
      }
    }

    if (ioException != null) {
      throw ioException;
    }

    if (runtimeException != null) {
      throw runtimeException;
    }

    // When writeResponse reports the response as consumed, a fresh response is parsed from the
    // bytes just written to the temp file.
    if (responseConsumed) {
      return env.createResponse(new FileChannelInputStream(out.getFileChannel(), responseStart, responseLength));
    }

    return response;
  }

  @Override
  public void close() throws IOException {
    try {
      IOUtils.closeQuietly(recordingOut);
    } finally {
      super.close();
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Closed recorder");
    }
  }

}
