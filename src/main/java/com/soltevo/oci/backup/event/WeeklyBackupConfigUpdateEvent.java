package com.soltevo.oci.backup.event;

import java.io.Serializable;

/**
 * Weekly Backup Config Update Event
 */
public class WeeklyBackupConfigUpdateEvent implements Serializable {
    /**
     * Plain Serializable, not an EventBase; the fixed UID keeps its stream form stable.
     */
    private static final long serialVersionUID = -1L;
}
