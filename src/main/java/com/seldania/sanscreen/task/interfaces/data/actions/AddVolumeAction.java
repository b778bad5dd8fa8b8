/*
 * Models an action that adds volumes to one storage device, holding a storage device parameter and
 * an array of volume parameters that are each linked to that storage. When the action is built
 * from stored data, setActionParameters reads the storage and the volumes and reads each a second
 * time as a baseline kept in the old fields. getUpdateParams later compares the current values
 * against that baseline and returns the changed old/new volume pairs. getDescription adds a
 * VOLUMES entry to the shared action parameter map only while the superclass builds the text, then
 * removes it.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.VolumeParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class AddVolumeAction extends Action
{
	private static final long serialVersionUID = 1L;
	private DeviceParam storageParam = new DeviceParam("");
	private DeviceParam oldStorageParam;
	private VolumeParam[] volumes = new VolumeParam[0];
	private VolumeParam[] oldVolumes = new VolumeParam[0];

	public static final transient ActionUIType TYPE = ActionUIType.ADD_NEW_VOLUME;
	public static final transient String RESOURCE_VOLUMES = "action." + TYPE + ".VOLUMES";

	public AddVolumeAction()
	{
		super(TYPE);
		storageParam.setObjectType(this, ObjectType.STORAGE);
	}

	public AddVolumeAction(ActionData actionData_, Map actionParameters_)
	{
		super(actionData_, actionParameters_);
		setActionParameters();
	}

	public DeviceParam getStorageParam()
	{
		return storageParam;
	}

	public String getIp()
	{
		return storageParam.getIdentifier();
	}

	public void setIp(String ip_)
	{
		storageParam.setIdentifier(this,ip_);
	}

	public String getAlias()
	{
		return storageParam.getAlias();
	}

	public void setAlias(String alias_)
	{
		storageParam.setAlias(this,alias_);
	}

	public VolumeParam[] getVolumes()
	{
		return volumes;
	}

	public void setVolumes(String[] volumes_)
	{
		volumes = VolumeParam.toActionParams(this,volumes_);
	}

	public String[] getVolumeNames()
	{
		return VolumeParam.getVolumes(volumes);
	}

	@Override
	public String getDescription(ResourceBundle resourceBundle_)
	{
		if(resourceBundle_ != null && volumes != null && volumes.length > 0)
		{
			// The entry is added only when there is at least one volume, but the removal below
			// runs whenever a bundle is given; removing a key that was never put is harmless.
			getActionParameters().put("VOLUMES", VolumeParam.getDescription(volumes,resourceBundle_,RESOURCE_VOLUMES));
		}

		String description = super.getDescription(resourceBundle_);

		if(resourceBundle_ != null)
		{
			getActionParameters().remove("VOLUMES");
		}

		return description;
	}

	@Override
	public void setActionParameters()
	{
		storageParam = DeviceParam.getDeviceParam(this,"");
		// Baseline taken right after loading; getUpdateParams compares storageParam against it to
		// detect an edited storage.
		oldStorageParam = new DeviceParam(storageParam);

		volumes = VolumeParam.getVolumeParamArray(this);
		// Read a second time so that oldVolumes holds its own baseline entries for comparison with
		// volumes.
		oldVolumes = VolumeParam.getVolumeParamArray(this);

		// Both arrays come from the same call on the same action, so the loop expects them to have
		// equal length.
		for (int i = 0; i < volumes.length; i++)
		{
			volumes[i].setStorage(storageParam);
			oldVolumes[i].setStorage(oldStorageParam);
		}
	}

	@Override
	public Map getUpdateParams()
	{
		Map<VolumeParam,VolumeParam> paramsMap = new HashMap<VolumeParam, VolumeParam>(); // <oldVolParam, newVolParam>
		// Only indexes present in both arrays are compared; with 3 current and 2 old volumes,
		// pairs 0 and 1 are checked and the third volume is never reported.
		int minLen = Math.min(volumes.length, oldVolumes.length);
		for (int i = 0; i < minLen; i++)
		{
			// A changed storage reports every pair even when the volume itself is unchanged,
			// because each volume is linked to its storage.
			if (!storageParam.equals(oldStorageParam) || (!oldVolumes[i].equals(volumes[i])))
			{
				volumes[i].setStorage(storageParam);
				oldVolumes[i].setStorage(oldStorageParam);
				paramsMap.put(oldVolumes[i],volumes[i]);
			}
		}
		return paramsMap;
	}

	@Override
	public boolean updateParams(Map paramsMap_)
	{
		return Consistency.updateDeviceParam(this,paramsMap_,storageParam);
	}
}
