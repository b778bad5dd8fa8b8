package com.seldania.sanscreen.task.simulation.fabric;

import java.util.Iterator;
import java.util.Set;

import javax.ejb.ApplicationException;

/**     Controlling exceptions.                     */

// WARNING!! ApplicationException has a Scope!
// If rollback is not specified, ea default, no transaction will be rolledback when
// ApplicationException is thrown.
@ApplicationException(rollback = true)
public class MergeZoneMemberException extends Exception
{
  private static final long serialVersionUID = 1L;
  
  String zoneNames;
  
  /**
   * Same joining as MergeZoneException. Name order follows the Set's iterator, and getMessage() is
   * null.
   */
  public MergeZoneMemberException(Set<String> zoneNames)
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

  
  public MergeZoneMemberException(String message)
  {
    super(message);
  }


  public MergeZoneMemberException(String message, Throwable cause)
  {
    super(message, cause);
  }


  public MergeZoneMemberException(Throwable cause)
  {
    super(cause);
  }
  
  /**
   * Null unless the Set constructor was used.
   */
  public String getZoneNames()
  {
    return zoneNames;
  }

}
