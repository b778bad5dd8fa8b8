package com.seldania.sanscreen.server.sessions;

/**
 * Wrapper class for setString RequestObject.
 *
 */
class SetStringRequestWrapper {
  /**
   * Sent as the setString request body: parameter key and new value.
   */
  String key;
  String value;

  public SetStringRequestWrapper() {
    // Default Constructor
  }

  SetStringRequestWrapper(String key, String value) {
    this.key = key;
    this.value = value;
  }
}
