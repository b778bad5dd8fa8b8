/*
 * Keeps the parameter objects held by an action in step with a map from old parameter values to
 * new ones. Each update method walks every map entry and chooses a branch by the runtime type of
 * the key (device, port, volume, fabric or zone). It compares the key with the current parameter
 * using equals, and on a match copies the mapped value into the current parameter through its
 * setter, passing the action along. Composite and array forms delegate to the single-item methods.
 * Each method returns true once any setter was applied, and a null map changes nothing.
 */
package com.seldania.sanscreen.task.interfaces.data;

import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMemberType;
import com.seldania.sanscreen.task.interfaces.data.params.APL;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.FabricParam;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.task.interfaces.data.params.VolumeMaskParam;
import com.seldania.sanscreen.task.interfaces.data.params.VolumeParam;
import com.seldania.sanscreen.task.interfaces.data.params.ZoneMemberParam;
import com.seldania.sanscreen.task.interfaces.data.params.ZoneParam;

import java.util.Map;

public class Consistency
{		
	private Consistency()  {} //instances of this class are not allowed
	
	/**
	 * Updates the volume, then its three devices, then its two ports; boolean |= evaluates its
	 * right side every time, so all three updates run even after an earlier one already reported a
	 * change.
	 */
	public static boolean updateVolumeMaskParam(Action action, Map<?,?> paramsMap, VolumeMaskParam volumeMaskParam)
	{
		boolean res=updateVolumeParam(action, paramsMap, volumeMaskParam.getVolumeParam());
		DeviceParam[] deviceParams=
		{
			volumeMaskParam.getHostAdapterParam(),
			volumeMaskParam.getHostParam(),
			volumeMaskParam.getStorageParam()
		};
		res|=updateDeviceParam(action, paramsMap, deviceParams);
		
		PortParam[] portParams=
		{
			volumeMaskParam.getHostPortParam(),
			volumeMaskParam.getStoragePortParam()
		};
		res|=updatePortParam(action, paramsMap, portParams);
		return res;
		
	}
	
	public static boolean updateDeviceParam(Action action, Map<?,?> paramsMap, DeviceParam curDeviceParam)
	{
		// Wraps the single device in a one-element array so both overloads share one matching
		// loop.
		return updateDeviceParam(action,paramsMap,new DeviceParam[]{curDeviceParam});
	}
	
	/**
	 * Each current device equal to a DeviceParam key takes that entry's value; entries with other
	 * key types are skipped, and one key may update several equal devices in the array.
	 */
	public static boolean updateDeviceParam(Action action, Map<?,?> paramsMap, DeviceParam[] curDeviceParams)
	{
		if(paramsMap==null)
			return false;
		boolean res=false;
		for(Map.Entry<?,?> entry : paramsMap.entrySet())
		{
			Object key=entry.getKey();
			if(key instanceof DeviceParam)
			{
				DeviceParam oldValue=(DeviceParam) key;
				for(DeviceParam curDeviceParam:curDeviceParams)
					if(oldValue.equals(curDeviceParam))
					{
						// Entries keyed by a DeviceParam must map to a DeviceParam, or this cast
						// throws ClassCastException.
						DeviceParam newValue=(DeviceParam) entry.getValue();
						curDeviceParam.setDeviceParam(action, newValue);
						DeviceParam newParentParam=newValue.getParentParam();
						DeviceParam curParentParam=curDeviceParam.getParentParam();
						// The parent is copied only when both the new and the current device have
						// one; otherwise only the device itself changes.
						if(newParentParam!=null && curParentParam!=null)
							curParentParam.setDeviceParam(action, newParentParam);
						res=true;
					}
			}
		}
		return res;
	}
	
	/**
	 * A PortParam key replaces the whole port and its root device, while a DeviceParam key
	 * replaces only the root device of ports whose root equals it, as when a switch is renamed but
	 * its ports are not.
	 */
	public static boolean updatePortParam(Action action, Map<?,?> paramsMap, PortParam[] curPortParams)
	{
		if(paramsMap==null)
			return false;
		boolean res=false;
		for(Map.Entry<?,?> entry : paramsMap.entrySet())
		{
			Object key=entry.getKey();
			if(key instanceof PortParam)
			{
				PortParam oldValue=(PortParam) key;
				
				for(PortParam curPortParam:curPortParams)
					if(oldValue.equals(curPortParam))
					{
						PortParam newValue=(PortParam) entry.getValue();
						curPortParam.setPortParam(action, newValue);
						DeviceParam newRootParam=newValue.getRootParam();
						DeviceParam curRootParam=curPortParam.getRootParam();
						if(newRootParam!=null && curRootParam!=null)
							curRootParam.setDeviceParam(action, newRootParam);
						res=true;
					}
				// Skips the device branch, so each entry is handled by one branch only.
				continue;
			}
			if(key instanceof DeviceParam)
			{
				DeviceParam oldValue=(DeviceParam) key;
				
				for(PortParam curPortParam:curPortParams)
				{
					DeviceParam curPortRoot=curPortParam.getRootParam();
					if(oldValue.equals(curPortRoot))
					{
						DeviceParam newValue=(DeviceParam) entry.getValue();
						curPortRoot.setDeviceParam(action, newValue);
						res=true;
					}
				}
				continue;
			}
		}
		return res;
	}
	
	/**
	 * A null array returns false; every APL is processed, and the result is true if any one of
	 * them changed.
	 */
	public static boolean updateAplParam(Action action, Map<?,?> paramsMap, APL[] apls)
	{
		if(apls==null)
			return false;
		boolean res=false;
		for (APL apl:apls)
			if(updateAplParam(action, paramsMap, apl))
				res=true;
		return res;
	}
	
	/**
	 * A device key is checked against both host and storage, so a key equal to both updates both.
	 * A volume key matches on its storage and name only, and then moves the APL to the new storage
	 * and volume name.
	 */
	public static boolean updateAplParam(Action action, Map<?,?> paramsMap, APL apl)
	{
		if(paramsMap==null || apl==null)
			return false;
		boolean res=false;

		for (Map.Entry<?,?> entry : paramsMap.entrySet())
		{
			Object key = entry.getKey();
			if (key instanceof DeviceParam)
			{
				DeviceParam oldValue = (DeviceParam) key;
				if (oldValue.equals(apl.getHostParam()))
				{
					DeviceParam newValue=(DeviceParam) entry.getValue();
					apl.getHostParam().setDeviceParam(action, newValue);
					res = true;
				}
				if (oldValue.equals(apl.getStorageParam()))
				{
					DeviceParam newValue = (DeviceParam) entry.getValue();
					apl.getStorageParam().setDeviceParam(action, newValue);
					res = true;
				}
			}
			if (key instanceof VolumeParam)
			{
				VolumeParam oldValue = (VolumeParam) key;
				if ((oldValue.getStorage().equals(apl.getStorageParam()) && oldValue.getName().equals(apl.getVolumeName())))
				{
					VolumeParam newValue = (VolumeParam) entry.getValue();
					apl.getStorageParam().setDeviceParam(action, newValue.getStorage());
					apl.setVolumeName(action, newValue.getName());
					res = true;
				}
			}
		}

		return res;
	}
	
	/**
	 * Runs the single-volume update on every element without stopping early, so all volumes are
	 * brought up to date.
	 */
	public static boolean updateVolumeParam(Action action, Map<?,?> paramsMap, VolumeParam[] curVolumeParams)
	{
		if (paramsMap == null)
			return false;
		boolean res = false;
		for (VolumeParam curVolumeParam : curVolumeParams)
			if (updateVolumeParam(action, paramsMap, curVolumeParam)) 
                res = true;
		return res;
	}
	
	/**
	 * A volume key must match storage, name and capacity; a device key matching the storage
	 * updates only the storage, and the volume name is kept.
	 */
	public static boolean updateVolumeParam(Action action, Map<?,?> paramsMap, VolumeParam curVolumeParam)
	{
		DeviceParam curStorageParam=curVolumeParam.getStorage();
		if(paramsMap==null || curStorageParam==null)
			return false;
		boolean res=false;
		for(Map.Entry<?,?> entry : paramsMap.entrySet())
		{
			Object key=entry.getKey();
			if(key instanceof VolumeParam)
			{
				VolumeParam oldValue=(VolumeParam) key;
				if(oldValue.getStorage().equals(curStorageParam) && oldValue.getName().equals(curVolumeParam.getName()) && oldValue.getCapacity()==curVolumeParam.getCapacity())
				{
					VolumeParam newValue=(VolumeParam) entry.getValue();
					// The shared storage object is updated as well as the volume's own fields, so
					// other holders of the same storage object see the new device.
					curStorageParam.setDeviceParam(action, newValue.getStorage());
					curVolumeParam.setVolumeParam(action, newValue);
					res=true;
				}
				continue;
			}

			if(key instanceof DeviceParam)
			{

				DeviceParam oldValue=(DeviceParam) key;
				if(oldValue.equals(curStorageParam))
				{
					DeviceParam newValue=(DeviceParam) entry.getValue();
					curStorageParam.setDeviceParam(action, newValue);
					res=true;
				}
			}
		}
		return res;
	}
		
	/**
	 * A fabric is matched in three ways: by fabric equality, by sharing a positive VSAN id with
	 * the key, or, for device keys, by its principal switch or an added VSAN chassis. For example,
	 * two VSAN fabrics both with id 10 and the same principal switch count as a match even when
	 * equals is false.
	 */
	public static boolean updateFabricParam(Action action, Map<?,?> paramsMap, FabricParam curFabricParam)
	{
		if(paramsMap==null || curFabricParam==null)
			return false;
		boolean res=false;
		for(Map.Entry<?,?> entry : paramsMap.entrySet())
		{
			Object key=entry.getKey();
			if(key instanceof FabricParam)
			{
				FabricParam oldFabric=(FabricParam) key;
				FabricParam	newFabric = (FabricParam) entry.getValue();
				 if(oldFabric.equals(curFabricParam))
				 {
					 curFabricParam.setFabricParam(action, newFabric);
					 res=true;
				 }
				 else
				 {
					 // A VSAN id of zero or below never matches, so unset ids cannot pair
					 // unrelated fabrics.
					 if(oldFabric.isVsan() && curFabricParam.isVsan()
							 && oldFabric.getVsanId()>0 
							 && oldFabric.getVsanId()==curFabricParam.getVsanId())
					 {
						 DeviceParam curPrincipalSwitchParam=curFabricParam.getPrincipalSwitchParam();
						 DeviceParam oldPrincipalSwitchParam=oldFabric.getPrincipalSwitchParam();
						 if (curPrincipalSwitchParam != null && curPrincipalSwitchParam.equals(oldPrincipalSwitchParam))
						 {
							 
							 curFabricParam.setFabricParam(action, newFabric);		
							 res=true;
						 }
						 // Handles a current principal switch that appears as an added chassis in
						 // the old fabric: the chassis at the same index in the new fabric
						 // supplies the principal alias and WWN.
						 DeviceParam[] oldAddVsanChassis = oldFabric.getAddVsanChassis();
						 for(int i = 0;i<oldAddVsanChassis.length;i++)
						 {
							 if(oldAddVsanChassis[i].equals(curPrincipalSwitchParam))
							 {
								 
								 // The old and new added-chassis arrays are read by the same
								 // index, so the new fabric must list its chassis in the same
								 // order and at least as many of them.
								 DeviceParam newchassis = newFabric.getAddVsanChassis()[i];
								 curFabricParam.setPrincipalAlias(action, newchassis.getAlias());
								 curFabricParam.setPrincipalWwn(action, newchassis.getIdentifier());
								 curFabricParam.setAlias(action, newFabric.getAlias());
								 curFabricParam.setVsanId(action, newFabric.getVsanId());
								 res = true;
								 // Only the first matching chassis is applied.
								 break;
							 }
						 }
					 }
					 
				 }
										
				continue;
			}
			if(key instanceof DeviceParam)
			{
				DeviceParam oldSwitch=(DeviceParam) key;
				DeviceParam newSwitch=(DeviceParam) entry.getValue();
				DeviceParam curPrincipalSwitchParam=curFabricParam.getPrincipalSwitchParam();
				if(oldSwitch.equals(curPrincipalSwitchParam))
				{
					curPrincipalSwitchParam.setDeviceParam(action, newSwitch);					
					res=true;		
				}
				//check for VSAN chassis change
				DeviceParam[] curChassis = curFabricParam.getAddVsanChassis();
				
				// Each added VSAN chassis equal to the old switch is updated as well,
				// independently of whether the principal switch matched.
				for(DeviceParam curChassi : curChassis )
				{
					if(curChassi.equals(oldSwitch))
					{
						curChassi.setDeviceParam(action, newSwitch);
						res=true;
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Returns at the first entry that applies, so at most one zone mapping is used.
	 */
	public static boolean updateZoneParam(Action action, Map<?,?> paramsMap, ZoneParam curZoneParam)
	{
		if(paramsMap==null || curZoneParam==null)
			return false;
		
		for(Map.Entry<?,?> entry : paramsMap.entrySet())
		{
			Object key=entry.getKey();
			if(key instanceof ZoneParam)
			{
				ZoneParam oldZoneParam=(ZoneParam) key;
				if(oldZoneParam.equals(curZoneParam))
				{
					FabricParam oldFabricParam=oldZoneParam.getFabricParam();
					DeviceParam oldPrincipalSwitchParam=oldFabricParam.getPrincipalSwitchParam();
					FabricParam curFabricParam=curZoneParam.getFabricParam();
					DeviceParam curPrincipalSwitchParam=curFabricParam.getPrincipalSwitchParam();
					
					// The zone is skipped only when both its fabric and its principal switch
					// differ from the key's; a match on either one is enough.
					if(!oldFabricParam.equals(curFabricParam) && !oldPrincipalSwitchParam.equals(curPrincipalSwitchParam))
						continue;
					ZoneParam newZoneParam=(ZoneParam) entry.getValue();
					FabricParam newFabricParam=newZoneParam.getFabricParam();
					// A new zone without a fabric is ignored, and the search goes on to later
					// entries.
					if(newFabricParam!=null)
					{						
						curZoneParam.setZoneParam(action, newZoneParam);
						curFabricParam.setFabricParam(action, newFabricParam);						
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * A port key applies only to a port-type member whose WWN equals the old port's WWN. A device
	 * key applies to a NODE_WWN member whose WWN equals the old node's identifier. Both require
	 * the new value to carry a root or parent, which then becomes the member's root device.
	 */
	public static boolean updateZoneMember(Action action, Map <?, ?> paramsMap, ZoneMemberParam zoneMemberParam, PortParam portParam, DeviceParam rootDeviceParam)
	{
		if(paramsMap==null)
			return false;
		boolean res=false;
		for(Map.Entry<?,?> entry : paramsMap.entrySet())
		{
			Object key=entry.getKey();
			if(key instanceof PortParam)
			{
				PortParam oldPort=(PortParam) key;
				if(zoneMemberParam.isPortType()==1 && oldPort.equals(portParam))
				{
					if(oldPort.getWwn().equals(zoneMemberParam.getWwn()))
					{
						PortParam newPort=(PortParam) entry.getValue();
						DeviceParam newRootParam=newPort.getRootParam();
						if(newRootParam!=null)
						{
							zoneMemberParam.setWwn(action, newPort.getWwn());
							portParam.setPortParam(action, newPort);
							rootDeviceParam.setDeviceParam(action, newRootParam);
							res=true;
							
						}
					}
				}
				continue;
			}
			
			if(key instanceof DeviceParam)
			{
				DeviceParam oldNode=(DeviceParam) key;
				if(ZoneMemberType.NODE_WWN.equals(zoneMemberParam.getType()) && oldNode.getIdentifier().equals(zoneMemberParam.getWwn()))
				{
					DeviceParam newNode = (DeviceParam) entry.getValue();
					DeviceParam newRootParam=newNode.getParentParam();
					if(newRootParam!=null)
					{
						zoneMemberParam.setWwn(action, newNode.getIdentifier());
						rootDeviceParam.setDeviceParam(action, newRootParam);
						res=true;
					}
				}
			}
		}
		return res;
	}
}
