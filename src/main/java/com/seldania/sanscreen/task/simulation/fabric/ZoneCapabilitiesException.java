package com.seldania.sanscreen.task.simulation.fabric;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;

import javax.ejb.ApplicationException;

/**     Controlling exceptions.                     */

// WARNING!! ApplicationException has a Scope!
// If rollback is not specified, ea default, no transaction will be rolledback when
// ApplicationException is thrown.
@ApplicationException(rollback = true)
public class ZoneCapabilitiesException extends Exception
{
  /**
   * Stored as given, with no null check, and serialized along with the exception when it crosses
   * to a remote client.
   */
  Device fabric;
  
  private static final long serialVersionUID = 1L;

  public ZoneCapabilitiesException(String message, Device fabric)
  {
    super(message);
    this.fabric = fabric;
  }
  
  public Device getFabric()
  {
    return this.fabric;
  }
}
