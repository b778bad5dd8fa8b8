/*
 * Holds a per-run summary of one Isilon storage: its key, a read-only map from logical node number
 * to node id, the microcode version without a leading "v", and tree-quota physical used capacity
 * keyed by qtree key. Everything except the recording version is fixed in the constructor, and the
 * data source sets that version afterwards.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.schema.odata2.Quota;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class IsilonFoundationSummaryData implements FoundationSummaryData<Storage.StorageKey> {
    private final Storage.StorageKey storageKey;

    private final Map<Integer, String> lnnToNodeIdMap;
    
    private final String microcodeVersion;
    
    private String recordingVersion;
    
    Map<String, Long> quotaKeyToPhysicalUsedCapacity;
    
    public IsilonFoundationSummaryData(Storage storage, Map<Integer, String> lnnToNodeIdMap) {
	this.storageKey = storage.getKey();
	// Read-only view of the caller's map, not a copy.
	this.lnnToNodeIdMap = Collections.unmodifiableMap(lnnToNodeIdMap);
	// Always strip leading "v" from the microcode version.
	String microcodeVersion = storage.getMicrocodeVersion();
	// For example "vX.Y" becomes "X.Y"; null, or a value without the prefix, is kept as is.
	this.microcodeVersion = (microcodeVersion != null && microcodeVersion.startsWith("v") ? microcodeVersion.substring(1) : microcodeVersion);
	// LinkedHashMap keeps the storage's quota order.
	quotaKeyToPhysicalUsedCapacity = new LinkedHashMap<String, Long>();
	populateQuotaPhysicalCapacity(storage);
    }

    @Override
    public Collection<Storage.StorageKey> getKeys() {
	return Collections.singleton(storageKey);
    }

    private void populateQuotaPhysicalCapacity(Storage storage) {
	for (Quota quota : storage.getQuotas()) {
	    // Only tree quotas are kept, and a later quota with the same qtree key overwrites an
	    // earlier one.
	    if (quota.getType() == Quota.QuotaType.tree) {
		quotaKeyToPhysicalUsedCapacity.put(quota.getQtree().getKey().toString(), quota.getQuotaPhysicalUsedCapacity());
	    }
	}
    }

    // Getters
    public Storage.StorageKey getStorageKey() {
	return this.storageKey;
    }

    public Map<Integer, String> getLnnToNodeIdMap() {
	return this.lnnToNodeIdMap;
    }
    
    public String getMicrocodeVersion() {
	return microcodeVersion;
    }

    public String getRecordingVersion() {
	return recordingVersion;
    }

    public void setRecordingVersion(String recordingVersion) {
	this.recordingVersion = recordingVersion;
    }
    
    public Map<String, Long> getQuotaKeyToPhysicalUsedCapacity() {
	// Returns the live map, so changes made by callers show up in this summary.
	return quotaKeyToPhysicalUsedCapacity;
    }
}
