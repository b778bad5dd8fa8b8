/*
 * Serializable weekly backup failure event holding one final timestamp, set at construction and
 * read by getTime; it does not extend EventBase.
 */
package com.soltevo.oci.backup.event;

import java.io.Serializable;

/**
 * Weekly Backup Failure Event
 */
public class WeeklyBackupFailedEvent implements Serializable {

    private static final long serialVersionUID = -1L;

    private final long time;

    public WeeklyBackupFailedEvent(long timestamp) {
        this.time = timestamp;
    }

    public long getTime() {
        return this.time;
    }

}
