/*
 * Extends Violation with the host alias, storage alias, volume name and volume capacity in MB
 * taken from the given Device and Volume objects. When any of them is null, empty strings and a
 * capacity of 0 are stored in place of its values.
 */
package com.seldania.sanscreen.task.interfaces.data;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;

public class TaskViolation extends Violation 
{
	private static final long serialVersionUID = 1L;
	
	private String hostAlias;
	private String storageAlias;
	private String volumeName;
	/**
	 * Copied from getCapacityMB, so the value is in megabytes, and 0 when no volume was given.
	 */
	private long volumeCapacity;

	public TaskViolation(Violation violation, Device host,Device storage, Volume volume)
	{
		super(violation);
		
		if(host!= null)
			hostAlias = host.getAlias();
		else
			hostAlias = "";
		if(storage != null)
			storageAlias = storage.getAlias();
		else
			storageAlias = "";
		if(volume != null)
		{	
			volumeName = volume.getName();
			volumeCapacity = volume.getCapacityMB();
		}
		else
		{
			volumeName = "";
			volumeCapacity = 0;
		}
	}
	
	/**
	 * @return the hostAlias
	 */
	public String getHostAlias() {
		return hostAlias;
	}


	/**
	 * @return the storageAlias
	 */
	public String getStorageAlias() {
		return storageAlias;
	}


	/**
	 * @return the volumeName
	 */
	public String getVolumeName() {
		return volumeName;
	}

	public long getVolumeCapacity() {
		return volumeCapacity;
	}
}
