/*
 * Records a change in one property of an iSCSI logical path. PropertyChange holds the property
 * name and the old and new values, while this class carries the same storage, volume, host and
 * path-id data as IscsiLogicalPathChange. It does not extend that class, so its fields, getters
 * and store methods are repeated here and must stay in step with it to give the same attribute
 * keys. The constructor hands type, time, property name and both values to PropertyChange, then
 * runs the store methods in a fixed order.
 */
package com.seldania.sanscreen.server.changes.data.iscsi;

import com.seldania.sanscreen.server.changes.data.PropertyChange;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public class IscsiLogicalPathPropertyChange extends PropertyChange
{
	private static final long	serialVersionUID	= 1L;

	private long				time;

	private Long				storageId;
	private String				storageAlias;
	private ObjectType			storageObjectType;

	private String				volumeName;
	private Long				volumeId;

	private String				hostAlias;
	private ObjectType			hostObjectType;
	private String				hostIp;
	private Long				hostId;

	private Long				iscsiLogicalPathId;

	/**
	 * Only these names can become the property name; the constructor uses name(), so renaming a
	 * constant changes the recorded text.
	 */
	public static enum Property
	{
		VALUE_SESSIONS_COUNT,
		VALUE_CONNECTIONS_COUNT
	}

	/**
	 * Leaves all fields unset and registers no attributes.
	 */
	@SuppressWarnings( "unused" )
	private IscsiLogicalPathPropertyChange()
	{
		// not used
	}

	public IscsiLogicalPathPropertyChange( Property property, ChangeType changeType, long time, String storageAlias, ObjectType storageObjectType,
			Long storageId, String volumeName, Long volumeId, String hostAlias, ObjectType hostObjectType, String hostIp, Long hostId,
			Long iscsiLogicalPathId, String oldValue, String newValue )
	{
		// For VALUE_SESSIONS_COUNT going from "2" to "1", PropertyChange receives
		// "VALUE_SESSIONS_COUNT", "2" and "1" as given text.
		super( changeType, time, property.name(), oldValue, newValue );

		// Kept locally so getTime answers from this object.
		this.time = time;

		storeStorageAliasId( storageAlias, storageId );
		storeStorageObjectType( storageObjectType );

		storeVolumeNameId( volumeName, volumeId );

		storeHostAliasId( hostAlias, hostId );
		storeHostObjectType( hostObjectType );
		storeHostIp( hostIp );

		storeIscsiLogicalPathId( iscsiLogicalPathId );
	}

	@Override
	public long getTime()
	{
		return time;
	}

	public Long getStorageId()
	{
		return storageId;
	}

	public String getStorageAlias()
	{
		return storageAlias;
	}

	private void storeStorageAliasId( String storageAlias, Long storageId )
	{
		this.storageAlias = storageAlias;
		this.storageId = storageId;

		// Needs both alias and id; if either is null the fields are still stored, but no
		// target-device attribute is added.
		if ( storageAlias != null && storageId != null )
		{
			addAttribute( "destMainDevice", storageAlias, storageId, "pathTargetDevice" );
		}
	}

	public ObjectType getStorageObjectType()
	{
		return storageObjectType;
	}

	private void storeStorageObjectType( ObjectType storageObjectType )
	{
		this.storageObjectType = storageObjectType;

		if ( storageObjectType != null )
		{
			addAttribute( "destMainDevice.deviceType", storageObjectType, "pathTargetDeviceType" );
		}
	}

	public String getVolumeName()
	{
		return volumeName;
	}

	private void storeVolumeNameId( String volumeName, Long volumeId )
	{
		this.volumeName = volumeName;
		this.volumeId = volumeId;

		// A volume attribute is added only when name and id are both present.
		if ( volumeName != null && volumeId != null )
		{
			addAttribute( "changePath", volumeName, volumeId, "volume" );
		}
	}

	public Long getVolumeId()
	{
		return volumeId;
	}

	public String getHostAlias()
	{
		return hostAlias;
	}

	private void storeHostAliasId( String hostAlias, Long hostId )
	{
		this.hostAlias = hostAlias;
		this.hostId = hostId;

		// As with storage, the source-device attribute needs both alias and id.
		if ( hostAlias != null && hostId != null )
		{
			addAttribute( "srcMainDevice", hostAlias, hostId, "pathSourceDevice" );
		}
	}

	public ObjectType getHostObjectType()
	{
		return hostObjectType;
	}

	private void storeHostObjectType( ObjectType hostObjectType )
	{
		this.hostObjectType = hostObjectType;

		if ( hostObjectType != null )
		{
			addAttribute( "srcMainDevice.deviceType", hostObjectType, "pathSourceDeviceType" );
		}
	}

	public String getHostIp()
	{
		return hostIp;
	}

	private void storeHostIp( String hostIp )
	{
		this.hostIp = hostIp;

		// A null address is stored but adds no attribute.
		if ( hostIp != null )
		{
			addAttribute( "srcMainDevice.IP", hostIp, "pathSourceDeviceIp" );
		}
	}

	public Long getHostId()
	{
		return hostId;
	}

	public Long getIscsiLogicalPathId()
	{
		return iscsiLogicalPathId;
	}

	private void storeIscsiLogicalPathId( Long iscsiLogicalPathId )
	{
		this.iscsiLogicalPathId = iscsiLogicalPathId;

		// Always added; a null id becomes the text "null".
		addAttribute( "pathId", String.valueOf( iscsiLogicalPathId ), iscsiLogicalPathId, "pathId" );
	}
}
