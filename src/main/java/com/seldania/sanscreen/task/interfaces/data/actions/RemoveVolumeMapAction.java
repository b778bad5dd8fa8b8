/*
 * Action for removing a volume mapping, reusing the volume, storage and storage-port parameters
 * inherited from AddVolumeMapAction. setVolumeMapping copies the fields of an inventory VolumeMap
 * into those inherited parameters through the private setters. A null map clears all six fields.
 * getDescription adds a MAPPING key while the base description is built, but only when a volume
 * name is set.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.inventory.VolumeMap;

import java.util.Map;
import java.util.ResourceBundle;

public class RemoveVolumeMapAction extends AddVolumeMapAction {

  private static final long serialVersionUID = 1L;

  public static final transient ActionUIType TYPE = ActionUIType.REMOVE_VOLUME_MAP;

  public RemoveVolumeMapAction() {
    super(TYPE);
  }

  public RemoveVolumeMapAction(final ActionData other, final Map actionParameters) {
    super(other, actionParameters);
    // Reads the stored parameters back into the inherited fields once the superclass constructor
    // has finished.
    setActionParameters();
  }

  /**
   * Fills volume name, port WWN, port name, LUN, storage alias and storage IP in that order; the
   * null branch resets the same six.
   */
  public void setVolumeMapping(VolumeMap map) {
    if (map != null) {
      setVolumeName(map.getVolumeName());
      setStoragePortWwn(map.getStoragePortWwn());
      setStoragePortName(map.getStoragePortName());
      setLun(map.getLun());
      setStorageAlias(map.getStorageAlias());
      setStorageIP(map.getStorageIp());
    } else {
      setVolumeName(null);
      setStoragePortWwn(null);
      setStoragePortName(null);
      setLun(null);
      setStorageAlias(null);
      setStorageIP(null);
    }
  }

  private void setStoragePortName(String storagePortName) {
    storagePortParam.setName(this, storagePortName);
  }

  /**
   * The storage IP is stored as the storage parameter's identifier.
   */
  private void setStorageIP(String StorageIP) {
    storageParam.setIdentifier(this, StorageIP);
  }

  private void setStorageAlias(String storageAlias) {
    storageParam.setAlias(this, storageAlias);
  }

  private void setStoragePortWwn(String storagePortWwn) {
    storagePortParam.setWwn(this, storagePortWwn);
  }

  private void setVolumeName(String volumeName) {
    volumeParam.setName(this, volumeName);
  }

  @Override
  public String getDescription(ResourceBundle resourceBundle) {
    if (resourceBundle != null && volumeParam != null) {
      String dummy = volumeParam.getName();
      if (dummy != null && dummy.length() > 0) {
        // Only the key matters here; its value is empty, and it is removed again after the base
        // description is built.
        getActionParameters().put("MAPPING", "");
      }
    }

    final String description = super.getDescription(resourceBundle);

    if (resourceBundle != null) {
      getActionParameters().remove("MAPPING");
    }
    return description;
  }

}
