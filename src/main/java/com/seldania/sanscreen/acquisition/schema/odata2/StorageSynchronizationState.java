/*
 * Replication states a StorageSynchronization can hold; UNKNOWN is the initial value.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

public enum StorageSynchronizationState {
	SYNCRONIZED, SPLIT, IN_PROGRESS_SYNCHRONIZING, IN_PROGRESS_RESTORING, FAILED_OVER, INITIAL, FAILED, UNKNOWN
}
