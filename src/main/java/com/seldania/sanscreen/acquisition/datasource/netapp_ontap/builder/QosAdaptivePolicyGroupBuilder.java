/*
 * Runs qos-adaptive-policy-group-get-iter and records each returned adaptive QoS policy group on
 * the cluster model. The request asks only for the fields named by the constants. update copies
 * each of them as a raw string without parsing numbers. Errors pass through filterDsee, which
 * swallows only a version mismatch whose message reports the API as not found. A cluster without
 * this API then yields no adaptive groups rather than an error.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosAdaptivePolicyGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//Spec: Query the Cdot Infrastructure for QoS Adaptive Policy Groups
//      API datasource impact as follows:
//		qos-adaptive-policy-group-get-iter
public class QosAdaptivePolicyGroupBuilder extends ZapiIterBase<ZapiCluster> {

	private static final Logger LOG = LogManager.getLogger(QosAdaptivePolicyGroupBuilder.class);

	static final String QOS_ADAPTIVE_POLICY_GROUP_GET_ITER = "qos-adaptive-policy-group-get-iter";

	static final String ABSOLUTE_MIN_IOPS = "absolute-min-iops";
	static final String BLOCK_SIZE = "block-size";
	static final String EXPECTED_IOPS = "expected-iops";
	static final String EXPECTED_IOPS_ALLOCATION = "expected-iops-allocation";
	static final String PEAK_IOPS = "peak-iops";
	static final String PEAK_IOPS_ALLOCATION = "peak-iops-allocation";
	static final String POLICY_GROUP = "policy-group";
	static final String UUID = "uuid";
	static final String VSERVER = "vserver";

	/**
	 * The record element is passed first, followed by every field update reads, and paging uses
	 * the client's general iterator record limit.
	 */
	QosAdaptivePolicyGroupBuilder(ZapiCluster parent, ZapiClient client) {
		super(parent, client, RequestBuilder.requestBuilder(QOS_ADAPTIVE_POLICY_GROUP_GET_ITER, client.getIteratorMaxRecords())
				.desiredAttrs(
						"qos-adaptive-policy-group-info",
						ABSOLUTE_MIN_IOPS,
						BLOCK_SIZE,
						EXPECTED_IOPS,
						EXPECTED_IOPS_ALLOCATION,
						PEAK_IOPS,
						PEAK_IOPS_ALLOCATION,
						POLICY_GROUP,
						UUID,
						VSERVER));
	}

	// an API missing on this version is logged and ignored
	@Override
	protected boolean filterDsee(DataSourceErrorException dsee) {
		// Both checks must hold. A version mismatch with any other message, or this message under
		// another error type, returns false and is not swallowed here.
		if (DataSourceErrorType.VERSION_MISMATCH == dsee.getType()) {
			// The message match ignores case, so "unable to find api:" also qualifies.
			if (StringUtils.containsIgnoreCase(dsee.getMessage(), "Unable to find API:")) {
				LOG.warn(dsee.getMessage());
				return true;
			}
		}
		return false;
	}

	void update() {
		ZapiQosAdaptivePolicyGroup qosAdaptivePolicyGroup = parent.newAdaptiveQosPolicy();
		// IOPS, allocation and block size values are kept as the text the API returned. No
		// conversion happens here, so a non-numeric value cannot fail this step.
		qosAdaptivePolicyGroup.setAbsoluteMinIops(getVal(ABSOLUTE_MIN_IOPS));
		qosAdaptivePolicyGroup.setBlockSize(getVal(BLOCK_SIZE));
		qosAdaptivePolicyGroup.setExpectedIops(getVal(EXPECTED_IOPS));
		qosAdaptivePolicyGroup.setExpectedIopsAllocation(getVal(EXPECTED_IOPS_ALLOCATION));
		qosAdaptivePolicyGroup.setPeakIops(getVal(PEAK_IOPS));
		qosAdaptivePolicyGroup.setPeakIopsAllocation(getVal(PEAK_IOPS_ALLOCATION));
		qosAdaptivePolicyGroup.setPolicyGroup(getVal(POLICY_GROUP));
		qosAdaptivePolicyGroup.setUuid(getVal(UUID));
		qosAdaptivePolicyGroup.setVserver(getVal(VSERVER));

		// Each record adds one group through addUnique, leaving duplicate handling to the list.
		parent.getQosAdaptivePolicyGroups().addUnique(qosAdaptivePolicyGroup);
	}
}
