package com.seldania.sanscreen.task.simulation.fabric;

import javax.ejb.ApplicationException;

/**     Controlling exceptions.                     */

// WARNING!! ApplicationException has a Scope!
// If rollback is not specified, ea default, no transaction will be rolledback when
// ApplicationException is thrown.
@ApplicationException(rollback = true)
public class SelectPrincipalException extends Exception
{
  /**
   * Fixed version id for the serialized form. This class holds no data of its own, only message
   * and cause.
   */
  private static final long serialVersionUID = 1L;

  public SelectPrincipalException()
  {
    super();
  }


  public SelectPrincipalException(String message)
  {
    super(message);
  }

  public SelectPrincipalException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public SelectPrincipalException(Throwable cause)
  {
    super(cause);
  }
}
