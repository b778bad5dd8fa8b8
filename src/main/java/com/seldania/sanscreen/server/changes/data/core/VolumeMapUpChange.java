/*
 * Volume mapping change fixed to the VOLUME_MAP_UP type. It adds nothing of its own and relies on
 * the VolumeMapChange constructor, which handles null or empty arguments; protocolController must
 * not be null.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public class VolumeMapUpChange extends VolumeMapChange
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * For Serialization. Do not use directly.
	 */
	@SuppressWarnings("unused")
	private VolumeMapUpChange()
	{
		// For Serialization. Do not use directly.
	}
	
	public VolumeMapUpChange(final long time, final String volumeName, final Long volumeId, final String lun, final String protocolController, final String deviceName, final Long storageId, final String storageIp, final ObjectType storageObjectType)
	{
		super(ChangeType.VOLUME_MAP_UP, time, volumeName, volumeId, lun, protocolController, deviceName, storageId, storageIp, storageObjectType);
	}

}
