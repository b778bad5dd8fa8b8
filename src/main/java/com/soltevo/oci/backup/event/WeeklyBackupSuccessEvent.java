/*
 * Serializable weekly backup success event holding one final timestamp, set at construction and
 * read by getTime; it does not extend EventBase.
 */
package com.soltevo.oci.backup.event;

import java.io.Serializable;

/**
 * Weekly Backup Success Event
 */
public class WeeklyBackupSuccessEvent implements Serializable {
    private static final long serialVersionUID = -1L;

    private final long time;

    public WeeklyBackupSuccessEvent(long timestamp) {
        this.time = timestamp;
    }

    public long getTime() {
        return this.time;
    }
}
