/*
 * Holds what the recorder and simulator share: the tag lines that frame each recorded request,
 * response, bad response and elapsed time, the environment that writes and parses data, the temp
 * file tracker, and a closed flag. Closing here only sets the flag; subclasses check it before
 * each operation.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import java.io.Closeable;
import java.io.IOException;

/**
 * Represents a generic recording or simulation tool for request/response streams.
 * 
 * @param <REQ>
 *          Request type
 * @param <RES>
 *          Response type
 */
public abstract class StreamTool<REQ, RES> implements Closeable {

  /**
   * The simulator only treats lines that start with this prefix and end with the suffix as tags,
   * then matches them against the exact tags below.
   */
  public static final byte[] TAG_PREFIX = ByteUtils.getBytes("<<< ");
  public static final byte[] TAG_SUFFIX = ByteUtils.getBytes(" >>>");

  public static final byte[] REQUEST_HEADER = ByteUtils.getBytes("<<< REQUEST >>>");
  public static final byte[] REQUEST_FOOTER = ByteUtils.getBytes("<<< REQUESTEND >>>");
  public static final byte[] RESPONSE_HEADER = ByteUtils.getBytes("<<< RESPONSE >>>");
  public static final byte[] RESPONSE_FOOTER = ByteUtils.getBytes("<<< RESPONSEEND >>>");
  public static final byte[] BAD_RESPONSE_HEADER = ByteUtils.getBytes("<<< BADRESPONSE >>>");
  public static final byte[] BAD_RESPONSE_FOOTER = ByteUtils.getBytes("<<< BADRESPONSEEND >>>");
  public static final byte[] TIME_HEADER = ByteUtils.getBytes("<<< TIME >>>");
  public static final byte[] TIME_FOOTER = ByteUtils.getBytes("<<< TIMEEND >>>");

  protected final StreamEnv<REQ, RES> env;
  protected final TempFileTracker tempFileTracker;
  /**
   * Volatile so a close in one thread is seen by threads recording or simulating.
   */
  protected volatile boolean closed = false;

  protected StreamTool(StreamEnv<REQ, RES> env, TempFileTracker tempFileTracker) {
    this.env = env;
    this.tempFileTracker = tempFileTracker;
  }

  @Override
  public void close() throws IOException {
    closed = true;
  }

}
