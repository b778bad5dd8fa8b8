/*
 * The zone to remove is held in a ZoneParam and its fabric in a FabricParam, both read with an
 * empty prefix. Callers set them from inventory objects or an existing FabricParam. On restore,
 * setActionParameters rebuilds both and links the zone to its fabric. getDescription adds the
 * fabric's description entries only during the base description call, and updateParams refreshes
 * the fabric and then the zone.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.inventory.Zone;
import com.seldania.sanscreen.task.interfaces.data.params.FabricParam;
import com.seldania.sanscreen.task.interfaces.data.params.ZoneParam;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * Action that removes a zone from a fabric.
 */

public class RemoveZoneAction extends Action {

  private static final long serialVersionUID = 1L;
  /**
   * Replaced outright by setActionParameters on restore, so a reference from getFabric taken
   * earlier goes stale.
   */
  private FabricParam fabricParam = new FabricParam("");
  private ZoneParam zoneParam = new ZoneParam("");

  public static final transient ActionUIType TYPE = ActionUIType.REMOVE_ZONE;

  public RemoveZoneAction() {
    super(TYPE);
  }

  public RemoveZoneAction(final ActionData other, final Map actionParameters) {
    super(other, actionParameters);
    setActionParameters();
  }

  public FabricParam getFabric() {
    return fabricParam;
  }

  /**
   * Copies the given values into the existing fabricParam rather than replacing the field.
   */
  public void setFabric(FabricParam fabric) {
    fabricParam.setFabricParam(this, fabric);
  }

  /**
   * Builds the fabric values from the two devices given.
   */
  public void setFabric(Device fabric, Device pricipal) {
    fabricParam.setFabricParam(this, fabric, pricipal);
  }

  public String getZoneName() {
    return zoneParam.getName();
  }

  public void setZoneName(String zoneName) {
    zoneParam.setName(this, zoneName);
  }

  /**
   * A null zone clears the name and passes null to setFabricParam for the fabric.
   */
  public void setZone(Zone zone, FabricParam fabric) {
    if (zone != null) {
      setZoneName(zone.getName());
      setFabric(fabric);
    } else {
      setZoneName(null);
      setFabric(null);
    }
  }

  public void setZone(Zone zone, Device fabric, Device prinipal) {
    if (zone != null) {
      setZoneName(zone.getName());
      setFabric(fabric, prinipal);
    } else {
      setZoneName(null);
      // The null branch calls the FabricParam overload, so the two device arguments are ignored
      // when the zone is null.
      setFabric(null);
    }
  }

  // For description of the action or create label message.
  @Override
  public String getDescription(ResourceBundle resources) {
    if (resources != null) {
      // FabricParam adds its own description entries here, which cleanDescription removes after
      // the base call.
      FabricParam.fillDescription(this, resources, fabricParam);
    }

    final String description = super.getDescription(resources);

    if (resources != null) {
      FabricParam.cleanDescription(this);
    }

    return description;
  }

  @Override
  public void setActionParameters() {
    fabricParam = FabricParam.getFabricParam(this, "");
    zoneParam = ZoneParam.getZoneParam(this, "");

    // Connect the zoneParam to its fabric.
    zoneParam.setFabricParam(fabricParam);
  }

  @Override
  public boolean updateParams(Map paramsMap) {
    final boolean res1 = Consistency.updateFabricParam(this, paramsMap, fabricParam);
    // Both updates run before the results are combined, so the zone is refreshed even when the
    // fabric reported a change.
    final boolean res2 = Consistency.updateZoneParam(this, paramsMap, zoneParam);
    return res1 || res2;
  }
}
