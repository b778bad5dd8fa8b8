package com.seldania.sanscreen.acquisition.storageperformance.emc.smis.parsers;

/**
 * High level base class for storage SMIS snapshots of counters.
 */
class EmcStorageSmisPerfCounters {
}
