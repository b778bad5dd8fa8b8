/*
 * Models an action that maps one volume to a storage port under a LUN, holding volume, storage and
 * storage port parameters plus a LUN string. The LUN is also written into the action parameter map
 * under "LUN_", so setActionParameters can read it back when the action is rebuilt from stored
 * data. Choosing a volume object derives the storage from that volume and clears the port when the
 * storage changes, so the volume, storage and port stay on one device. getDescription puts VOLUME,
 * STORAGE_NAME, STORAGE_PORT and LUN entries into the shared map only while the superclass renders
 * the text, then removes them. equals and hashCode extend the superclass with the LUN and the
 * three parameters, and updateParams runs the volume, device and port updates from Consistency.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.task.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.task.interfaces.data.params.VolumeParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.ResourceBundle;

public class AddVolumeMapAction extends Action
{
	private static final long serialVersionUID = 1L;
	public static final String LUN = "LUN_";
	public static final transient ActionUIType TYPE = ActionUIType.ADD_VOLUME_MAP;
	protected String lun;
	protected PortParam storagePortParam = new PortParam("");
	protected DeviceParam storageParam = new DeviceParam("");
	protected VolumeParam volumeParam = new VolumeParam("");

	/**
	 * Lets another ActionUIType reuse this layout; the no-argument constructor passes TYPE.
	 */
	public AddVolumeMapAction(ActionUIType type_)
	{
		super(type_);
		storageParam.setObjectType(this, ObjectType.STORAGE);
	}

	public AddVolumeMapAction()
	{
		this(TYPE);
	}

	/**
	 * No object type is set on storageParam here, because setActionParameters replaces all three
	 * parameters with values read from the stored parameters.
	 */
	public AddVolumeMapAction(ActionData actionData_, Map<String, String> actionParameters_)
	{
		super(actionData_, actionParameters_);
		setActionParameters();
	}

	@Override
	public void setActionParameters()
	{
		volumeParam = VolumeParam.getVolumeParam(this,"");
		storageParam = DeviceParam.getDeviceParam(this,"");
		storagePortParam = PortParam.getPortParams(this,"");
		// Reads the same "LUN_" key that setLun writes, so the LUN survives a store and reload.
		lun = getActionParameter(LUN);
		// Links the volume to its storage so the volume can be resolved through the storage
		// identifier.
		volumeParam.setStorage(storageParam);
	}

	public PortParam getStoragePortParam()
	{
		return storagePortParam;
	}

	public DeviceParam getStorageParam()
	{
		return storageParam;
	}

	public VolumeParam getVolumeParam()
	{
		return volumeParam;
	}

	public void setVolume(Volume vol_)
	{
		volumeParam.setVolumeParam(this, vol_);
		if(vol_ != null)
		{
			// If a new volume was selected => check if old storagePort refer to volume's storage, if not, it will not exist since volume,storage and port should appear at the same device list in device tree
			if (!vol_.getStorageIp().equals(storageParam.getIdentifier()))
			{
				// The comparison must happen before setStorageParam overwrites the identifier; in
				// the reverse order the identifiers would always match and a stale port would
				// never be cleared.
				setStoragePort(null);
			}
			setStorageParam(vol_.getStorageIp(), vol_.getStorageAlias());
		}
		else
		{
			// Clearing the volume also clears the storage and port, so no orphan storage or port
			// remains selected.
			setStorageParam(null, null);
			setStoragePort(null);
		}
	}

	public void setVolume(long capacity_, String name_)
	{
		volumeParam.setVolumeParam(this, capacity_, name_);
	}

	public void setStorageParam(String storageIp_, String storageAlias_)
	{
		storageParam.setDeviceParam(this,ObjectType.STORAGE,storageIp_,storageAlias_);
	}

	public void setStoragePort(String storagePortWwn_,int storagePortBlade_,int storagePortNumber_,String storagePortName_)
	{
		storagePortParam.setPortParam(this,storagePortWwn_,storagePortBlade_,storagePortNumber_,storagePortName_);
	}

	public void setStoragePort(Port port_)
	{
		storagePortParam.setPortParam(this, port_);

	}

	public String getStorageIp()
	{
		return storageParam.getIdentifier();
	}

	public String getVolumeName()
	{
		return volumeParam.getName();
	}

	public String getStoragePortWwn()
	{
		return storagePortParam.getWwn();
	}

	public void setLun(String lunStr_)
	{
		// Keeps the field and the stored "LUN_" parameter in step; the field alone would be lost
		// on reload.
		lun = lunStr_;
		setActionParameter(LUN, lun);
	}

	public String getLun()
	{
		return lun;
	}

	public String getStorageAlias()
	{
		return storageParam.getAlias();
	}

	public String getStorageIP()
	{
		return storageParam.getIdentifier();
	}

	public String getStoragePortName()
	{
		return storagePortParam.getName();
	}

	@Override
	public String getDescription(ResourceBundle resourceBundle_)
	{
		if(resourceBundle_ != null)
		{
			if(volumeParam.getName() != null)
			{
				getActionParameters().put("VOLUME", volumeParam.getName());
			}

			String storageName = getStorageAlias();
			if(storageName != null)
			{
				getActionParameters().put("STORAGE_NAME", storageName);
			}

			// The port entry is added only when a WWN is set, so an unset port leaves STORAGE_PORT
			// out of the description parameters.
			if(getStoragePortWwn() != null)
			{
				getActionParameters().put("STORAGE_PORT", PortParam.getDescription(resourceBundle_,storagePortParam, ObjectType.STORAGE, true));
			}

			if(getLun() != null)
			{
				getActionParameters().put("LUN", getLun());
			}
		}

		String description = super.getDescription(resourceBundle_);

		if(resourceBundle_ != null)
		{
			// These description keys differ from the stored "LUN_" key, so removing "LUN" leaves
			// the saved LUN in place.
			getActionParameters().remove("VOLUME");
			getActionParameters().remove("STORAGE_NAME");
			getActionParameters().remove("STORAGE_PORT");
			getActionParameters().remove("LUN");
		}

		return description;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if( !(o instanceof AddVolumeMapAction))
		{
			return false;
		}
		if( !super.equals(o))
		{
			return false;
		}

		final AddVolumeMapAction addVolumeMapAction = (AddVolumeMapAction) o;

		// Null-safe LUN comparison: two actions that both lack a LUN are equal on this field.
		if(lun != null ? !lun.equals(addVolumeMapAction.lun) : addVolumeMapAction.lun != null)
		{
			return false;
		}
		if( !storageParam.equals(addVolumeMapAction.storageParam))
		{
			return false;
		}
		if( !storagePortParam.equals(addVolumeMapAction.storagePortParam))
		{
			return false;
		}
		if( !volumeParam.equals(addVolumeMapAction.volumeParam))
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Each field is folded in with multiplier 29 over the same fields equals compares, so
		// equal actions give equal hashes.
		result = 29 * result + (lun != null ? lun.hashCode() : 0);
		result = 29 * result + storagePortParam.hashCode();
		result = 29 * result + storageParam.hashCode();
		result = 29 * result + volumeParam.hashCode();
		return result;
	}

	@Override
	public boolean updateParams(Map paramsMap_)
	{
		// Each update is stored in its own variable before the OR, so all three run even when an
		// earlier one already reports a change.
		boolean res1 = Consistency.updateVolumeParam(this,paramsMap_,volumeParam);
		boolean res2 = Consistency.updateDeviceParam(this,paramsMap_,new DeviceParam[]{storageParam});
		boolean res3 = Consistency.updatePortParam(this,paramsMap_,new PortParam[]{storagePortParam});

		return res1 || res2 || res3;
	}

}
