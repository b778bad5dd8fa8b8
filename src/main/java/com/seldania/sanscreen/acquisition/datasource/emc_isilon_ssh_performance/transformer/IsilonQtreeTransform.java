/*
 * Converts the quota capacity map from Isilon foundation summary data into a qtree sample set
 * keyed by the summary's storage key.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.transformer;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.IsilonFoundationSummaryData;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerQtreeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerQtreeSampleSet;

import java.util.Map;

/**
 * Transforms Isilon quota report to a quota and qtree sample
 *
 */
public class IsilonQtreeTransform {

	public ServerQtreeSampleSet transform(IsilonFoundationSummaryData isilonFoundationSummaryData) {
		Map<String, Long> quotaKeyToPhysicalUsedCapacity = isilonFoundationSummaryData.getQuotaKeyToPhysicalUsedCapacity();
		ServerQtreeSampleSet serverQtreeSampleSet = new ServerQtreeSampleSet(isilonFoundationSummaryData.getStorageKey());
		// A sample is fetched for every quota key before the null check, so a key with a null
		// value still gets a sample, just without a physical capacity.
		for (String quotaKey : quotaKeyToPhysicalUsedCapacity.keySet()) {
			ServerQtreeSample serverQtreeSample = serverQtreeSampleSet.getCreateSample(quotaKey);
			if (quotaKeyToPhysicalUsedCapacity.get(quotaKey) != null) {
				// Converts bytes to GiB: for example, 2147483648 bytes divided by 1073741824 gives
				// 2.0.
				serverQtreeSample.setQuotaPhysicalCapacity(quotaKeyToPhysicalUsedCapacity.get(quotaKey)/(1024.0*1024.0*1024.0));
			}
		}
		return serverQtreeSampleSet;
	}
}
