package com.seldania.sanscreen.task.simulation.fabric;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.ApplicationException;

/**     Controlling exceptions.                     */

// WARNING!! ApplicationException has a Scope!
// If rollback is not specified, ea default, no transaction will be rolledback when
// ApplicationException is thrown.
@ApplicationException(rollback = true)
public class MergeZoneException extends Exception
{
  private static final long serialVersionUID = 1L;
  
  String zoneNames;
  
  /**
   * Does not pass a message to super, so getMessage() is null. Names are joined with " ,". For
   * example, ["a","b"] gives "a ,b", and an empty collection gives "".
   */
  public MergeZoneException(Collection<String> zoneNames)
  {
    StringBuilder str = new StringBuilder();
    Iterator<String> itr = zoneNames.iterator();
    while (itr.hasNext())
    {
      String zoneName = itr.next();
      str.append(zoneName);
      if (itr.hasNext())
      {
        str.append(" ,");
      }
    }
    this.zoneNames = str.toString();
  }
  
  public MergeZoneException(String message)
  {
    super(message);
  }


  public MergeZoneException(String message, Throwable cause)
  {
    super(message, cause);
  }


  public MergeZoneException(Throwable cause)
  {
    super(cause);
  }
  
  /**
   * Null unless the Collection constructor was used.
   */
  public String getZoneNames()
  {
    return zoneNames;
  }
}
