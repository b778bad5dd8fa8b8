package com.seldania.sanscreen.task.simulation.fabric;

import javax.ejb.ApplicationException;

/**     Controlling exceptions.                     */

// WARNING!! ApplicationException has a Scope!
// If rollback is not specified, ea default, no transaction will be rolledback when
// ApplicationException is thrown.
@ApplicationException(rollback = true)
public class DefaultZoneBehaviorTypeException extends Exception
{
  /**
   * Fixed version id so serialized instances stay compatible across the remote boundary. Change it
   * only when the serialized form changes incompatibly.
   */
  private static final long serialVersionUID = 1L;

  public DefaultZoneBehaviorTypeException()
  {
    super();
  }


  public DefaultZoneBehaviorTypeException(String message)
  {
    super(message);
  }

  public DefaultZoneBehaviorTypeException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DefaultZoneBehaviorTypeException(Throwable cause)
  {
    super(cause);
  }
}
