/*
 * Models a masking action that gives an initiator, either a host port or a host adapter node on a
 * host device, access to a set of volumes on one storage through a storage port. Each parameter
 * uses its own key prefix (STORAGE_, STORAGE_PORT_, HOST_, HOST_ADAPTER_, HOST_PORT_), and
 * setActionParameters reads them back by those prefixes. The setters keep related parameters
 * consistent: setting volume objects derives the storage from the first volume, and setting an
 * initiator port or node object first clears all initiator parameters, then fills the host and
 * links the port or adapter to it. getDescription adds temporary entries for the volumes, storage,
 * port and initiator to the shared map while the superclass renders the text. updateParams runs
 * all six Consistency updates, and equals and hashCode cover every parameter.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.task.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.task.interfaces.data.params.VolumeParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;

public class AddVolumeMaskAction extends AbstractVolumeMaskAction
{
	private static final long serialVersionUID = 1L;
	/**
	 * Each prefix must match the one setActionParameters passes, otherwise a reloaded action reads
	 * different keys than were written.
	 */
	protected DeviceParam storageParam = new DeviceParam("STORAGE_");
	private VolumeParam[] volumeParams = new VolumeParam[0];
	protected PortParam storagePortParam = new PortParam("STORAGE_PORT_");
	protected DeviceParam hostParam = new DeviceParam("HOST_");
	protected DeviceParam hostAdapterParam = new DeviceParam("HOST_ADAPTER_");
	protected PortParam hostPortParam = new PortParam("HOST_PORT_");

	public static final ActionUIType TYPE = ActionUIType.ADD_VOLUME_MASK;

	public static final String RESOURCE_VOLUMES = "action." + TYPE + ".VOLUMES";

	/**
	 * Lets a subclass reuse this parameter layout under a different ActionUIType.
	 */
	protected AddVolumeMaskAction(ActionUIType actionUIType_)
	{
		super(actionUIType_);
	}

	public AddVolumeMaskAction()
	{
		this(TYPE);
	}

	public AddVolumeMaskAction(ActionData actionData_, Map<String, String> actionParameters_)
	{
		super(actionData_, actionParameters_);
		setActionParameters();
	}

	public void setVolumes(Volume[] volArr_)
	{
		volumeParams = VolumeParam.toActionParams(this,volArr_);
		// Only the first volume's storage is used to set storageParam; the remaining volumes are
		// not checked against it.
		if(volArr_ != null && volArr_.length > 0)
		{
			// If a new volume was selected => check if old storagePort refer to volume's storage, if not, it will not exist since volume,storage and port should appear at the same device list in device tree
			if (!volArr_[0].getStorageIp().equals(storageParam.getIdentifier()))
			{
				setStoragePort(null);
			}
			setStorageParam(volArr_[0].getStorageIp(), volArr_[0].getStorageAlias());
		}
		else
		{
			setStorageParam(null, null);
			setStoragePort(null);
		}
	}

	public void setVolumes(String[] volumeNames_)
	{
		// The name-only setter leaves the storage and the storage port unchanged.
		volumeParams = VolumeParam.toActionParams(this,volumeNames_);
	}

	public DeviceParam getStorageParam()
	{
		return storageParam;
	}

	public VolumeParam[] getVolumeParams()
	{
		return volumeParams;
	}

	public PortParam getStoragePortParam()
	{
		return storagePortParam;
	}

	public void setStorageParam(String ip_, String alias_)
	{
		storageParam.setDeviceParam(this,ObjectType.STORAGE, ip_, alias_);
	}

	public String getStorageAlias()
	{
		return storageParam.getAlias();
	}

	public String getStorageIp()
	{
		return storageParam.getIdentifier();
	}

	public void setStoragePort(String wwn_, int blade_, int portNumber_, String name_)
	{
		storagePortParam.setPortParam(this,wwn_,blade_,portNumber_,name_);
	}

	public void setStoragePort(Port port_)
	{
		storagePortParam.setPortParam(this,port_);
	}

	public String getStoragePortWwn()
	{
		return storagePortParam.getWwn();
	}

	public String getStoragePortName()
	{
		return storagePortParam.getName();
	}

	public void setHostParam(ObjectType objectType, String ip_, String hostAlias_)
	{
		hostParam.setDeviceParam(this, objectType,ip_,hostAlias_);
	}
	public void setInitiatorPort(String initiatorPortWwn_, int initiatorPortBlade_, int initiatorPortNumber_, String initiatorPortName_)
	{
		// Unlike the Port overload, this does not clear the adapter, so an adapter set earlier
		// stays in place and getDescription will still prefer it.
		hostPortParam.setPortParam(this,initiatorPortWwn_,initiatorPortBlade_,initiatorPortNumber_,initiatorPortName_);
		hostPortParam.setRootParam(hostParam);
	}

	public void setInitiatorPort(Port port_)
	{
		// Clearing first means choosing a port leaves no adapter from an earlier node choice, so
		// only one kind of initiator is set.
		clearInitiator();

		if(port_ != null)
		{
			hostPortParam.setPortParam(this, port_);
			hostParam.setDeviceParam(this, port_.getRootType(), port_.getRootIdentifier(), port_.getRootAlias());
			// The port is linked to the host as its root, while an adapter is linked to the host
			// as its parent.
			hostPortParam.setRootParam(hostParam);
		}
	}

	public void setInitiatorNode(String initiatorNodeWwn_)
	{
		hostAdapterParam.setDeviceParam(this,ObjectType.ADAPTER,initiatorNodeWwn_,null);
		hostAdapterParam.setParentParam(hostParam);
	}

	public void setInitiatorNode(Device nodeObj_)
	{
		// Clears the host port so the adapter node becomes the only initiator.
		clearInitiator();

		if(nodeObj_ != null)
		{
			hostAdapterParam.setDeviceParam(this,nodeObj_);
			hostParam.setDeviceParam(this, nodeObj_.getRootType(), nodeObj_.getRootIp(), nodeObj_.getRootAlias());
			hostAdapterParam.setParentParam(hostParam);
		}
	}

	public void clearInitiator()
	{
		hostParam.setDeviceParam(this, null, null, null);
		hostAdapterParam.setDeviceParam(this, null, null, null);
		// A blade and port number of -1 with a null WWN and name mark the port as unset.
		hostPortParam.setPortParam(this, null, -1, -1, null);
	}

	public ObjectType getInitiatorDeviceType()
	{
		return hostParam.getObjectType();
	}

	public String getInitiatorDeviceAlias()
	{
		return hostParam.getAlias();
	}

	public DeviceParam getHostParam()
	{
		return hostParam;
	}

	public ObjectType getInitiatorType()
	{
		// An empty adapter reports PORT even when no host port is set either.
		return hostAdapterParam.isEmpty() ? ObjectType.PORT : hostAdapterParam.getObjectType();
	}

	public PortParam getHostPortParam()
	{
		return hostPortParam;
	}

	public DeviceParam getHostAdapterParam()
	{
		return hostAdapterParam;
	}

	public String[] getVolumeNames()
	{
		return VolumeParam.getVolumes(volumeParams);
	}

	@Override
	public String getDescription(ResourceBundle resourceBundle_)
	{
		if(resourceBundle_ != null)
		{
			if(volumeParams != null && volumeParams.length > 0)
			{
				getActionParameters().put("VOLUMES", VolumeParam.getDescription(volumeParams,resourceBundle_,RESOURCE_VOLUMES));
			}

			String storageName = storageParam.getAlias();
			if(storageName != null)
			{
				getActionParameters().put("STORAGE_NAME", storageName);
			}

			if(storagePortParam.getWwn() != null)
			{
				getActionParameters().put("STORAGE_PORT", PortParam.getDescription(resourceBundle_,storagePortParam, ObjectType.STORAGE, true));
			}

			if(hostParam.getAlias() != null)
			{
				getActionParameters().put("INITIATOR_DEVICE_TYPE", getObjectTypeName(hostParam.getObjectType()));
				getActionParameters().put("INITIATOR_DEVICE_NAME", hostParam.getAlias());
			}

			// The adapter takes precedence over the host port; when neither is set, the type and
			// WWN stay null and are still put into the map.
			ObjectType initiatorObjectType = null;
			String initiatorWwn = null;

			if( !hostAdapterParam.isEmpty())
			{
				initiatorObjectType = hostAdapterParam.getObjectType();
				initiatorWwn = hostAdapterParam.getIdentifier();
			}
			else if(hostPortParam.getWwn() != null)
			{
				initiatorObjectType = ObjectType.PORT;
				initiatorWwn = hostPortParam.getWwn();
			}

			getActionParameters().put("INITIATOR_WWN_TYPE", getObjectTypeName(initiatorObjectType));
			getActionParameters().put("INITIATOR_WWN", initiatorWwn);
		}

		String description = super.getDescription(resourceBundle_);

		if(resourceBundle_ != null)
		{
			getActionParameters().remove("VOLUMES");
			getActionParameters().remove("STORAGE_NAME");
			getActionParameters().remove("STORAGE_PORT");
			getActionParameters().remove("INITIATOR_DEVICE_TYPE");
			getActionParameters().remove("INITIATOR_DEVICE_NAME");
			getActionParameters().remove("INITIATOR_WWN_TYPE");
			getActionParameters().remove("INITIATOR_WWN");
		}

		return description;
	}

	public String getInitiatorWwn()
	{
		// The shared static helper picks the WWN from the port or the adapter, so this getter and
		// other mask actions use the same rule.
		return AbstractVolumeMaskAction.getInitiatorWwn(getHostPortParam(),getHostAdapterParam());
	}

	@Override
	public void setActionParameters()
	{
		//Storage Data
		storageParam = DeviceParam.getDeviceParam(this,"STORAGE_");
		volumeParams = VolumeParam.getVolumeParamArray(this);

		hostParam = DeviceParam.getDeviceParam(this,"HOST_");
		hostAdapterParam = DeviceParam.getDeviceParam(this,"HOST_ADAPTER_");
		hostPortParam = PortParam.getPortParams(this,"HOST_PORT_");

		storagePortParam = PortParam.getPortParams(this,"STORAGE_PORT_");

		for (VolumeParam volumeParam : volumeParams)
		{
			// Links every volume to the loaded storage so volumes can be resolved through the
			// storage IP.
			volumeParam.setStorage(storageParam); //In case the volume is located by its storage ip
		}
	}

	@Override
	public boolean updateParams(Map<String, String> paramsMap_)
	{
		// Each call is evaluated before being OR'd with the running result, so every update runs;
		// putting update first in the OR would skip the remaining updates once one returned true.
		boolean update = Consistency.updateDeviceParam(this,paramsMap_,storageParam);
		update = Consistency.updatePortParam(this,paramsMap_,new PortParam[]{storagePortParam}) || update;
		update = Consistency.updateDeviceParam(this,paramsMap_,hostParam) || update;
		update = Consistency.updateVolumeParam(this,paramsMap_,volumeParams) || update;
		update = Consistency.updateDeviceParam(this,paramsMap_,hostAdapterParam) || update;
		update = Consistency.updatePortParam(this,paramsMap_,new PortParam[]{hostPortParam}) || update;
		return update;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if( !(o instanceof AddVolumeMaskAction))
		{
			return false;
		}
		if( !super.equals(o))
		{
			return false;
		}

		final AddVolumeMaskAction addVolumeMaskAction = (AddVolumeMaskAction) o;

		// The null checks allow for parameter fields left null after setActionParameters replaces
		// them with loaded values.
		if(hostAdapterParam != null ? !hostAdapterParam.equals(addVolumeMaskAction.hostAdapterParam) : addVolumeMaskAction.hostAdapterParam != null)
		{
			return false;
		}
		if(hostParam != null ? !hostParam.equals(addVolumeMaskAction.hostParam) : addVolumeMaskAction.hostParam != null)
		{
			return false;
		}
		if(hostPortParam != null ? !hostPortParam.equals(addVolumeMaskAction.hostPortParam) : addVolumeMaskAction.hostPortParam != null)
		{
			return false;
		}
		if(storageParam != null ? !storageParam.equals(addVolumeMaskAction.storageParam) : addVolumeMaskAction.storageParam != null)
		{
			return false;
		}
		if(storagePortParam != null ? !storagePortParam.equals(addVolumeMaskAction.storagePortParam) : addVolumeMaskAction.storagePortParam != null)
		{
			return false;
		}
		// Arrays.equals is order-sensitive, so the same volumes listed in a different order make
		// two actions unequal.
		if( !Arrays.equals(volumeParams, addVolumeMaskAction.volumeParams))
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 29 * result + (storageParam != null ? storageParam.hashCode() : 0);
		result = 29 * result + (storagePortParam != null ? storagePortParam.hashCode() : 0);
		result = 29 * result + (hostParam != null ? hostParam.hashCode() : 0);
		result = 29 * result + (hostAdapterParam != null ? hostAdapterParam.hashCode() : 0);
		result = 29 * result + (hostPortParam != null ? hostPortParam.hashCode() : 0);
		// Volumes are folded in array order, which matches the order-sensitive Arrays.equals
		// above; a null array adds nothing to the hash.
		if(volumeParams != null)
		{
			for (VolumeParam volumeParam : volumeParams)
			{
				result = 29 * result + volumeParam.hashCode();
			}
		}
		return result;
	}
}
