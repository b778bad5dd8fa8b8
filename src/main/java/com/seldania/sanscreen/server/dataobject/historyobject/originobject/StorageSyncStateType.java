/*
 * Fixed set of storage synchronization states, ranging from synchronizing, split and restoring to
 * failed and unknown.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

public enum StorageSyncStateType
{

    SYNCRONIZED,
    SPLIT,

    IN_PROGRESS_SYNCHRONIZING,

    IN_PROGRESS_RESTORING,

    FAILED_OVER,

    INITIAL,
    FAILED,
    UNKNOWN
}
