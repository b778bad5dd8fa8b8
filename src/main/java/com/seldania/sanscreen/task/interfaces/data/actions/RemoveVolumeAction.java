/*
 * Action for removing volumes from one storage device, which is identified by IP and alias in a
 * DeviceParam, with each volume held in a VolumeParam. setVolumes fills both from inventory
 * objects. On restore, setActionParameters reads them back and links each volume to the storage
 * parameter. getDescription puts VOLUMES and STORAGE_ALIAS entries into the action parameters only
 * while the base description is built.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.VolumeParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.ResourceBundle;

public class RemoveVolumeAction extends Action {

  private static final long serialVersionUID = 1L;
  private DeviceParam storageParam = new DeviceParam("");

  /**
   * Starts as an empty array, so getDescription adds no VOLUMES entry until volumes are set.
   */
  private VolumeParam[] volumes = new VolumeParam[0];

  public static final transient ActionUIType TYPE = ActionUIType.REMOVE_VOLUME;

  /**
   * Resource key "action." + TYPE + ".VOLUMES", used to format the volume list in the description.
   */
  public static final transient String RESOURCE_VOLUMES = "action." + TYPE + ".VOLUMES";

  public RemoveVolumeAction() {
    super(TYPE);
    storageParam.setObjectType(this, ObjectType.STORAGE);
  }

  public RemoveVolumeAction(final ActionData other, final Map actionParameters) {
    super(other, actionParameters);
    setActionParameters();
  }

  public String getIp() {
    return storageParam.getIdentifier();
  }

  public String getAlias() {
    return storageParam.getAlias();
  }

  public String[] getVolumeNames() {
    return VolumeParam.getVolumes(volumes);
  }

  /**
   * Replaces the whole volume list rather than appending, then sets the storage identifier to the
   * IP and sets its alias.
   */
  public void setVolumes(Volume[] volumes, String storageAlias, String ip) {
    this.volumes = VolumeParam.toActionParams(this, volumes);
    storageParam.setIdentifier(this, ip);
    storageParam.setAlias(this, storageAlias);
  }

  // For description of the action or create label message.
  @Override
  public String getDescription(ResourceBundle resourceBundle) {
    if (resourceBundle != null) {
      if (volumes != null && volumes.length > 0) {
        getActionParameters().put("VOLUMES", VolumeParam.getDescription(volumes, resourceBundle,
            RESOURCE_VOLUMES));
      }
      String storageName = getAlias();
      if (storageName != null) {
        getActionParameters().put("STORAGE_ALIAS", storageName);
      }
    }

    // The base description sees the temporary entries; they are removed afterwards so they do not
    // linger among the stored parameters.
    final String description = super.getDescription(resourceBundle);

    if (resourceBundle != null) {
      getActionParameters().remove("VOLUMES");
      getActionParameters().remove("STORAGE_ALIAS");
    }

    return description;
  }

  @Override
  public void setActionParameters() {
    storageParam = DeviceParam.getDeviceParam(this, "");
    volumes = VolumeParam.getVolumeParamArray(this);
    // Every volume is given the same storage parameter object.
    for (int i = 0; i < volumes.length; i++) {
      volumes[i].setStorage(storageParam);
    }
  }

  @Override
  public boolean updateParams(Map paramsMap) {
    return Consistency.updateVolumeParam(this, paramsMap, volumes);
  }
}
