/*
 * Volume mapping change fixed to the VOLUME_MAP_DOWN type. All storage and attribute handling
 * comes from the VolumeMapChange constructor, so the same argument rules apply, including a
 * non-null protocolController and the conditional attributes.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public class VolumeMapDownChange extends VolumeMapChange
{
	private static final long serialVersionUID = 1L;

	/**
	 * For Serialization. Do not use directly.
	 */
	@SuppressWarnings("unused")
	private VolumeMapDownChange()
	{
		// For Serialization. Do not use directly.
	}

	public VolumeMapDownChange(final long time, final String volumeName, final Long volumeId, final String lun, final String protocolController, final String deviceName, final Long storageId, final String storageIp, final ObjectType storageObjectType)
	{
		super(ChangeType.VOLUME_MAP_DOWN, time, volumeName, volumeId, lun, protocolController, deviceName, storageId, storageIp, storageObjectType);
	}

}
