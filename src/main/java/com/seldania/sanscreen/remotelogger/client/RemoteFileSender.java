package com.seldania.sanscreen.remotelogger.client;

import com.seldania.sanscreen.remotelogger.server.sessions.RemoteLoggerException;

import java.io.File;

/**
 * Sender of log files to a remote logger; sending files is not supported.
 */
@Deprecated
public class RemoteFileSender {

  // ----------------------------------------------------------------------------------------
  // Constructor
  //


  public RemoteFileSender() {
    // Both constructors ignore their arguments, so passing nulls here has no effect.
    this(null, null);
  }

  public RemoteFileSender(String baseAddress, String altPort) {
  }

  // ----------------------------------------------------------------------------------------
  // Public API methods
  //


  public void sendFile(File localFilePath, String... destFileName) throws RemoteLoggerException {
    // Always throws, whatever the arguments, so callers must be ready for RemoteLoggerException on
    // every call.
    throw new RemoteLoggerException("Remote logger send file not supported");
  }

}
