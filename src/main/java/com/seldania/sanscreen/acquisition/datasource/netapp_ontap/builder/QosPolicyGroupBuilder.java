/*
 * Runs qos-policy-group-get-iter and adds one QoS policy group per returned record to the cluster
 * model. It copies max throughput, pgid, name, uuid and vserver as strings. Its public constructor
 * is also reached through PolicyGroupStateIntegrationBuilder, which supplies the cluster and
 * client from a PerfContext.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQosPolicyGroup;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;

//Spec: Query the Cdot Infrastructure for QoS Policy Groups configured
//      on the cluster
//      API datasource impact as follows:
//		qos-policy-group-get-iter
public class QosPolicyGroupBuilder extends ZapiIterBase<ZapiCluster> {

	public static final String QOS_POLICY_GROUP_GET_ITER = "qos-policy-group-get-iter";

	/**
	 * The record element that wraps each group; it is passed to desiredAttrs ahead of the field
	 * names.
	 */
	public static final String QOS_POLICY_GROUP_INFO = "qos-policy-group-info";
	public static final String MAX_THROUGHPUT = "max-throughput";
	public static final String PGID = "pgid";
	public static final String POLICY_GROUP = "policy-group";
	public static final String UUID = "uuid";
	public static final String VSERVER = "vserver";

	public QosPolicyGroupBuilder(ZapiCluster parent, ZapiClient client) {
		super(parent, client, RequestBuilder.requestBuilder(QOS_POLICY_GROUP_GET_ITER, client.getIteratorMaxRecords())
				.desiredAttrs(
						QOS_POLICY_GROUP_INFO,
						MAX_THROUGHPUT,
						PGID,
						POLICY_GROUP,
						UUID,
						VSERVER));
	}

	void update() {
		ZapiQosPolicyGroup qosPolicyGroup = parent.newQosPolicyGroup();

		// Max throughput and pgid are stored as text, so no parsing can fail while a record is
		// copied.
		qosPolicyGroup.setMaxThroughput(getVal(MAX_THROUGHPUT));
		qosPolicyGroup.setPgid(getVal(PGID));
		qosPolicyGroup.setPolicyGroup(getVal(POLICY_GROUP));
		qosPolicyGroup.setUuid(getVal(UUID));
		qosPolicyGroup.setvServer(getVal(VSERVER));

		// Nothing is filtered here, unlike the workload builder. Every record reaches addUnique.
		parent.getQosPolicyGroups().addUnique(qosPolicyGroup);
	}
}
