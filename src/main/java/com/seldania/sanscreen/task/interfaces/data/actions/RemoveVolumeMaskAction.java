/*
 * Action for removing one or more volume masks, each held in a VolumeMaskParam whose keys start
 * with MASK_<index>_, with the count kept under MASK_SIZE. addVolumeMasking appends a mask given
 * either a host device or a port. clearVolumeMaskings drops both the stored keys and the list. On
 * restore, setActionParameters reads MASK_SIZE and rebuilds that many params. getDescription
 * gathers the volumes, storages and hosts of all masks into temporary entries that are removed
 * after the base description is built.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.task.interfaces.data.inventory.VolumeMask;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.VolumeMaskParam;
import com.seldania.sanscreen.task.interfaces.data.params.VolumeParam;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class RemoveVolumeMaskAction extends AbstractVolumeMaskAction {

  private static final long serialVersionUID = 1L;

  public static final transient ActionUIType TYPE = ActionUIType.REMOVE_VOLUME_MASK;

  private static final String VOLUME_MASK_PARAM_PREFIX = "MASK_";

  private static final String VOLUME_MASK_PARAMS_SIZE = "MASK_SIZE";

  /**
   * A param's position in this list equals the index in its key prefix, because the prefix is
   * taken from the list size when it is appended.
   */
  private final List<VolumeMaskParam> volumeMaskParams = new LinkedList<VolumeMaskParam>();

  // For description of the action or create label message.
  public static final String RESOURCE_HOST_NAMES = "action." + TYPE + ".HOST_NAMES";

  public static final String RESOURCE_VOLUMES = "action." + TYPE + ".VOLUMES";

  public static final String RESOURCE_STORAGE_NAMES = "action." + TYPE + ".STORAGE_NAMES";

  public RemoveVolumeMaskAction() {
    super(TYPE);
  }

  public RemoveVolumeMaskAction(final ActionData other, final Map<String, String> actionParameters) {
    super(other, actionParameters);
    this.setActionParameters();
  }

  public void clearVolumeMaskings() {
    // The keys are copied first so that parameters can be removed without iterating the live key
    // set.
    LinkedList<String> keys = new LinkedList<String>(getActionParameters().keySet());
    for (String key : keys) {
      if (key.startsWith(VOLUME_MASK_PARAM_PREFIX))
        removeActionParameter(key);
    }

    // MASK_SIZE also starts with MASK_, so it is removed too; the next added mask gets index 0
    // again.
    volumeMaskParams.clear();
  }

  public VolumeMaskParam addVolumeMaskParam() {
    return addVolumeMaskParam(false);
  }

  /**
   * With two masks present, the new param gets prefix MASK_2_ and MASK_SIZE becomes 3. When update
   * is true the constructor also receives this action, which is how setActionParameters rebuilds
   * stored masks. It is synchronized so two concurrent adds cannot compute the same index.
   */
  private synchronized VolumeMaskParam addVolumeMaskParam(boolean update) {
    final String prefix = VOLUME_MASK_PARAM_PREFIX + volumeMaskParams.size() + "_";
    VolumeMaskParam vmParam;
    if (update) {
      vmParam = new VolumeMaskParam(prefix, this);
    } else {
      vmParam = new VolumeMaskParam(prefix);
    }

    volumeMaskParams.add(vmParam);
    this.addActionParameter(VOLUME_MASK_PARAMS_SIZE, Integer.toString(volumeMaskParams.size()));

    return vmParam;
  }

  /**
   * A null mask is ignored; otherwise a new slot is appended and filled from the mask and the host
   * device.
   */
  public void addVolumeMasking(VolumeMask volumeMask, Device node) {
    if (volumeMask == null) {
      return;
    }

    // port will be null.
    addVolumeMaskParam(false).setVolumeMaskParam(this, volumeMask, node);
  }

  /**
   * Same as the device overload, but the new slot is filled from the mask and a port.
   */
  public void addVolumeMasking(VolumeMask volumeMask, Port port) {
    if (volumeMask == null) {
      return;
    }

    // host will be null.
    addVolumeMaskParam(false).setVolumeMaskParam(this, volumeMask, port);
  }

  /**
   * Returns one host parameter per mask, in mask order.
   */
  private List<DeviceParam> getHostParams() {
    final List<DeviceParam> hosts = new LinkedList<DeviceParam>();
    for (VolumeMaskParam param : volumeMaskParams) {
      hosts.add(param.getHostParam());
    }

    return hosts;
  }

  private List<VolumeParam> getVolumeParams() {
    final List<VolumeParam> volumes = new LinkedList<VolumeParam>();
    for (VolumeMaskParam param : volumeMaskParams) {
      volumes.add(param.getVolumeParam());
    }

    return volumes;
  }

  private List<DeviceParam> getStorageParams() {
    final List<DeviceParam> storages = new LinkedList<DeviceParam>();
    for (VolumeMaskParam param : volumeMaskParams) {
      storages.add(param.getStorageParam());
    }

    return storages;
  }

  @SuppressWarnings("unused")
  private String getStorageName() {
    final StringBuilder sb = new StringBuilder();
    for (VolumeMaskParam param : volumeMaskParams) {
      DeviceParam dparam = param.getStorageParam();
      String name = dparam.getAlias();

      if (name == null) {
        name = dparam.getIdentifier();
      }

      sb.append(name);
      sb.append(", ");
    }

    sb.delete(sb.length() - 2, sb.length() - 1);

    return sb.toString();

  }

  // For description of the action or create label message.
  @Override
  public String getDescription(ResourceBundle resourceBundle) {
    // With no masks nothing is added, so the base description sees none of these keys.
    if (resourceBundle != null && !volumeMaskParams.isEmpty()) {
      // Volumes
      getActionParameters().put(
          "VOLUMES",
          VolumeParam.getDescription(getVolumeParams(), resourceBundle, RESOURCE_VOLUMES));

      // Storage
      String storages = DeviceParam.getDescription(getStorageParams(), resourceBundle,
          RESOURCE_STORAGE_NAMES);
      // STORAGE_NAME is added only when the storage description is not null. HOST_NAMES is added
      // unconditionally.
      if (storages != null) {
        this.getActionParameters().put("STORAGE_NAME", storages);
      }

      // Hosts/Ports
      getActionParameters().put("MASKING", "");
      String hosts = DeviceParam.getDescription(getHostParams(), resourceBundle, RESOURCE_HOST_NAMES);
      getActionParameters().put("HOST_NAMES", hosts);
    }

    final String description = super.getDescription(resourceBundle);

    // Removal runs whenever a bundle was given, even if nothing was added; removing an absent key
    // does nothing.
    if (resourceBundle != null) {
      getActionParameters().remove("VOLUMES");
      getActionParameters().remove("MASKING");
      getActionParameters().remove("STORAGE_NAME");
      getActionParameters().remove("HOST_NAMES");
    }

    return description;
  }

  @Override
  public void setActionParameters() {
    // Clearing first keeps a repeated restore from appending after older entries and shifting the
    // indices.
    volumeMaskParams.clear();
    String stringSizeNumber = getActionParameter(VOLUME_MASK_PARAMS_SIZE);
    if (stringSizeNumber != null) {
      // A missing MASK_SIZE leaves no masks; a non-numeric value makes parseInt throw
      // NumberFormatException.
      int size = Integer.parseInt(stringSizeNumber);
      for (int i = 0; i < size; i++) {
        // Rebuilding in index order gives each param the same MASK_i_ prefix it had when saved,
        // for example MASK_0_ and MASK_1_ for a size of 2.
        addVolumeMaskParam(true);
      }
    }
  }

  @Override
  public boolean updateParams(Map<String, String> paramsMap) {
    // The |= operator keeps updating every mask after one reports true; the result is true if the
    // base or any mask returned true.
    boolean update = super.updateParams(paramsMap);

    for (VolumeMaskParam volumeMaskParam : volumeMaskParams) {
      update |= Consistency.updateVolumeMaskParam(this, paramsMap, volumeMaskParam);
    }

    return update;
  }

  /**
   * Returns the list itself, not a copy.
   */
  public final List<VolumeMaskParam> getVolumeMaskParams() {
    return volumeMaskParams;
  }
}
