/*
 * An IOException subtype that lets callers tell timeouts apart from other I/O failures.
 */
package com.seldania.sanscreen.acquisition.util.stream;

import java.io.IOException;

public class TimeoutException extends IOException {

  public TimeoutException() {
  }

  public TimeoutException(String message) {
    super(message);
  }

}
