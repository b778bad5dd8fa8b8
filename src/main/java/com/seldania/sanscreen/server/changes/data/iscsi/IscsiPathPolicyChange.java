/*
 * Abstract base for change records about an iSCSI path policy. Such a policy joins a host to a
 * volume on a storage device and carries minimum session and connection counts, an owner, a
 * security setting and a shared-volume scope. The constructor passes type and time to Change, then
 * calls one private store method per value in a fixed order. Each method saves its value in a
 * field and may register an attribute through addAttribute. Endpoint attributes are added only
 * when their inputs are present, and the counts only when positive. The policy id, property name,
 * owner, security and shared-scope attributes are added on every construction.
 */
package com.seldania.sanscreen.server.changes.data.iscsi;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

public abstract class IscsiPathPolicyChange extends Change
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Copied here as well as passed to Change; getTime returns this copy.
	 */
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

	private Long				iscsiPathPolicyId;
	private String				iscsiPolicyOwner;
	/**
	 * Primitive ints, so an absent count can only appear as zero, which suppresses its attribute.
	 */
	private int					minNumberOfSessions;
	private int					minNumberOfConnections;
	private String				policySecurityRequired;
	private String				shareVolumeScopeTypeId;

	/**
	 * Leaves fields at null or zero and records no attributes; the private no-argument constructor
	 * of IscsiPathPolicyDownChange reaches it implicitly.
	 */
	protected IscsiPathPolicyChange()
	{
		// empty constructor
	}

	public IscsiPathPolicyChange( ChangeType changeType, long time, String storageAlias, ObjectType storageObjectType, Long storageId, String volumeName,
			Long volumeId, String hostAlias, ObjectType hostObjectType, String hostIp, Long hostId, Long iscsiPathPolicyId, String iscsiPolicyOwner,
			int minNumberOfSessions, int minNumberOfConnections, String policySecurityRequired, String shareVolumeScopeTypeId )
	{
		super( changeType, time );

		this.time = time;

		storeStorageAliasId( storageAlias, storageId );
		storeStorageObjectType( storageObjectType );

		storeVolumeNameId( volumeName, volumeId );

		storeHostAliasId( hostAlias, hostId );
		storeHostObjectType( hostObjectType );
		storeHostIp( hostIp );

		// The policy methods run after the endpoint ones, so their attributes follow the storage,
		// volume and host attributes.
		storeIscsiPathPolicyId( iscsiPathPolicyId );
		storeIscsiPolicyOwner( iscsiPolicyOwner );
		storeMinNumberOfSessions( minNumberOfSessions );
		storeMinNumberOfConnections( minNumberOfConnections );
		storePolicySecurityRequired( policySecurityRequired );
		storeShareVolumeScopeTypeId( shareVolumeScopeTypeId );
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

		// Needs both alias and id; if either is missing the field is set but no target-device
		// attribute is added.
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

		// The source-device attribute likewise needs both alias and id.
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

		if ( hostIp != null )
		{
			addAttribute( "srcMainDevice.IP", hostIp, "pathSourceDeviceIp" );
		}
	}

	public Long getHostId()
	{
		return hostId;
	}

	public Long getIscsiPathPolicyId()
	{
		return iscsiPathPolicyId;
	}

	private void storeIscsiPathPolicyId( Long iscsiPathPolicyId )
	{
		this.iscsiPathPolicyId = iscsiPathPolicyId;

		// Uses the three-argument form, so no numeric id is attached; a null policy id gives the
		// text "null".
		addAttribute( "pathId", String.valueOf( iscsiPathPolicyId ), "iscsiPolicyId" );
		// Every path-policy change also records a fixed property name, taken from the CHANGE
		// constant of IscsiPathPolicyPropertyChange.Property.
		addAttribute( "propertyName", IscsiPathPolicyPropertyChange.Property.CHANGE.name(), "propertyName" );
	}

	public String getIscsiPolicyOwner()
	{
		return iscsiPolicyOwner;
	}

	private void storeIscsiPolicyOwner( String iscsiPolicyOwner )
	{
		this.iscsiPolicyOwner = iscsiPolicyOwner;

		// Added even for a null owner, with an empty string as the last argument where the other
		// attributes pass a key name.
		addAttribute( "user", iscsiPolicyOwner, "" );
	}

	public int getMinNumberOfSessions()
	{
		return minNumberOfSessions;
	}

	private void storeMinNumberOfSessions( int minNumberOfSessions )
	{
		this.minNumberOfSessions = minNumberOfSessions;

		// Zero or negative counts add nothing; 3 sessions give the attribute value "3".
		if ( minNumberOfSessions > 0 )
		{
			addAttribute( "changePath.sessionsCount", String.valueOf( minNumberOfSessions ), "iscsiSessionsCount" );
		}
	}

	public int getMinNumberOfConnections()
	{
		return minNumberOfConnections;
	}

	private void storeMinNumberOfConnections( int minNumberOfConnections )
	{
		this.minNumberOfConnections = minNumberOfConnections;

		// Same rule as for sessions: a count of 0 adds nothing, and 4 gives "4".
		if ( minNumberOfConnections > 0 )
		{
			addAttribute( "changePath.connectionsCount", String.valueOf( minNumberOfConnections ), "iscsiConnectionsCount" );
		}
	}

	public String getPolicySecurityRequired()
	{
		return policySecurityRequired;
	}

	private void storePolicySecurityRequired( String policySecurityRequired )
	{
		this.policySecurityRequired = policySecurityRequired;

		// No null check, so the security value is added as given, null included.
		addAttribute( "changePath.securityRequired", policySecurityRequired, "iscsiSecurityRequired" );
	}

	public String getShareVolumeScopeTypeId()
	{
		return shareVolumeScopeTypeId;
	}

	private void storeShareVolumeScopeTypeId( String shareVolumeScopeTypeId )
	{
		this.shareVolumeScopeTypeId = shareVolumeScopeTypeId;

		// Also added unconditionally, whatever the scope id holds.
		addAttribute( "changePath.shared", shareVolumeScopeTypeId, "sharedVolumeScope" );
	}
}
