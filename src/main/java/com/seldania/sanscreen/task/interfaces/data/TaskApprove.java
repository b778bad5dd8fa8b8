/*
 * Extends Approve with host and storage alias and IP, volume name, and a dead-device flag for
 * display. The device-based constructor turns a missing host or storage into empty strings, leaves
 * the volume name null when there is no volume, and flags the approve as dead when either device
 * is absent or reports itself dead. The string-based constructor copies the values as given and
 * leaves the flag false.
 */
package com.seldania.sanscreen.task.interfaces.data;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;

import org.apache.log4j.Logger;

public class TaskApprove extends Approve
{
	private static final long serialVersionUID = 1L;
	transient static final Logger logger = Logger.getLogger("com.seldania.sanscreen.task.actions");
	
	private String hostAlias;
	private String hostIp;
	private String storageAlias;
	private String storageIp;
	private String volumeName;
	private boolean deadDevice;
	
	public TaskApprove(Approve approve,Device host,Device storage, Volume volume)
	{
		super(approve);
		
		if(host!= null)
		{	
			hostAlias = host.getAlias();
			hostIp = host.getIp();
		}
		else
		{
			hostAlias = "";
			hostIp = "";
		}
		if(storage != null)
		{	
			storageAlias = storage.getAlias();
			storageIp = storage.getIp();
		}
		else
		{
			storageAlias = "";
			storageIp = "";
		}
		if(volume != null)
		{	
			volumeName = volume.getName();
		}
		// For example, a present host with a null storage gives true, and two live devices give
		// false.
		deadDevice = (host == null || storage == null || host.isDead() || storage.isDead()) ? true : false;
	}

	/**
	 * deadDevice is not set here, so it keeps its default of false.
	 */
	public TaskApprove(Approve approve, String hostIp, String hostAlias,
			String storageIp, String storageAlias, String volumeName)
	{
		super(approve);
		this.hostIp =hostIp;
		this.hostAlias = hostAlias;
		this.storageIp = storageIp;
		this.storageAlias = storageAlias; 
		this.volumeName = volumeName;
	}
	

	
	/**
	 * @return the hostAlias
	 */
	public String getHostAlias() {
		return hostAlias;
	}


	/**
	 * @return the hostIp
	 */
	public String getHostIp() {
		return hostIp;
	}


	/**
	 * @return the storageAlias
	 */
	public String getStorageAlias() {
		return storageAlias;
	}


	/**
	 * @return the storageIp
	 */
	public String getStorageIp() {
		return storageIp;
	}


	/**
	 * @return the volumeName
	 */
	public String getVolumeName() {
		return volumeName;
	}
	
	public boolean isDeadDevice()
	{
		return deadDevice;
	}
}
