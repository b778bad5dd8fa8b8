/*
 * Adds an APL for a host, a storage device and a set of volumes. Host and storage values live in
 * the APL param, the volumes in a VolumeParam array, and the policy in a redundancy type, a
 * share-volume scope and three counts. The policy setters write each value both into the action's
 * parameter map and into its field. setActionParameters rebuilds all of these from a stored task
 * and then links each volume to the APL's storage param.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.DescriptionUtil;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.task.interfaces.data.params.APL;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.VolumeParam;
import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

import java.util.Map;
import java.util.ResourceBundle;

public class AddAPLAction extends Action {
	private static final long serialVersionUID = 1L;
	private APL apl = new APL("", this);
	private VolumeParam[] volumes = new VolumeParam[0];
	private RedundancyType redundancyType = null;
	private ShareVolumeScopeType shareVolumeScopeType = null;
	/**
	 * Integer.MIN_VALUE until a policy is set; setPolicy and setActionParameters use Approve.UNSET
	 * instead when no value is given, as do the two redundancy counts below.
	 */
	private int hopsNumber = Integer.MIN_VALUE;
	/*
	 * Number of independent paths from Host to Storage
	 */
	private int hostPortRedundancy = Integer.MIN_VALUE;

	/*
	 * Number of independent paths from Storage Port to Host
	 */
	private int storagePortRedundancy = Integer.MIN_VALUE;


	public final static transient ActionUIType TYPE = ActionUIType.ADD_APL;
	public final static transient String VOLUMES = "VOLUMES";
	/**
	 * Resource key built from TYPE's string form and VOLUMES, handed to VolumeParam.getDescription
	 * for the volume list text.
	 */
	public static final transient String RESOURCE_VOLUMES = "action." + TYPE + "." + VOLUMES;
	
	public AddAPLAction() {
		super(TYPE);
	}

	public AddAPLAction(final ActionData task, final Map<String, String> params) {
		super(task, params);
		setActionParameters();
	}

	public APL getApl() {
		return apl;
	}

	public VolumeParam[] getVolumes() {
		return volumes;
	}

	public int getHopsNumber() {
		return hopsNumber;
	}

	public void setHopsNumber(int hopsNumber) {
		getActionParameters().put("HOPS_NUMBER", String.valueOf(hopsNumber));
		this.hopsNumber = hopsNumber;
	}

	public String getHostIP() {
		return apl.getHostIp();
	}

	public void setHostIP(String hostIP) {
		apl.setHostIp(this, hostIP);
	}

	public String getHostAlias() {
		return apl.getHostAlias();
	}

	public void setHostAlias(String hostAlias) {
		apl.setHostAlias(this, hostAlias);
	}

	public String getHostApplicationNames() {
		return apl.getHostApplicationNames();
	}

	public void setHostApplicationNames(String hostApplicationNames) {
		apl.setHostApplicationNames(this, hostApplicationNames);
	}

	public int getHostPortRedundancy() {
		return hostPortRedundancy;
	}

	public void setHostPortRedundancy(int hostPathRedundancy) {
		getActionParameters().put("HOST_PORT_REDUNDANCY", String.valueOf(hostPathRedundancy));
		this.hostPortRedundancy = hostPathRedundancy;
	}

	public int getStoragePortRedundancy() {
		return storagePortRedundancy;
	}

	public void setStoragePortRedundancy(int storagePathRedundancy) {
		getActionParameters().put("STORAGE_PORT_REDUNDANCY",
				String.valueOf(storagePathRedundancy));
		this.storagePortRedundancy = storagePathRedundancy;
	}

	public String[] getVolumeNames() {
		return VolumeParam.getVolumes(volumes);
	}

	public void setVolumes(String[] volumeNames) {
		this.volumes = VolumeParam.toActionParams(this, volumeNames);
	}

	public RedundancyType getRedundancyType() {
		return redundancyType;
	}

	/**
	 * redundancyType must not be null, since its name is written into the map before the field is
	 * set.
	 */
	public void setRedundancyType(RedundancyType redundancyType) {
		getActionParameters().put("REDUNDANCY_TYPE",
				redundancyType.getName());
		this.redundancyType = redundancyType;
	}

	/**
	 * Like setShareVolumeScopeType but needs a non-null value; setActionParameters calls it with a
	 * looked-up scope whose name defaults to ANY.
	 */
	public void setNewShareVolumeScopeType(ShareVolumeScopeType newShareVolumeScopeType) {
		getActionParameters().put("SHARE_VOLUME_SCOPE_TYPE", newShareVolumeScopeType.name());
		this.shareVolumeScopeType = newShareVolumeScopeType;
	}

	public ShareVolumeScopeType getShareVolumeScopeType() {
		return shareVolumeScopeType;
	}

	/**
	 * Accepts null, storing a null map value and a null field; setPolicy passes its scope argument
	 * through here unchecked.
	 */
	public void setShareVolumeScopeType(final ShareVolumeScopeType newScopeType) {
		String scopeTypeName = null ;
		if( newScopeType != null ) scopeTypeName = newScopeType.name();
		getActionParameters().put("SHARE_VOLUME_SCOPE_TYPE", scopeTypeName);
		this.shareVolumeScopeType = newScopeType;
	}

	public void setStorageIP(String storageAliasIP) {
		apl.setStorageIP(this, storageAliasIP);
	}

	public String getStorageIP() {
		return apl.getStorageIp();
	}

	public void setStorageAlias(String storageAlias) {
		apl.setStorageAlias(this, storageAlias);
	}

	public String getStorageAlias() {
		return apl.getStorageAlias();
	}

	/**
	 * Splits a storage device and its volumes into volume names, storage IP and alias; a null
	 * storage sets IP and alias to null, and null volumes pass a null name array on to setVolumes.
	 */
	public void setVolumes(final Device storage, final Volume volumes[]) {
		String storageIp = null;
		String storageAlias = null;
		String volumeNames[] = null;
		if (storage != null) {
			storageIp = storage.getIp();
			storageAlias = storage.getAlias();
		}
		if (volumes != null) {
			volumeNames = new String[volumes.length];
			for (int i = 0; i < volumes.length; ++i) {
				volumeNames[i] = volumes[i].getName();
			}
		}

		setVolumes(volumeNames);

		setStorageIP(storageIp);
		setStorageAlias(storageAlias);
	}

	/**
	 * A null host sets IP, alias and application names to null on the APL.
	 */
	public void setHost(final Device host) {
		String hostIp = null;
		String hostAlias = null;
		String applicationNames = null;
		if (host != null) {
			hostIp = host.getIp();
			hostAlias = host.getAlias();
			applicationNames = host.getApplicationNames();
		}

		setHostIP(hostIp);
		setHostAlias(hostAlias);
		setHostApplicationNames(applicationNames);
	}

	/**
	 * A non-null redundancy applies all five arguments as given; a null one ignores the rest and
	 * sets NONE, ANY and Approve.UNSET. Example: setPolicy(null, scope, 2, 2, 3) stores hops as
	 * Approve.UNSET, not 3.
	 */
	public void setPolicy(final RedundancyType redundancy,
			final ShareVolumeScopeType shareVolumeScope,
			final int hostPath,
			final int storagePath,
			final int hops) {
		if (redundancy != null) {
			setRedundancyType(redundancy);
			setShareVolumeScopeType(shareVolumeScope);
			setHostPortRedundancy(hostPath);
			setStoragePortRedundancy(storagePath);
			setHopsNumber(hops);
		} else {
			setRedundancyType(RedundancyType.NONE);
			setShareVolumeScopeType(ShareVolumeScopeType.ANY);
			setHostPortRedundancy(Approve.UNSET);
			setStoragePortRedundancy(Approve.UNSET);
			setHopsNumber(Approve.UNSET);
		}
	}

	@Override
	public String getDescription(ResourceBundle bundle) 
	{
		if (bundle != null)
		{
			// Volume and policy text are added only when there is something to show; without a
			// redundancy type no POLICY_DETAILS entry is made.
			if (volumes.length > 0)
			{
				getActionParameters().put(VOLUMES, VolumeParam.getDescription(volumes, bundle, RESOURCE_VOLUMES));
			}
			if (redundancyType != null)
			{
				getActionParameters().put("POLICY_DETAILS",DescriptionUtil.getPolicyDetails(bundle, redundancyType, 
						shareVolumeScopeType, hostPortRedundancy, storagePortRedundancy, hopsNumber));
			}
		}
		final String description = super.getDescription(bundle);
		if (bundle != null)
		{
			// Both temporary keys are removed after the text is built so they do not remain in the
			// parameter map.
			getActionParameters().remove(VOLUMES);
			getActionParameters().remove("POLICY_DETAILS");
		}
		return description;
	}

	@Override
	public void setActionParameters() {
		apl = APL.getAPLParam(this, ""); // all parameters inside apl has empty prefix 
		volumes = VolumeParam.getVolumeParamArray(this);
		// Each policy value is read with a default and passed through its setter, which writes it
		// back, so a missing key ends up in the map holding its default.
		setRedundancyType(RedundancyType.getByName(getActionParameter("REDUNDANCY_TYPE", RedundancyType.NONE.getName())));
		setNewShareVolumeScopeType(ShareVolumeScopeType.getByName(getActionParameter("SHARE_VOLUME_SCOPE_TYPE", ShareVolumeScopeType.ANY.name())));
		setHopsNumber(getActionParameter("HOPS_NUMBER", Approve.UNSET));
		setHostPortRedundancy(getActionParameter("HOST_PORT_REDUNDANCY", Approve.UNSET));
		setStoragePortRedundancy(getActionParameter("STORAGE_PORT_REDUNDANCY", Approve.UNSET));
		// point each volume at the storage param of the apl
		for(VolumeParam vp : volumes) {
			vp.setStorage(apl.getStorageParam());
		}
	}

	@Override
	public boolean updateParams(Map updatedValuesMap) {
		// Both updates run before the results are combined, so the device update is not skipped
		// when the volume update returns true; the result is true if either reported a change.
		boolean res1 = Consistency.updateVolumeParam(this, updatedValuesMap, volumes);
		DeviceParam[] deviceParams = {apl.getStorageParam(), apl.getHostParam()};
		boolean res2 = Consistency.updateDeviceParam(this, updatedValuesMap, deviceParams);

		return res1 || res2;
	}

}
