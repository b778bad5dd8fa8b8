package com.seldania.sanscreen.remotelogger.server.sessions;

import java.rmi.RemoteException;

/**
 * Checked exception thrown by remote logger operations.
 */
public class RemoteLoggerException extends RemoteException {


  /**
   * Extends RemoteException, so it is a checked exception and fits remote-call signatures.
   */
  public RemoteLoggerException(String msg) {
    super(msg);
  }

  public RemoteLoggerException( String msg, Throwable cause) {
    super(msg, cause);
  }


}
