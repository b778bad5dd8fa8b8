package com.seldania.sanscreen.task.simulation.fabric;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.task.interfaces.data.ActionErrorType;
import com.seldania.sanscreen.types.ObjectType;

import javax.ejb.ApplicationException;

/**     Controlling exceptions.                     */

// WARNING!! ApplicationException has a Scope!
// If rollback is not specified, ea default, no transaction will be rolledback when
// ApplicationException is thrown.
@ApplicationException(rollback = true)
public class JoinFabricException extends Exception
{
  private static final long serialVersionUID = 1L;
  
  ActionErrorType errorType;
  
  String fabric1Alias;
  String fabric2Alias;
  String fabric1WNN;
  String fabric2WNN;
  String chassis1Alias;
  String chassis2Alias;
  String vsanIdText;
  String[] causeArgs;
  
  public JoinFabricException(String message, Inventory inventory, Device fabric1, Device fabric2, ActionErrorType fabricErrorType, String[] args)
  {
    super(message);
    // Empty rather than null, so getArgs slot 4 is "" when the fabric is not VSAN-enabled.
    this.vsanIdText = "";
      

    this.errorType = fabricErrorType;
      
    // A null args becomes an empty array so that getArgs can size its result from causeArgs.length
    // without a null check.
    if (args == null)
    {
      args = new String[0];
    }

    // Either alias may be null; see getChassisAlias.
    this.chassis1Alias = getChassisAlias(fabric1, inventory);
    this.chassis2Alias = getChassisAlias(fabric2, inventory);

    // fabric1, fabric2 and inventory are dereferenced, so none of them may be null.
    this.fabric1Alias = fabric1.getAlias();
    this.fabric2Alias = fabric2.getAlias();
    this.fabric1WNN = fabric1.getWwn();
    this.fabric2WNN = fabric2.getWwn();

    // Only fabric1 decides the VSAN text. For example, VSAN id 10 gives "(10)".
    if (fabric1.isVsanEnabled())
      this.vsanIdText = "(" + fabric1.getVsanId() + ")";
   
    this.causeArgs = args;
  }
  

  /**
   * Returns null in three cases: no principal switch is found, the chassis of a logical switch is
   * not found by its chassis WWN, or the chassis alias equals its WWN. The alias is shown only
   * when it differs from the WWN.
   */
  private String getChassisAlias(Device fabric1, Inventory inventory)
  {
    String chassis1Alias = null;
    
      // retrieve a switch, this is the principal switch if fabric is up and offline
      // Error msg will display a blank in chassis name if fabric is down.
      // Principal switch can also be a logical switch ...
      // if principal switch is a logical switch, retrieve and display the chassis name
      Device principalSwitch = inventory.findPrincipalSwitch(fabric1.getId());
      if (principalSwitch != null)
      {
        Device chassis = principalSwitch;

        if (ObjectType.LOGICAL_SWITCH.equals(chassis.getObjectType()))
          chassis = inventory.findDeviceByWwn(chassis.getChassisWwn());

          // if chassis not found, return what ever
          if (chassis != null)
          {
            // if the WNN = Alias (no DB name of the physical switch) do not display
            if (!chassis.getWwn().equals(chassis.getAlias()))
              chassis1Alias = chassis.getAlias();
          }
      }
    return chassis1Alias;
  }

  
  public String[] getArgs()
  {
    // Layout: five fixed slots, then causeArgs. For example, causeArgs {"x"} gives 6 entries with
    // [5]="x". Values are read at call time, so setters change the result.
    String[] args = new String[this.causeArgs.length + 5];
    
    args[0] = this.fabric1Alias;
    args[1] = this.chassis1Alias;
    args[2] = this.fabric2Alias;
    args[3] = this.chassis2Alias;
    args[4] = this.vsanIdText;
 
    for (int i = 0; i < this.causeArgs.length; i++)
    {
      args[5+i] = causeArgs[i];
    }
      
    return args;
    
  }

  public ActionErrorType getErrorType()
  {
    return errorType;
  }

  public String getChassis2Alias()
  {
    return chassis2Alias;
  }


  public void setChassis2Alias(String chassis2Alias)
  {
    this.chassis2Alias = chassis2Alias;
  }


  public String getFabric1Alias()
  {
    return fabric1Alias;
  }


  public void setFabric1Alias(String fabric1Alias)
  {
    this.fabric1Alias = fabric1Alias;
  }


  public String getFabric1WNN()
  {
    return fabric1WNN;
  }


  public void setFabric1WNN(String fabric1WNN)
  {
    this.fabric1WNN = fabric1WNN;
  }


  public String getFabric2Alias()
  {
    return fabric2Alias;
  }


  public void setFabric2Alias(String fabric2Alias)
  {
    this.fabric2Alias = fabric2Alias;
  }


  public String getFabric2WNN()
  {
    return fabric2WNN;
  }


  public void setFabric2WNN(String fabric2WNN)
  {
    this.fabric2WNN = fabric2WNN;
  }


  public String getChassis1Alias()
  {
    return chassis1Alias;
  }


  public void setChassis1Alias(String chassis1Alias)
  {
    this.chassis1Alias = chassis1Alias;
  }
}
