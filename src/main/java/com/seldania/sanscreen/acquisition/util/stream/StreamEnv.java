/*
 * Supplies the type-specific parts the recorder and simulator need: writing requests and responses
 * as bytes, parsing them back from a stored byte range, and ordering requests.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Comparator;

public interface StreamEnv<REQ, RES> {

  Comparator<? super REQ> getRequestComparator();

  void writeRequest(REQ request, OutputStream out) throws IOException;

  /**
   * A null result makes the simulator's indexer skip that request together with its response.
   */
  REQ createRequest(FileChannelInputStream in) throws IOException;

  /**
   * The result tells the recorder whether to rebuild the response from the bytes just written
   * rather than return the original object.
   */
  boolean writeResponse(RES response, OutputStream out) throws IOException;

  RES createResponse(FileChannelInputStream in) throws IOException;

}
