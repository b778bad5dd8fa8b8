package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.types.ChangeType;
import com.seldania.sanscreen.types.ObjectType;

/**
 * The Class FcLogicalPathUpChange.
 * 
 */
public class FcLogicalPathUpChange extends FcLogicalPathChange {
  
  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new fc logical path up change.
   */
  @SuppressWarnings("unused")
  private FcLogicalPathUpChange() {
    // empty.
  }

  /**
   * Instantiates a new fc logical path up change.
   * 
   * @param changeType the change type
   * @param timestamp the timestamp
   * @param storageAlias the storage alias
   * @param storageObjectType the storage object type
   * @param storageId the storage id
   * @param volumeName the volume name
   * @param volumeId the volume id
   * @param hostAlias the host alias
   * @param hostObjectType the host object type
   * @param hostIp the host ip
   * @param hostId the host id
   * @param fcLogicalPathId the fc logical path id
   */
  public FcLogicalPathUpChange(ChangeType changeType,
			            long timestamp,
			            String storageAlias,
			            ObjectType storageObjectType,
			            Long storageId,
			            String volumeName,
			            Long volumeId,
			            String hostAlias,
			            ObjectType hostObjectType,
			            String hostIp,
			            Long hostId,
			            Long fcLogicalPathId) {
    // Passes every argument through unchanged. Nothing here checks that changeType denotes an up
    // change; only the class type sets this apart from FcLogicalPathDownChange.
    super (changeType,
            timestamp,
		    storageAlias,
		    storageObjectType,
		    storageId,
		    volumeName,
		    volumeId,
		    hostAlias,
		    hostObjectType,
		    hostIp,
		    hostId,
		    fcLogicalPathId);
  }
}
