package com.seldania.sanscreen.task.simulation.fabric;

import javax.ejb.ApplicationException;

/**     Controlling exceptions.                     */

// WARNING!! ApplicationException has a Scope!
// If rollback is not specified, ea default, no transaction will be rolledback when
// ApplicationException is thrown.
@ApplicationException(rollback = true)
public class DomainIdOverlappedException extends Exception
{
  private static final long serialVersionUID = 1L;
  int domainId;      // Domain/Switch ID overlapped. Used in error message.
 
  
  public DomainIdOverlappedException()
  {
    super();
    
    // Integer.MIN_VALUE marks that no domain id was given. Only the (String, int) constructor sets
    // a real one.
    domainId = Integer.MIN_VALUE;
  }


  public DomainIdOverlappedException(String message,
                                     int domainID)
  {
    super(message);

    this.domainId = domainID;
  }



  public DomainIdOverlappedException(String message, Throwable cause)
  {
    super(message, cause);

    domainId = Integer.MIN_VALUE;
  }


  public DomainIdOverlappedException(Throwable cause)
  {
    super(cause);

    domainId = Integer.MIN_VALUE;
  }
 
 
 
  /**
   * Returns Integer.MIN_VALUE unless the (String, int) constructor was used, so check for it
   * before putting the value in a message.
   */
  public int getDomainId()
  {
    return domainId;
  }
}
