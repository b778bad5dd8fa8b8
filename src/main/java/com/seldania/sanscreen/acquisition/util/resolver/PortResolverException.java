/*
 * Checked exception for port WWN generation failures, with the four usual constructors passed
 * straight to Exception.
 */
package com.seldania.sanscreen.acquisition.util.resolver;

public class PortResolverException extends Exception {

  public PortResolverException() {
    super();
  }

  public PortResolverException(String message) {
    super(message);
  }

  public PortResolverException(String message, Throwable cause) {
    super(message, cause);
  }

  public PortResolverException(Throwable cause) {
    super(cause);
  }
}
