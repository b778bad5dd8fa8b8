package com.seldania.sanscreen.server.sessions;

/**
 * Wrapper class for getString RequestObject.
 *
 */
class GetStringRequestWrapper {
  /**
   * Sent as the getString request body; defaultValue may be null.
   */
  String param;
  String defaultValue;

  public GetStringRequestWrapper() {
    // Default Constructor
  }

  GetStringRequestWrapper(String param, String defaultValue) {
    this.param = param;
    this.defaultValue = defaultValue;
  }
}
