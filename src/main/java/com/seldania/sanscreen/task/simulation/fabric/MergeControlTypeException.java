package com.seldania.sanscreen.task.simulation.fabric;

import javax.ejb.ApplicationException;

/**     Controlling exceptions.                     */

// WARNING!! ApplicationException has a Scope!
// If rollback is not specified, ea default, no transaction will be rolledback when
// ApplicationException is thrown.
@ApplicationException(rollback = true)
public class MergeControlTypeException extends Exception
{
  /**
   * Fixed version id for the serialized form sent to remote clients. This class adds no fields;
   * its constructors only forward to Exception.
   */
  private static final long serialVersionUID = 1L;

  public MergeControlTypeException()
  {
    super();
  }


  public MergeControlTypeException(String message)
  {
    super(message);
  }

  public MergeControlTypeException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public MergeControlTypeException(Throwable cause)
  {
    super(cause);
  }
}
