/*
 * Concrete volume masking change that passes every argument unchanged to VolumeMaskChange. It does
 * not fix its own change type: the caller supplies changeType, so whatever value is passed is
 * recorded. Arguments follow the base class rules: null optional names drop their ids, and empty
 * storage IPs are skipped.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public class VolumeMaskDownChange extends VolumeMaskChange
{
	private static final long serialVersionUID = 1L;

	/**
	 * For Serialization. Do not use directly.
	 */
	@SuppressWarnings("unused")
	private VolumeMaskDownChange()
	{
		// For Serialization. Do not use directly.
	}

	public VolumeMaskDownChange(final ChangeType changeType, final long time, final String volumeName, final Long volumeObjId, final String initiatorName, final String initiatorType, final Long initiatorObjId, final String initiatorDeviceName, final ObjectType initiatorDeviceType, final Long initiatorDeviceObjId, final String storagePortNameOrWwn, final Long storagePortObjId, final String storageName, final Long storageObjId, final ObjectType storageObjType, final String storageIp)
	{
		super(changeType, time, volumeName, volumeObjId, initiatorName, initiatorType, initiatorObjId, initiatorDeviceName, initiatorDeviceType, initiatorDeviceObjId, storagePortNameOrWwn, storagePortObjId, storageName, storageObjId, storageObjType, storageIp);
	}

}
