/*
 * Replays recorded request/response pairs. The constructor copies the recording stream line by
 * line into a temp file while a four-state parser finds the tagged request and response blocks,
 * parses each request through the environment and maps it, by the environment's comparator, to the
 * byte ranges of its responses. getResponse looks a request up, exactly or through an optional
 * matcher, and parses the response from its range in that temp file. The map's keys are fixed
 * after construction; only each entry's position in its response list changes.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import com.google.common.collect.ImmutableSortedMap;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.log4j.Logger;

/**
 * A request/response simulator.
 * 
 * @param <REQ>
 *          Request type
 * @param <RES>
 *          Response type
 */
public class StreamSimulator<REQ, RES> extends StreamTool<REQ, RES> {
  private static final Logger logger = Logger.getLogger(StreamSimulator.class);

  private final FileChannel indexedRecording;
  private final Map<REQ, FileLocations> responseLocations;

  /**
   * Volatile so a matcher set by one thread is seen by threads calling getResponse.
   */
  private volatile RequestMatcher<REQ> requestMatcher = null;

  public StreamSimulator(StreamEnv<REQ, RES> env, TempFileTracker tempFileTracker, InputStream recordingStream)
      throws IOException {
    super(env, tempFileTracker);

    Map<REQ, FileLocations> responseLocations = new TreeMap<REQ, FileLocations>(env.getRequestComparator());
    this.indexedRecording = indexRecordingStream(recordingStream, responseLocations);
    // The immutable copy keeps the same comparator, so lookups treat requests that compare equal
    // as the same key.
    this.responseLocations = ImmutableSortedMap.copyOf(responseLocations, env.getRequestComparator());
  }

  /**
   * Indexes request/responses from the given recording stream, while storing the indexed stream into a new temp file.
   * Response input streams will map to file blocks in this indexed stream.
   * 
   * @param recordingStream
   *          Stream with recorded requests/responses
   * @param responseLocations
   *          Output map connecting request/response file locations
   * @return File channel for the indexed temp file
   * @throws IOException
   */
  private FileChannel indexRecordingStream(InputStream recordingStream,
      Map<REQ, FileLocations> responseLocations) throws IOException {

    long t0 = System.currentTimeMillis();

    CountingFileChannelOutputStream out = new CountingFileChannelOutputStream(tempFileTracker.createTempFileChannel());
    int requestCount = indexRecordingStream(recordingStream, out, responseLocations);

    if (logger.isDebugEnabled()) {
      long dt = System.currentTimeMillis() - t0;
      logger.debug("Indexed recording with " + requestCount + " request(s) in "
          + DurationFormatUtils.formatDurationHMS(dt));
    }

    return out.getFileChannel();
  }

  private enum IndexerState {
   FIND_REQUEST_START,
   FIND_REQUEST_END,
   FIND_RESPONSE_START,
   FIND_RESPONSE_END;
  }

  private int indexRecordingStream(InputStream in, CountingFileChannelOutputStream out,
      Map<REQ, FileLocations> responseLocations) throws IOException {

    int requestCount = 0;

    ByteLineReader reader = new ByteLineReader(in, 8192, StandardCharsets.UTF_8);
    ByteLine line = reader.getLine();

    REQ request = null;
    long requestStartOffset = -1;
    long responseStartOffset = -1;
    long previousLineEndOffset = 0;
    boolean isBadResponse = false;
    IndexerState state = IndexerState.FIND_REQUEST_START;

    // Every line is copied to the temp file, and the state advances only on tag lines, in the
    // order request start, request end, response start, response end.
    while (reader.readLine()) {
      // The output stream offset is where the current line will start in the indexed recording
      long currentLineStartOffset = out.getByteCount();

      // Write line bytes to the output stream
      line.write(out);

      // Update interesting offsets
      long lastPreviousLineEndOffset = previousLineEndOffset;
      previousLineEndOffset = currentLineStartOffset + line.length();

      // Find start and end tags of interest
      if (!line.startsWith(TAG_PREFIX) || !line.endsWith(TAG_SUFFIX)) {
        // Non-tag lines are body text; they are copied but do not change the state.
        continue;
      }

      switch (state) {
      case FIND_REQUEST_START: {
        if (line.matches(REQUEST_HEADER)) {
          // The byte count already includes the header line, so the request starts on the next
          // line. For example, if the header ends at byte 17 and the only body line starts there
          // with length 10, the footer gives a request length of 27 - 17 = 10.
          requestStartOffset = out.getByteCount();
          state = IndexerState.FIND_REQUEST_END;
        }
        break;
      }
      case FIND_REQUEST_END: {
        if (line.matches(REQUEST_FOOTER)) {
          if (requestStartOffset < 0) {
            throw new IllegalStateException("Undefined request start offset");
          }
          long requestLength = lastPreviousLineEndOffset - requestStartOffset;
          if (requestLength <= 0) {
            throw new IOException("Unexpected request length: " + requestLength);
          }

          // Flushing makes the bytes just copied readable through the channel before the request
          // is parsed from that range.
          out.flush();
          request = env.createRequest(new FileChannelInputStream(out.getFileChannel(), requestStartOffset,
              requestLength));

          requestStartOffset = -1;
          // An unparsable request yields null; the parser then looks for the next request and
          // ignores the response that follows.
          state = request == null ? IndexerState.FIND_REQUEST_START : IndexerState.FIND_RESPONSE_START;
        }
        break;
      }
      case FIND_RESPONSE_START: {
        boolean foundResponseStart = false;

        if (line.matches(RESPONSE_HEADER)) {
          foundResponseStart = true;
          isBadResponse = false;
        } else if (line.matches(BAD_RESPONSE_HEADER)) {
          foundResponseStart = true;
          isBadResponse = true;
        }

        if (foundResponseStart) {
          responseStartOffset = out.getByteCount();
          state = IndexerState.FIND_RESPONSE_END;
        }
        break;
      }
      case FIND_RESPONSE_END: {
        if (line.matches(RESPONSE_FOOTER) || line.matches(BAD_RESPONSE_FOOTER)) {
          if (responseStartOffset < 0) {
            throw new IllegalStateException("Undefined response start offset");
          }

          // Clamped so an empty response, with the footer right after the header, gets length zero
          // instead of failing as an empty request does.
          long responseLength = Math.max(0, lastPreviousLineEndOffset - responseStartOffset);
          FileLocation location = new FileLocation(responseStartOffset, responseLength, isBadResponse);

          // A request recorded again adds another location, kept in recording order.
          FileLocations locations = responseLocations.get(request);
          if (locations == null) {
            locations = new FileLocations(location);
            responseLocations.put(request, locations);
          } else {
            locations.addLocation(location);
          }

          requestCount++;
          request = null;
          responseStartOffset = -1;
          isBadResponse = false;
          state = IndexerState.FIND_REQUEST_START;
        }
        break;
      }
      default:
        break;
      }
    }

    out.flush();

    return requestCount;
  }

  public RequestMatcher<REQ> getRequestMatcher() {
    return requestMatcher;
  }

  public void setRequestMatcher(RequestMatcher<REQ> requestMatcher) {
    this.requestMatcher = requestMatcher;
  }

  /**
   * Unknown requests raise RequestNotFoundException; a response recorded as bad is still parsed
   * and then thrown inside a BadResponseException.
   */
  public RES getResponse(REQ request) throws IOException, BadResponseException {
    if (closed) {
      throw new IOException("Simulator is closed");
    }

    FileLocation location = findResponseLocation(request);
    if (location == null) {
      throw new RequestNotFoundException("Request not found : " + request, request);
    } else {
      FileChannelInputStream in = new FileChannelInputStream(indexedRecording, location.offset, location.size);
      RES response = env.createResponse(in);
      if (location.isBadResponse) {
        String message = "Bad response for request: " + request;
        throw new BadResponseException(response, new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
            message, message));
      }
      return response;
    }
  }

  /**
   * The exact lookup wins; the matcher is asked only when no recorded request compares equal, and
   * the request it picks must itself be a key of the map.
   */
  private FileLocation findResponseLocation(REQ request) {
    FileLocations locations = responseLocations.get(request);
    if (locations != null) {
      return locations.nextLocation();
    }

    RequestMatcher<REQ> requestMatcher = getRequestMatcher();
    if (requestMatcher != null) {
      REQ match = requestMatcher.findBestMatch(responseLocations.keySet(), request);
      if (match != null) {
        locations = responseLocations.get(match);
        if (locations != null) {
          return locations.nextLocation();
        }
      }
    }

    return null;
  }

  private static class FileLocations {
    private final List<FileLocation> locations;
    private int nextIndex = 0;

    public FileLocations(FileLocation location) {
      locations = new ArrayList<>(1);
      addLocation(location);
    }

    public void addLocation(FileLocation location) {
      locations.add(location);
    }

    /* Synchronized, since the same request may be simulated by multiple threads. Recorded responses are returned in
     * their natural order; once all are used, the last one keeps being returned. */
    public synchronized FileLocation nextLocation() {
      // With two locations, successive calls return the first, then the second, and the second
      // again on every later call.
      if (nextIndex == locations.size()) {
        nextIndex--;
      }
      return locations.get(nextIndex++);
    }
  }

  /**
   * A byte range in the indexed temp file, plus whether it was recorded as a bad response.
   */
  private static class FileLocation {
    public final long offset;
    public final long size;
    public final boolean isBadResponse;

    public FileLocation(long offset, long size, boolean isBadResponse) {
      this.offset = offset;
      this.size = size;
      this.isBadResponse = isBadResponse;
    }
  }

}
