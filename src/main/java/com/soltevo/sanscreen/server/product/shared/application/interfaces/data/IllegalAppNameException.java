/*
 * Signals an invalid application name, keeping the name and building the message from it.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

public class IllegalAppNameException extends ServerInterfaceException {
  private static final long serialVersionUID = -1L;

  private String name;

  public IllegalAppNameException(String name) {
    super(buildMessage(name));
    this.name = name;
  }

  public IllegalAppNameException(String name, Throwable ex) {
    super(buildMessage(name), ex);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Static because it runs inside the super call, before the instance exists; a null name prints
   * as 'null'.
   */
  private static String buildMessage(String name) {
    return "Given name '" + name + "' is invalid";
  }
}
